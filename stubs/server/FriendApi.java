// Stand-in for the app's backend: people and friends (profiles, photos, privacy, likes, requests, friends, blacklist, search, rankings).
package server;

import static server.CityLifeServer.fail;
import static server.CityLifeServer.ok;
import static server.CityLifeServer.on;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

/**
 * Tables: friends {UID, FriendUID} one row per direction; friendreqs {FromUID, ToUID}; blacks {UID, BlackUID};
 * likes {UID, LikeType 1 person / 2 photo / 3 dynamic, ObjectID}; popularity {UID, Num, Day} (gains by day, for the
 * period rankings); pics {ID, UID, SmallPicUrl, BigPicUrl}; privacy {Id 1 gold / 2 dynamics / 3 photos, UserId,
 * PrivacyName, Status Y shown / N hidden}; msgs {MsgID, ToUID, MsgType, Msg, ...} until GetMsgList2_2_0 hands them over.
 */
class FriendApi {
	static final String[] PROFESSION = { "学生", "IT/互联网", "金融", "销售", "文化/艺术", "教育", "医疗", "公务员", "服务业", "自由职业", "其他" };
	static final String[] SALARY = { "2000以下", "2000-5000", "5000-10000", "10000-20000", "20000以上" };
	static final String[] MARITAL = { "单身", "恋爱中", "已婚", "保密" };

	/** The one city of a zone: municipalities are asked for by their province code (110100 and 110000 are Beijing). */
	static int city(int zone) {
		return zone == 110100 || zone == 310100 || zone == 500100 || zone == 120100 ? zone / 10000 * 10000 : zone;
	}

	/** A user as the lists show one (every key any of the people lists reads). */
	static Row card(Row u) {
		return u.pick("UID", "Nickname", "IconPicUrl", "BigPicUrl", "Signature", "Sex", "Age", "Constellation", "Mood", "ZoneID",
				"PopularityNum", "WealthNum", "PointsNum", "RecommendedLevel").set("IsOnline", u.is("Online", "Y") ? 1 : 0, "Integral",
						u.i("PointsNum"), "Flag", "");
	}

	static Row user(Object uid) {
		Row u = Store.byId("users", "UID", uid);
		if (u == null)
			throw fail(1, "该用户不存在");
		return u;
	}

	static boolean friends(int a, int b) {
		return Store.first("friends", f -> f.is("UID", a) && f.is("FriendUID", b)) != null;
	}

	/** Whether owner has put other on the blacklist. */
	static boolean blocks(int owner, int other) {
		return Store.first("blacks", b -> b.is("UID", owner) && b.is("BlackUID", other)) != null;
	}

	static boolean likes(int uid, int type, Object id) {
		return Store.first("likes", l -> l.is("UID", uid) && l.is("LikeType", type) && l.is("ObjectID", id)) != null;
	}

	/** Adds n to u's popularity and to today's gains (likes, and gifts from the gift area). */
	static void popularity(Row u, int n) {
		u.put("PopularityNum", Math.max(0, u.i("PopularityNum") + n));
		Store.add("popularity", null, Row.of("UID", u.i("UID"), "Num", n, "Day", Store.today()));
	}

	/** Hands a message to user `to` on its next message pull; a user who blocked the sender gets nothing. */
	static void deliver(Req r, Row from, int to, int type, Object msg) {
		if (blocks(to, from.i("UID")))
			return;
		Store.add("msgs", "MsgID", from.pick("Nickname", "IconPicUrl", "Constellation", "Age", "Sex", "PopularityNum", "WealthNum").set("ToUID",
				to, "FromUID", from.i("UID"), "MsgType", type, "Msg", msg instanceof Row ? Json.write(msg, "http://" + r.host) : msg,
				"CreateDate", Store.now(), "ExtensionsData", "", "Delivered", false));
		MsgApi.push(to);
	}

	/** The Msg of a friend request, its answer or a like: the sender as the message list shows it. */
	static Row about(Row u, String text) {
		return Row.of("FriendID", u.i("UID"), "FriendNickName", u.s("Nickname"), "FriendIconUrl", u.s("IconPicUrl"), "FriendSex", u.i("Sex"),
				"FriendAge", u.i("Age"), "FriendPopulatityNum", u.i("PopularityNum"), "FriendWealthNum", u.i("WealthNum"), "FriendPointsNum",
				u.i("PointsNum"), "Text", text, "TextPS", "");
	}

	static List<Row> cards(List<Row> users, int max) {
		List<Row> l = new ArrayList<>();
		for (Row u : users)
			if (l.size() < max)
				l.add(card(u));
		return l;
	}

