/*
 * Holds raw SQL shared by the table classes; each ? is bound in order by the caller, as
 * ShopIntroTempTable does with SEARCHE_SHOP_INTRO_MSG against its own t_intro_shops. Most
 * statements read or update the message table T_MSG for one user, filtered by MSGTYPE sets that
 * recur across queries and must stay in step. Others query T_USER, t_recently_contact and T_SHOPS.
 * SEARCHE_DIALOGUE_MSG binds Frome_Uid first and UID second and third. It keeps messages whose
 * CreateDate is the latest of their sender, addressed to the user, plus messages the user sent to
 * recipients who have no such latest message to the user. It then groups by UID and Frome_Uid.
 */
package waco.citylife.android.table;

public class TableSQL {

	// 和发送者会话的数据
	public static String SEARCHE_CONVERSATION = "SELECT * FROM T_MSG WHERE ((UID=? AND FROME_UID=?) OR (UID=? AND FROME_UID=?)) AND (MSGTYPE IN (1,6,7,8,10) ) ORDER BY CREATEDATE ";
	/**
	 * Same as SEARCHE_CONVERSATION but limited to READ=1, the flag that the UPDATE_READ statements
	 * reset to 0. The two UID/FROME_UID pairs let one query cover both directions when the caller
	 * binds them crosswise.
	 */
	public static String SEARCHE_CONVERSATION_UNREAD = "SELECT * FROM T_MSG WHERE "
			+ "(((UID=? AND FROME_UID=?) OR (UID=? AND FROME_UID=?)) AND (MSGTYPE IN (1,6,7,8,10) ) AND READ=1 )"
			+ "ORDER BY CREATEDATE";
	// 查询系统消息(除评论外)
	public static String SEARCHE_SYS_MSG = "SELECT * FROM T_MSG WHERE "
			+ "MSGTYPE IN (0,2,3,4,9) AND (UID=?)"
			+ "AND(ExtensionsData is null or ExtensionsData ='') ORDER BY CREATEDATE DESC";
	// 查询赞消息
	public static String SEARCHE_LIKE_MSG = "SELECT * FROM T_MSG WHERE MSGTYPE =11 AND (UID=?) ORDER BY CREATEDATE DESC";
	// 查询系统评论消息
	public static String SEARCHE_SYS_REVIEW_MSG = "SELECT * FROM T_MSG WHERE "
			+ "(MSGTYPE = 5) AND (UID=?)  ORDER BY CREATEDATE DESC";
	/**
	 * Returns the matching rows rather than COUNT(*), so the count is the caller's cursor row
	 * count.
	 */
	public static String SEARCHE_SYS_REVIEW_MSG_COUNT = "SELECT * FROM T_MSG WHERE "
			+ "(MSGTYPE=5) AND (UID=?) AND READ=1";
	// 查询当前用户的会话列表
	public static String SEARCHE_DIALOGUE_MSG = "select * from t_msg where "
			+ "  (MSGTYPE IN (1,6,7,8,10) ) "
			+ "and ((Frome_Uid=? and UID not In "
			+ "(select Frome_Uid from t_msg "
			+ "where UID = ? and "
			+ "  (MSGTYPE IN (1,6,7,8,10) ) "
			+ "and (CreateDate in (select Max(CreateDate) "
			+ "from T_MSG "
			+ "where  (MSGTYPE IN (1,6,7,8,10) )"
			+ " group by Frome_Uid))))"
			+ "OR(CreateDate in "
			+ "(select Max(CreateDate) from T_MSG where "
			+ " (MSGTYPE IN (1,6,7,8,10) ) "
			+ "group by Frome_Uid) AND UID = ?))group by UID,Frome_Uid ORDER BY CREATEDATE DESC";

	/**
	 * Keeps one row per UID and Friend_Uid pair. SQLite picks which row of each group supplies the
	 * columns, and results come newest CreateDate first.
	 */
	public static String SEARCHE_MIX_DIALOGUE_MSG = "select * from t_recently_contact where(UID = ? ) "
			+ "group by UID,Friend_Uid " + "ORDER BY CREATEDATE DESC";

