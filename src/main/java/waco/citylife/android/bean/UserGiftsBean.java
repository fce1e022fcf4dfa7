/*
 * Plain holder for one received gift, with the sender's details, its values, a timestamp and a
 * message.
 */
package waco.citylife.android.bean;

/**
 * 用户收到的礼物
 * */
public class UserGiftsBean {
	public int GiftsID;
	public String GiftsName;
	public String PicUrl;
	public String UserPicUrl;// 送礼人头像
	public int WealthNum;
	public int PopularityNum;
	public int PointsNum;
	public int FromUID;
	public String FromNickName;
	public Long CreateTimeStamp;
	public String Message;
}
