// Stand-in for the app's backend: settings (privacy switches, do-not-disturb hours, plugins, online state) and the help pages.
package server;

import static server.CityLifeServer.fail;
import static server.CityLifeServer.ok;
import static server.CityLifeServer.on;

import java.util.List;

/**
 * Tables: privacy {Id 1 gold / 2 dynamics / 3 photos, UserId, PrivacyName, Status Y shown / N hidden}; plugins {Id, UserId,
 * PluginName, Status Y on / N off}; nofaze {UID, Status, StartTime, EndTime} (hours of the day). Friends are read from
 * friends {UID, FriendUID}.
 */
class SetApi {
	static final String[] PRIVACY = { "金币公开", "动态对陌生人公开", "相册对陌生人公开" };
	static final String[] PLUGINS = { "商户二维码礼物", "附近商户签到", "新浪微博同步" };
	/** The help pages of SystemConst: file, title, text. */
	static final String[][] HELP = { { "help.htm", "常见问题与帮助", "<h4>怎样找到附近好玩的地方？</h4><p>在“商户”页点“附近”，按类别筛选离你最近的商户。</p>"
			+ "<h4>收不到新消息提醒？</h4><p>到“更多-设置-声音振动”打开声音和振动，并看看“勿扰时段”是否开启。</p>"
			+ "<h4>图片显示不出来？</h4><p>到“更多-设置-清理缓存”清除图片缓存，或选“解决图片无法显示”后重新打开应用。</p>"
			+ "<h4>不想让陌生人看到我的动态和相册？</h4><p>到“更多-设置-隐私”关掉对应开关，好友仍然可以看到。</p>" },
			{ "points.htm", "积分说明", "<p>完成任务大厅里的任务(每日登录、上传头像、绑定手机、附近签到)可获得积分。</p><p>积分可在积分商城兑换商品。</p>" },
			{ "assentlist.htm", "财富榜说明", "<p>财富值来自你拥有的金币，购买金币、领取奖励都会增加财富值。</p><p>财富榜按财富值从高到低排列。</p>" },
			{ "poplist.htm", "人气榜说明", "<p>别人喜欢你、喜欢你的照片或送你礼物，都会增加你的人气。</p><p>人气榜分日榜、周榜和总榜。</p>" } };

	/** The user's rows of a switch table (made from names, every switch on or off as given, at first use). */
	static List<Row> switches(String table, String[] names, String status, int uid) {
		for (int i = 1; i <= names.length; i++) {
			int id = i;
			if (Store.first(table, p -> p.is("UserId", uid) && p.is("Id", id)) == null)
				Store.add(table, null, Row.of("Id", id, "UserId", uid, table.equals("privacy") ? "PrivacyName" : "PluginName", names[i - 1],
						"Status", status));
		}
		return Store.all(table, p -> p.is("UserId", uid));
	}

	/** The owner's privacy switches, all on at first. */
	static List<Row> privacy(int uid) {
		return switches("privacy", PRIVACY, "Y", uid);
	}

	/**
	 * Whether viewer may see the owner's item (1 gold, 2 dynamics, 3 photos): the owner always, anyone while its switch is
	 * on, and a friend also the dynamics and photos (gold follows its switch for everyone, as the profile screen shows it).
	 */
	static boolean shows(int owner, int viewer, int id) {
		if (owner == viewer || Store.first("privacy", p -> p.is("UserId", owner) && p.is("Id", id) && p.is("Status", "N")) == null)
			return true;
		return id != 1 && Store.first("friends", f -> f.is("UID", owner) && f.is("FriendUID", viewer)) != null;
	}

	/** Turns the caller's switch (idKey) on with Status Y, off with N. */
	static Row change(Req r, String table, String[] names, String status, String idKey) {
		Row p = null;
		for (Row x : switches(table, names, status, r.user().i("UID")))
			if (x.is("Id", r.i(idKey)))
				p = x;
		if (p == null)
			throw fail(1, "该设置不存在");
		p.put("Status", r.is("Status", "N") ? "N" : "Y");
		return ok("设置成功");
	}

	static void init() {
		on("User/GetUserPrivacy", r -> ok("获取成功", "UserPrivacyList", privacy(r.user().i("UID"))));
		on("User/UserPrivacyChangeStatus", r -> change(r, "privacy", PRIVACY, "Y", "PrivacyId"));
		// 插件: 都是可选功能, 开始时都未开启
		on("User/GetUserPlugin", r -> ok("获取成功", "UserPluginList", switches("plugins", PLUGINS, "N", r.user().i("UID"))));
		on("User/UserPluginChangeStatus", r -> change(r, "plugins", PLUGINS, "N", "PluginId"));
		// 勿扰时段: 整点, 开始不早于结束时跨到次日; 开始时关闭, 默认 23 点到次日 8 点
		on("User/GetUserNoFazeByUserId", r -> ok("获取成功", "UserNofaze", nofaze(r.user().i("UID")).pick("Status", "StartTime", "EndTime")));
		on("User/UserNoFazeChangeStatus", r -> {
			Row n = nofaze(r.user().i("UID"));
			int s = r.i("StartTimeI"), e = r.i("EndTimeI");
			if (s < 0 || s > 23 || e < 0 || e > 23)
				throw fail(1, "请选择0点到23点的整点");
			n.set("Status", r.is("Status", "Y") ? "Y" : "N", "StartTime", s, "EndTime", e);
			return ok("设置成功");
		});
		// 在线状态: Action 1 隐身, 其他为在线
		on("User/ModOnlineStatus", r -> {
			r.user().put("Online", r.i("Action") == 1 ? "H" : "Y");
			return ok("设置成功");
		});
		for (String[] h : HELP)
			on("/m/wap/" + h[0], r -> "<html><head><meta charset=\"utf-8\"><title>" + h[1] + "</title></head><body><h3>" + h[1] + "</h3>" + h[2]
					+ "</body></html>");
	}

	static Row nofaze(int uid) {
		Row n = Store.byId("nofaze", "UID", uid);
		return n != null ? n : Store.add("nofaze", null, Row.of("UID", uid, "Status", "N", "StartTime", 23, "EndTime", 8));
	}
}
