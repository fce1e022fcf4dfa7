package waco.citylife.android.bean;

/**
 * This is a plain holder with no parsing. CreateDate is a boxed Long, so it stays null until
 * assigned, unlike the int fields, which start at 0.
 */
public class DynamicReviewBean {
	public int Mood;//心情
	public int WealthNum;//VIP等级所需财富值
	public int PopularityNum;
	public int PointsNum;
	
	public String BigPicUrl;//用户大头像
	public String IconPicUrl;//用户头像
	public String Msg;//评论内容
	public String Nickname;//昵称
	public String SinaCreateTime="";//发表时间description
	
	public Long CreateDate;//发表时间
	
	public int Sex;//性别
	public int DynamicID;//动态ID
	public int ID;//评论ID
	public int LikeNum;
	public int ReviewNUm;
	public int ToReviewID;
	public int UID;//用户ID
	
}