	/**
	 * Has no MSGTYPE filter, so it covers every type addressed to the UID.
	 */
	public static String SEARCHE_ALL_CONVERSATION_UNREAD = "SELECT * FROM T_MSG WHERE (UID=?) "
			+ "AND " + " READ=1 ";
	public static String SEARCHE_MSG_CONVERSATION_UNREAD = "SELECT * FROM T_MSG WHERE (MSGTYPE IN (0,2,3,4,9))"
			+ "AND(UID=?) " + "AND " + " READ=1 ";
	/**
	 * Same text as the statement above, so editing one leaves the other unchanged.
	 */
	public static String SEARCHE_SYS_MSG_WITHOUT_REVIEW = "SELECT * FROM T_MSG WHERE "
			+ "(MSGTYPE IN (0,2,3,4,9))"
			+ "AND(UID=?) "
			+ "AND "
			+ " READ=1 ";
	// 查询当前用户的评论消息
	public static String SEARCHE_REVIEW_MSG_COUNT = "SELECT * FROM T_MSG WHERE "
			+ "(MSGTYPE=5) AND (UID=?) ";
	public static String SEARCHE_LIKE_MSG_COUNT = "SELECT * FROM T_MSG WHERE "
			+ "(MSGTYPE=11) AND (UID=?) " + "AND READ=1";
	/**
	 * T_SHOPS matches ShopTable's t_shops because SQLite table names are case-insensitive.
	 */
	public static String SEARCHE_SHOP_BY_ID = "SELECT * FROM T_SHOPS WHERE SHOPID=?";

	// update msg
	public static String UPDATE_READ_CONSA = "UPDATE T_MSG SET READ = 0 WHERE FROME_UID = ? AND MSGTYPE = 1";
	/**
	 * Covers every type except 1, while UPDATE_READ_CONSA covers type 1. Neither statement filters
	 * on UID.
	 */
	public static String UPDATE_READ_OTHER = "UPDATE T_MSG SET READ = 0 WHERE FROME_UID = ? AND MSGTYPE <> 1";

	// 获取最后一条会话时间
	public static String GET_LASTEST_TIME_OF_CONVERSATION = "SELECT MAX(CREATEDATE) AS CREATEDATE FROM T_MSG WHERE "
			+ "((UID=? AND FROME_UID=?) OR (UID=? AND FROME_UID=?)) AND "
			+ "MSGTYPE=1 AND READ=1";

	// 查询好友列表
	public static String SEARCHE_FRIENDLIST = "SELECT * FROM T_USER WHERE UserID = ? group by UID ORDER BY LastestTime DESC";
	// 删除好友列表
	public static String DELE_USERTABLE_DATA = " DELETE FROM T_USER WHERE UserID = ? ";
	/**
	 * SELECT_FRIENDS and DELE_FRIENDS both bind UID first and UserID second.
	 */
	public static String SELECT_FRIENDS = "SELECT * FROM T_USER WHERE UID = ? AND UserID = ?";
	/**
	 * The LIKE pattern is bound exactly as given, so the caller supplies any % wildcards.
	 */
	public static String SELECT_FRIENDS_BY_NAME = "SELECT * FROM T_USER WHERE NickName LIKE ? AND UserID = ?";
	public static String DELE_FRIENDS = "DELETE FROM T_USER WHERE UID = ? AND UserID = ?";
	/**
	 * Binds the new NickName, Icon and Signature first, then UID and UserID to select the row.
	 */
	public static String UPDATE_FRIENDS_INFO = "update t_user set NickName = ? ,  Icon = ? , Signature = ? where UID = ? and UserID = ? ";

	// 获取店铺首页信息
	public static String SEARCHE_SHOP_INTRO_MSG = "SELECT * FROM T_INTRO_SHOPS WHERE CityID=? group by ShopID";
	
	//判断用户是否在最近联系人中
	public static String SEARCHE_IS_RECENTLY = "SELECT * FROM t_recently_contact WHERE UID = ? AND Friend_Uid = ?";
}
