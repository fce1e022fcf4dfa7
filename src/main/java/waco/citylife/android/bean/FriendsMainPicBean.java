/*
 * Plain holder for an avatar URL tagged with one of three flag values.
 */
package waco.citylife.android.bean;

/**
 * 好友首页头像实体
 * */
public class FriendsMainPicBean {
	public int flag;// 0好友动态 1好友 2推荐动态
	public String IconPicUrl;
}
