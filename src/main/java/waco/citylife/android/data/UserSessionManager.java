/*
 * Holds the logged-in user's session in static fields and fills them lazily from SharePrefs the
 * first time each is read after a restart. isLogin depends on both getUserInfo and getSessionID,
 * so a stored user without a session id counts as logged out. Profile changes are copied onto the
 * cached UserBean and written back as its string form, which getUserInfo later parses again with
 * UserBean.get_2. Every restore and save is skipped while SystemConst.appContext is null.
 */
package waco.citylife.android.data;

import waco.citylife.android.bean.SinaWeiboBean;
import waco.citylife.android.bean.UserBean;
import waco.citylife.android.bean.UserDetailBean;
import waco.citylife.android.util.SharePrefs;
import waco.citylife.android.util.StringUtil;

/**
 * 当前登录用户的会话。内存中没有时从 SharePrefs 里恢复（LoginFetch 保存，LogoutUtil 清除）。
 */
public class UserSessionManager {
	public static String sessionID;
	public static UserBean UserInfo;
	public static SinaWeiboBean WeiboBean;
	// 0 帐号密码登录
	public static int LoginType = 0;
	// 资料完善度，1 为已完善
	public static int PerfectDegree = 0;

	public static boolean isLogin() {
		return getUserInfo() != null && !StringUtil.isEmpty(getSessionID());
	}

	public static String getSessionID() {
		// The reload runs on every call while the field is null or empty; setSessionID only
		// changes memory.
		if (StringUtil.isEmpty(sessionID) && SystemConst.appContext != null) {
			sessionID = SharePrefs.get(SystemConst.appContext, SharePrefs.KEY_SESSIONID, "");
		}
		return sessionID;
	}

	public static void setSessionID(String sid) {
		sessionID = sid;
	}

	public static UserBean getUserInfo() {
		if (UserInfo == null && SystemConst.appContext != null) {
			String info = SharePrefs.get(SystemConst.appContext, SharePrefs.KEY_USER_DETAILINFO, "");
			if (!StringUtil.isEmpty(info)) {
				UserInfo = UserBean.get_2(info);
				// LoginType is restored only together with the user, so it keeps its in-memory
				// value whenever UserInfo is already set.
				LoginType = SharePrefs.get(SystemConst.appContext, SharePrefs.KEY_LOGIN_TYPE, 0);
			}
		}
		return UserInfo;
	}

	public static void setUserInfo(UserBean bean) {
		UserInfo = bean;
	}

	public static void setPerfectDegree(double degree) {
		// Truncates toward zero: 0.9 becomes 0 and 1.0 becomes 1, so only a full degree counts as
		// complete.
		PerfectDegree = (int) degree;
	}

	public static boolean hasBindSinaWeibo() {
		if (WeiboBean == null && SystemConst.appContext != null) {
			// Once a bean is cached, the stored string is not read again until setWeiboBindStatus
			// changes it.
			WeiboBean = SinaWeiboBean.get(SharePrefs.get(SystemConst.appContext, SharePrefs.KEY_SINA_WEIBOBEAN, ""));
		}
		return WeiboBean != null;
	}

	/**
	 * 绑定时 info 是 SinaWeiboBean 的 JSON 串；解绑时传 null
	 */
	public static void setWeiboBindStatus(boolean bind, String info) {
		// When bind is false, or info does not yield a bean, an empty string is stored instead of
		// info, so memory and storage agree.
		WeiboBean = bind ? SinaWeiboBean.get(info) : null;
		if (SystemConst.appContext != null) {
			SharePrefs.set(SystemConst.appContext, SharePrefs.KEY_SINA_WEIBOBEAN, WeiboBean == null ? "" : info);
		}
	}

	/**
	 * 资料修改成功后，把新资料写回当前用户
	 */
	public static void SetDetailInfoToUser(UserDetailBean detail) {
		UserBean user = getUserInfo();
		// Does nothing when no user is cached or stored, so edits made before login are dropped.
		if (user == null || detail == null) {
			return;
		}
		user.Nickname = detail.Nickname;
		user.Signature = detail.Signature;
		user.Age = detail.Age;
		user.ZoneID = detail.ZoneID;
		user.Constellation = detail.Constellation;
		user.Mood = detail.Mood;
		user.Sex = detail.Sex;
		user.hobbies = detail.hobbies;
		// Persisting here keeps the stored copy in step with memory, so a restart restores the
		// edited profile.
		saveUserInfo(user);
	}

	/**
	 * 头像更新后，同步到当前用户
	 */
	public static void SetDetailconpic(UserDetailBean detail) {
		UserBean user = getUserInfo();
		if (user == null || detail == null) {
			return;
		}
		user.IconPicUrl = detail.IconPicUrl;
		saveUserInfo(user);
	}

	private static void saveUserInfo(UserBean user) {
		if (SystemConst.appContext != null) {
			SharePrefs.set(SystemConst.appContext, SharePrefs.KEY_USER_DETAILINFO, user.toString());
		}
	}
}