	/** Users of the city (zone 0 or absent: everywhere) ranked by score, highest first, those with none left out. */
	static List<Row> ranked(Req r, ToIntFunction<Row> score) {
		List<Row> l = Store.all("users", u -> score.applyAsInt(u) > 0 && (!r.has("ZoneID") || r.i("ZoneID") == 0
				|| city(u.i("ZoneID")) == city(r.i("ZoneID"))));
		l.sort(Comparator.comparingInt(score).reversed());
		return cards(l, r.has("RNum") ? r.i("RNum") : 30);
	}

	static void init() {
		// 用户资料: 查看者是否喜欢 TA, 相册/动态/礼物数, 以及 TA 的隐私设置; 手机号只给本人
		on("User/GetUserDetailOverview", r -> {
			Row u = user(r.s("UID"));
			int uid = u.i("UID");
			Row d = card(u).set("BackgroundImageURL", u.s("BackgroundImageURL"), "GiftsNum", Store.all("usergifts", g -> g.is("ToUID", uid)).size(),
					"PicsNum", Store.all("pics", p -> p.is("UID", uid)).size(), "DynamicNum", Store.all("dynamics", p -> p.is("UID", uid)).size(),
					"LikeStatus", likes(r.uid(), 1, uid) ? 1 : 0, "Tel", r.uid() == uid ? u.s("Tel") : "");
			if (!SetApi.shows(uid, r.uid(), 1))
				d.put("WealthNum", 0);
			d.set("ProfessionName", name(PROFESSION, u.i("Profession")), "SalaryName", name(SALARY, u.i("Salary")), "MaritalName",
					name(MARITAL, u.i("Marital")));
			return ok("获取成功", "UserInfo", d, "UserHobbies", UserApi.hobbies(u), "UserPrivacy", SetApi.privacy(uid));
		});
		// 相册: 新的在前, PageSize 0 为全部; 相册不对陌生人公开时, 陌生人看到的是空的
		on("User/GetUserPicList", r -> {
			int uid = user(r.s("UID")).i("UID"), me = r.uid();
			List<Row> l = new ArrayList<>(), all = newest(Store.all("pics", p -> p.is("UID", uid)), "ID");
			if (SetApi.shows(uid, me, 3))
				for (Row p : r.i("PageSize") > 0 ? Store.page(all, r.i("PageIndex"), r.i("PageSize")) : all)
					l.add(p.pick("ID", "SmallPicUrl", "BigPicUrl").set("PicID", p.i("ID"), "SmallPicID", p.i("ID"), "BigPicID", p.i("ID"),
							"LikeStatus", likes(me, 2, p.i("ID")) ? 1 : 0));
			return ok("获取成功", "userpiclist", l);
		});
		on("User/UpLoadUserPic", r -> {
			Row u = r.user();
			String f = Store.file(r.bytes("Pic"), "jpg");
			Store.add("pics", "ID", Row.of("UID", u.i("UID"), "SmallPicUrl", f, "BigPicUrl", f, "CreateDate", Store.now()));
			return ok("上传成功");
		});
		on("admin/GetFileUrlByRID", r -> {
			Row p = Store.byId("pics", "ID", r.s("ID"));
			if (p == null)
				throw fail(1, "图片不存在");
			return ok("获取成功", "Url", p.s("BigPicUrl"));
		});
		// 喜欢一个人: 一次, TA 人气+1 并收到通知; Code 1 为成功, 0 为已经喜欢过
		on("User/PopularityLikeYou", r -> {
			Row me = r.user(), u = user(r.s("ToUID"));
			if (me.i("UID") == u.i("UID"))
				throw fail(-4, "不能喜欢自己");
			if (likes(me.i("UID"), 1, u.i("UID")))
				return ok("你已经喜欢过TA了");
			Store.add("likes", null, Row.of("UID", me.i("UID"), "LikeType", 1, "ObjectID", u.i("UID"), "CreateDate", Store.now()));
			popularity(u, 1);
			deliver(r, me, u.i("UID"), 11, about(me, me.s("Nickname") + "喜欢了你，人气+1").set("ObjectID", u.i("UID"), "ObjectType",
					"Person", "ObjectPicID", 0));
			return ok("喜欢成功，TA的人气+1").set("Code", 1);
		});
		on("User/DisLikeUser", r -> {
			Row me = r.user(), u = user(r.s("ToUID"));
			if (Store.del("likes", l -> l.is("UID", me.i("UID")) && l.is("LikeType", 1) && l.is("ObjectID", u.i("UID"))) == 0)
				return ok("你还没有喜欢TA");
			popularity(u, -1);
			return ok("已取消喜欢").set("Code", 1);
		});
		on("User/PopularityLikeYouPic", r -> {
			Row me = r.user(), p = Store.byId("pics", "ID", r.s("PicID"));
			if (p == null)
				throw fail(-4, "图片不存在");
			if (p.is("UID", me.i("UID")))
				throw fail(-4, "不能评价自己的照片");
			if (likes(me.i("UID"), 2, p.i("ID")))
				return ok("你已经喜欢过这张照片了");
			Store.add("likes", null, Row.of("UID", me.i("UID"), "LikeType", 2, "ObjectID", p.i("ID"), "CreateDate", Store.now()));
			popularity(user(p.s("UID")), 1);
			deliver(r, me, p.i("UID"), 11, about(me, me.s("Nickname") + "喜欢了你的照片，人气+1").set("ObjectID", p.i("ID"), "ObjectType",
					"Photo", "ObjectPicID", p.i("ID")));
			return ok("喜欢成功，TA的人气+1").set("Code", 1);
		});
		// 批量查询是否喜欢: 每个 id 一项, 顺序同请求
		on("User/GetPopularityLikeStatus", r -> {
			List<Row> l = new ArrayList<>();
			for (String id : r.s("ObjectID").split(","))
				if (!id.isBlank())
					l.add(Row.of("ObjectID", id.trim(), "LikeStatus", (r.i("LikeType") == 3 ? Store.first("loves", x -> x.is("UID", r.uid())
							&& x.is("DynamicID", id.trim())) != null : likes(r.uid(), r.i("LikeType"), id.trim())) ? 1 : 0));
			return ok("获取成功", "ObjectList", l);
		});
		// Action 0 我喜欢的人, 1 喜欢我的人
		on("User/GetMyLikeList", r -> {
			int me = r.user().i("UID");
			boolean mine = r.i("Action") == 0;
			List<Row> l = new ArrayList<>();
			for (Row x : Store.all("likes", x -> x.is("LikeType", 1) && x.is(mine ? "UID" : "ObjectID", me)))
				l.add(card(user(x.s(mine ? "ObjectID" : "UID"))));
			return ok(!l.isEmpty() ? "获取成功" : mine ? "你还没有喜欢的人" : "还没有人喜欢你", "UserList", l);
		});
		// 好友请求: 对方收到 MsgType 2
		on("User/AddFriend", r -> {
			Row me = r.user(), u = user(r.s("UID"));
			int a = me.i("UID"), b = u.i("UID");
			if (a == b)
				throw fail(2, "不能加自己为好友");
			if (blocks(b, a))
				throw fail(4, "你已被对方加入黑名单");
			if (friends(a, b))
				throw fail(3, "你们已经是好友了");
			if (Store.first("friendreqs", q -> q.is("FromUID", a) && q.is("ToUID", b)) != null)
				throw fail(5, "已发送过好友请求，请等待对方验证");
			Store.add("friendreqs", null, Row.of("FromUID", a, "ToUID", b, "Msg", r.s("Msg"), "CreateDate", Store.now()));
			deliver(r, me, b, 2, about(me, r.has("Msg") ? r.s("Msg") : me.s("Nickname") + "请求加你为好友"));
			return ok("好友请求已发送");
		});
		// 答复好友请求: 同意则互为好友; 请求方收到 MsgType 3, 同意时还有一句聊天
		on("User/CheckFriend", r -> {
			Row me = r.user(), u = user(r.s("UID"));
			int a = u.i("UID"), b = me.i("UID");
			boolean yes = r.i("IsCheckOK") == 1;
			if (Store.del("friendreqs", q -> q.is("FromUID", a) && q.is("ToUID", b)) == 0)
				throw fail(1, "该好友请求不存在或已处理");
			if (yes && !friends(a, b)) {
				Store.add("friends", null, Row.of("UID", a, "FriendUID", b, "CreateDate", Store.now()));
				Store.add("friends", null, Row.of("UID", b, "FriendUID", a, "CreateDate", Store.now()));
			}
			deliver(r, me, a, 3, about(me, me.s("Nickname") + (yes ? "同意了你的好友请求" : "拒绝了你的好友请求")).set("ReviewState", yes ? 1 : 0));
			if (yes)
				deliver(r, me, a, 1, "我们已经是好友了，现在我们可以开始对话啦！");
			return ok(yes ? "已同意" : "已拒绝");
		});
		on("User/DeleteFriend", r -> {
			int a = r.user().i("UID"), b = user(r.s("UID")).i("UID");
			if (Store.del("friends", f -> f.is("UID", a) && f.is("FriendUID", b) || f.is("UID", b) && f.is("FriendUID", a)) == 0)
				throw fail(1, "你们还不是好友");
			return ok("删除成功");
		});
		// 好友列表: 夜都市小秘书在每个人的列表里, 拉黑的好友不在
		on("User/GetMyFriendList", r -> {
			int me = r.user().i("UID");
			List<Row> l = Store.all("users", u -> u.is("UID", 10000) || friends(me, u.i("UID")) && !blocks(me, u.i("UID")));
			return ok("获取成功", "UserList", cards(l, l.size()));
		});
		// Action 1 拉黑, 0 移出黑名单 (原来是好友的回到好友列表: Code 1)
		on("User/AddBlackFriend", r -> {
			int a = r.user().i("UID"), b = user(r.s("UID")).i("UID");
			if (a == b)
				throw fail(2, "不能把自己加入黑名单");
			if (r.i("Action") == 1) {
				if (!blocks(a, b))
					Store.add("blacks", null, Row.of("UID", a, "BlackUID", b, "CreateDate", Store.now()));
				return ok("已加入黑名单");
			}
			Store.del("blacks", x -> x.is("UID", a) && x.is("BlackUID", b));
			return friends(a, b) ? ok("已移出黑名单，TA回到了你的好友列表").set("Code", 1) : ok("已移出黑名单");
		});
		on("User/GetMyBlackList", r -> {
			int me = r.user().i("UID");
			List<Row> l = new ArrayList<>();
			for (Row b : Store.all("blacks", b -> b.is("UID", me)))
				l.add(card(user(b.s("BlackUID"))));
			return ok("获取成功", "UserList", l);
		});
		// 找朋友: Text (账号/UID/手机) 优先, 否则按条件 (0 为不限), PageIndex 从 1 起
		on("User/SearchUserNewList", r -> {
			int me = r.uid();
			String t = r.s("Text").trim();
			List<Row> l = Store.all("users", u -> u.i("UID") != me && (r.has("Text") ? u.is("UID", t) || u.is("Account", t) || u.has("Tel")
					&& u.is("Tel", t) : match(r, u)));
			return ok("获取成功", "UserList", cards(Store.page(newest(l, "UID"), r.i("PageIndex") - 1, r.i("PageSize")), Integer.MAX_VALUE));
		});
		// 人气榜 (ActionType 2: 财富榜), 全部时间
		on("User/GetUserPopularity", r -> ok("获取成功", "UserList", ranked(r, u -> u.i(r.i("ActionType") == 2 ? "WealthNum" : "PopularityNum"))));
		// 人气榜按时段: DateFlag 2 今天, 1 近七天, 0 全部; PopularityNum 为该时段得到的人气
		on("User/GetUserPopularitybyDate", r -> {
			long from = r.i("DateFlag") == 2 ? Store.today() : r.i("DateFlag") == 1 ? Store.today() - 6 : 0;
			List<Row> l = ranked(r, u -> gained(u.i("UID"), from));
			for (Row c : l)
				c.put("PopularityNum", gained(c.i("UID"), from));
			return ok("获取成功", "UserList", l);
		});
		on("User/GetRichList", r -> ok("获取成功", "UserList", ranked(r, u -> u.i("WealthNum"))));
		// 拉取新消息 (好友请求、答复、喜欢、聊天), 取过的不再给
	}

