package waco.citylife.android.bean;

import java.io.Serializable;

/**
 * 消息实体
 * */
public class MsgBean implements Serializable {
	/**
	 * FromUID 发送者,ToUID接收者， ID 消息ID ，Msg
	 * :消息 ；CreateDate ：消息发送时间
	 */

	public static final int TYPE_SYSTEM = 0;
	public static final int TYPE_FRI_MSG = 1;
	public static final int TYPE_ADD_FRI_CHECK = 2;

	/**
	 * No serialVersionUID is declared, so adding or removing fields changes the default one and
	 * older serialized instances fail to load.
	 */
	public String IconPicUrl;
	public String Nickname;
	public String ToIconPicUrl;
	public String ToNickname;
	public int Age;

	public int WealthNum = 0;
	public int PopularityNum = 0;
	public int FriendWealthNum;
	public int FriendPopulatityNum;
	public int FriendPointsNum;
	

	// 0：未发送成功1：成功
	public int isSend = 0;
	// 是否被阅读
	public boolean read = false;

	public int ToUID;// 接收者
	public int FromUID;// //发送者
	public String Msg;// 消息
	public long CreateDate;// 消息发送时间
	public int chatCount;// 当前登录用户与当前好友的聊天记录数量
	public long ID;// 唯一个键
	public int ZoneID;
	
	public String ExtensionsData = "";// 扩展
	// 附图
	public int PicIndex = 0;
	/**
	 * These URL and extension fields start as empty strings, so they are never null unless null is
	 * assigned.
	 */
	public String SmallPicUrl = "";// 小图
	public String BigPicUrl = "";// 大图
	public int SmallPicWidth;// 小图宽
	public int SmallPicHeight;// 小图高

	/** 消息类型:RING铃声,PIC图片,PS_PIC拍照图片,LOC定位 **/
	public String ObjectType;
	/** 铃声名称 **/
	public String ObjectPicUrl;
	/** 图片ID 铃声或者心情 需要判断有没有东西 **/
	public int ObjectPicID;
	public int ObjectID;
	
	
	/** 备注名 **/
	public String AnotherName;


	public String LocationDesc;// 如果是定位消息，这个定位描述
	public double Lat;// 如果是定位消息，这个定位纬度精度
	public double Lng;// 如果是定位消息，这个定位经度精度
	public int FileLen;// 如果是音频消息，这个音频时长
	public String FileUrl = "";// 如果是音频消息，这个音频URL
	public String TextPS;// 图片PS文字

	public int MsgType;// 消息业务类型:1 动态评论 2 点赞 3 动态分享
	public int MsgID;// 消息业务表主键：1表示 动态评论表主键 2表示点赞表主键 3表示 动态 表主键
	public int DynamicID;// 动态主键
	public int ReviewID;// 点评表主键
	public String ReviewMsg;
	public int ToReviewID;//动态点评时的评论ID
	public String ToReviewMsg;//动态点评时的评论内容
	public int ReviewState;//动态回复状态： 2表示回复审核中 3表示回复审核成功

	public int Sex;

	/** 用户心情 **/
	public int Mood;
	/** 用户星座 **/
	public int Constellation;

}
