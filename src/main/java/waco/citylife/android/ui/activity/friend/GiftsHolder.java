package waco.citylife.android.ui.activity.friend;

/**
 * 礼物格子，控件同系统礼物格子
 */
class GiftsHolder extends SysGiftsHolder {
}