	/** Popularity u gained from day `from` on. */
	static int gained(int uid, long from) {
		int n = 0;
		for (Row g : Store.all("popularity", g -> g.is("UID", uid) && g.l("Day") >= from))
			n += g.i("Num");
		return n;
	}

	/** The rows by key, highest (newest) first. */
	static List<Row> newest(List<Row> l, String key) {
		l.sort(Comparator.comparingLong((Row x) -> x.l(key)).reversed());
		return l;
	}

	static String name(String[] names, int code) {
		return code > 0 && code <= names.length ? names[code - 1] : "";
	}

	/** The search filters: 0 (or absent) is any; ages within AgeStart..AgeEnd when AgeEnd is set; any one of the hobbies. */
	static boolean match(Req r, Row u) {
		if (r.i("Sex") > 0 && !u.is("Sex", r.i("Sex")) || r.i("ZoneID") > 0 && city(u.i("ZoneID")) != city(r.i("ZoneID")))
			return false;
		if (r.i("AgeEnd") > 0 && (u.i("Age") < r.i("AgeStart") || u.i("Age") > r.i("AgeEnd")))
			return false;
		for (String k : new String[] { "Profession", "Salary", "Marital" })
			if (r.i(k) > 0 && !u.is(k, r.i(k)))
				return false;
		if (r.has("Nickname") && !u.s("Nickname").contains(r.s("Nickname")))
			return false;
		if (!r.has("UserInfoHobby"))
			return true;
		for (String h : r.s("UserInfoHobby").split(","))
			if (("," + u.s("Hobbies") + ",").contains("," + h.trim() + ","))
				return true;
		return false;
	}
}
