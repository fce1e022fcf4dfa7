/*
 * Data holder that merges chat records and add-friend notices into one type.
 */
package waco.citylife.android.bean;

/**
 * 
 * 整合 聊天记录，添加好友通知
 */
public class MixDialoguBean {
	/**
	 * The values 0, 1 and 2 match MsgBean.TYPE_SYSTEM, TYPE_FRI_MSG and TYPE_ADD_FRI_CHECK.
	 */
	public static final int TYPE_SYSTEM = 0;
	public static final int TYPE_FRI_MSG = 1;
	public static final int TYPE_ADD_FRI_CHECK = 2;
	
	public boolean CheckBoxStatus=false;
	
	public int FromUID;
	public String IconPicUrl;
	public String Nickname;
	public String ToIconPicUrl;
	public String ToNickname;
	public int Age;
	public int Sex;
	public long CreateDate;
	public int MsgType;
	public String Msg;
	public int WealthNum = 0;
	public int PopularityNum = 0;
	
	public int chatCount;// 当前登录用户与当前好友的聊天记录数量

}
