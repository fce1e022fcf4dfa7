/*
 * Holds one user's entry in the people trends list, together with that user's pictures.
 */
package waco.citylife.android.bean;

import java.util.ArrayList;

/**
 * 用户动态(人)
 * */
public class UserTrendsBean {
	public int UID;
	public String Nickname;
	public int Sex;
	public String IconPicUrl;
	public String BigPicUrl;
	public long ModDate;
	public int LikeNum;
	public int LikeStatus;
	/**
	 * Starts as an empty list, so readers can iterate it before any pictures are added.
	 */
	public ArrayList<PicBean> PicList = new ArrayList<PicBean>();
}
