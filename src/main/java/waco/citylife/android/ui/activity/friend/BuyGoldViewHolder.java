package waco.citylife.android.ui.activity.friend;

/**
 * 购买金币的支付方式一行，控件同PayInfoHolder
 */
class BuyGoldViewHolder extends PayInfoHolder {
}
