package waco.citylife.android.table.sys;

/**
 * 系统消息的SQL
 */
public class SysTableSQL
{
	//1 获得没有读的消息
	public static String	SEARCHE_UNREAD_MSG_COUNT	= "SELECT * FROM T_SYSMSG WHERE ( READ=1 )ORDER BY CREATEDATE";
	//2 获得全部的系统消息
	public static String	SEARCHE_SYS_MSG				= "SELECT * FROM T_SYSMSG WHERE (MSGID > -1) " +//
																	"group by MSGID ORDER BY CREATEDATE DESC";
	//3 获得最后一条系统消息
	public static String	SEARCHE_LATEST_SYS_MSG		= "SELECT * FROM T_SYSMSG WHERE (MSGID > -1) " +//
																	"AND " +//
																	"( CreateDate  = " +//
																	"(SELECT Max(CreateDate) FROM " +//
																	"T_SYSMSG ) )";

}
