// Stand-in for the app's backend: dynamics (posts with a picture, feeds, comments, loves, deletion, reports) and the Sina Weibo answers behind them.
package server;

import static server.CityLifeServer.fail;
import static server.CityLifeServer.ok;
import static server.CityLifeServer.on;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/**
 * Tables: dynamics {ID, UID, Msg, PicList, ShopID, ShopZoneID, ShopName, Address, ZoneID (city), CreateDate},
 * dynreviews {ID, DynamicID, UID, ToReviewID, Msg, CreateDate}, loves {DynamicID, UID}, reports {UID, PicID, Action},
 * msgs (MSG rows with ToUID, for the message pull). Friends are read from friends {UID, FriendUID}, person likes from
 * likes {UID, ToUID}, Weibo bindings from weiboaccounts {UID, WeiboUID, AccountType}. The Weibo side: shoppois {ShopID, SinaPOIID}, weibousers,
 * weibostatuses (PoiID for a place), weibocomments, weibotokens {AccessToken, WeiboUID}.
 */
class DynApi {

	/** DYN: the post with its author's current profile, its comment and love counts. */
	static Row dyn(Row d) {
		return author(d.pick("ID", "UID", "Msg", "PicList", "ShopID", "ShopZoneID", "ShopName", "Address", "ZoneID", "CreateDate"), d.get("UID"))
				.set("ReviewNUm", Store.all("dynreviews", v -> v.is("DynamicID", d.get("ID"))).size(), "LoverNum", loves(d).size());
	}

	static Row author(Row out, Object uid) {
		Row u = Store.byId("users", "UID", uid);
		u = u == null ? UserApi.defaults(new Row()) : u;
		return out.set("Nickname", u.s("Nickname"), "IconPicUrl", u.s("IconPicUrl"), "BigPicUrl", u.s("BigPicUrl"), "Sex", u.i("Sex"),
				"LikeNum", Store.all("likes", l -> l.is("LikeType", 1) && l.is("ObjectID", uid)).size(), "Mood", u.i("Mood"), "PopularityNum", u.i("PopularityNum"),
				"WealthNum", u.i("WealthNum"), "PointsNum", u.i("PointsNum"));
	}

	static List<Row> loves(Row d) {
		return Store.all("loves", l -> l.is("DynamicID", d.get("ID")));
	}

	static Row dynamic(Req r, String key) {
		Row d = Store.byId("dynamics", "ID", r.s(key));
		if (d == null)
			throw fail(1, "该动态不存在或已被删除");
		return d;
	}

	static List<Row> newest(List<Row> l) {
		l.sort((a, b) -> Long.compare(b.l("ID"), a.l("ID")));
		return l;
	}

	/** UIDs u is linked to in table t (friends: FriendUID, likes: ToUID). */
	static List<Object> linked(String t, String key, int u) {
		List<Object> l = new ArrayList<>();
		for (Row f : Store.all(t, f -> f.is("UID", u)))
			l.add(f.s(key));
		return l;
	}

	/** Queues a message (MsgType table of api.md 1.9) for user to; Msg is a JSON string with the sender's Friend* fields (file URLs absolute). */
	static void notify(Object to, Row from, int type, Object... kv) {
		Row m = Row.of("FriendID", from.i("UID"), "FriendNickName", from.s("Nickname"), "FriendIconUrl", from.s("IconPicUrl"), "FriendSex",
				from.i("Sex")).set(kv);
		Store.add("msgs", "MsgID", Row.of("ToUID", to, "FromUID", from.i("UID"), "MsgType", type, "Msg", Json.write(m, "http://api.example"), "CreateDate", Store.now(),
				"Delivered", false));
		MsgApi.push(to);
	}

	/** A picture 160 px wide of the upload, or the upload itself when it is no picture ImageIO reads. */
	static String small(byte[] b) {
		try {
			BufferedImage i = ImageIO.read(new ByteArrayInputStream(b));
			int w = 160, h = Math.max(1, i.getHeight() * w / i.getWidth());
			BufferedImage s = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			s.getGraphics().drawImage(i.getScaledInstance(w, h, Image.SCALE_SMOOTH), 0, 0, null);
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			ImageIO.write(s, "jpg", o);
			return Store.file(o.toByteArray(), "jpg");
		} catch (Exception e) {
			return Store.file(b, "jpg");
		}
	}

	static void init() {
		// 发布动态 (gzip): 图片存成大小两张; 在商户发的记下商户, 城市取商户所在城市, 否则取离所在位置最近的城市
		on("User/SendUserDynamic", r -> {
			Row u = r.user();
			List<Row> pics = new ArrayList<>();
			// 客户端上传的是 JSON 数组, 也收作为字符串的数组
			Object pl = r.get("PicList") instanceof String ? Json.parse(r.s("PicList")) : r.list("PicList");
			for (Object p : (List<?>) pl) {
				byte[] b = Base64.getMimeDecoder().decode(String.valueOf(p));
				pics.add(Store.add("dynpics", "ID", Row.of("SmallPicUrl", small(b), "BigPicUrl", Store.file(b, "jpg"))));
			}
			if (pics.isEmpty())
				throw fail(1, "请上传图片");
			Row s = r.has("ShopID") ? Store.byId("shops", "ShopID", r.s("ShopID")) : null;
			int zone = u.i("ZoneID");
			double best = Double.MAX_VALUE;
			for (Row c : r.has("Lat") ? Store.t("cities") : new ArrayList<Row>()) {
				double dist = ShopApi.distance(r.d("Lat"), r.d("Lng"), c.d("Lat"), c.d("Lng"));
				if (dist < best) {
					best = dist;
					zone = c.i("ZoneID");
				}
			}
			Row d = Store.add("dynamics", "ID", Row.of("UID", u.i("UID"), "Msg", r.s("Msg"), "PicList", pics, "ShopID", s == null ? 0 : s.i("ShopID"),
					"ShopZoneID", s == null ? 0 : s.i("ZoneID"), "ShopName", s == null ? "" : s.s("ShopName"), "Address", s == null ? "" : s.s("Address"),
					"ZoneID", s == null ? zone : s.i("ZoneID") / 100 * 100, "CreateDate", Store.now()));
			return ok("发布成功", "ID", d.i("ID"));
		});
		// 动态列表, 新的在前: 同城 ZoneID / 商户 ShopID / 某人 UID; Action 2 好友的, 3 我喜欢的人的, 4 我的, 5 推荐 (有人喜欢或评论过的).
		// MinID 取更早的, MaxID 取更新的, 再按 PageIndex (从 0 起) 分页
		on("User/GetUserDynamicMsgList", r -> {
			int a = r.i("Action"), uid = r.i("UID");
			List<Object> who = a == 2 ? linked("friends", "FriendUID", uid) : a == 3 ? linked("likes", "ObjectID", uid) : null;
			List<Row> l = newest(Store.all("dynamics", d -> (!r.has("ZoneID") || d.i("ZoneID") / 100 == r.i("ZoneID") / 100)
					&& (!r.has("ShopID") || d.is("ShopID", r.s("ShopID"))) && (!r.has("MinID") || d.i("ID") < r.i("MinID"))
					&& (!r.has("MaxID") || d.i("ID") > r.i("MaxID")) && (who == null || who.contains(d.s("UID")))
					&& (a != 5 || !loves(d).isEmpty() || Store.first("dynreviews", v -> v.is("DynamicID", d.get("ID"))) != null)
					&& (a == 2 || a == 3 || a == 5 || !r.has("UID") || d.is("UID", uid) && SetApi.shows(uid, r.uid(), 2))));
			List<Row> out = new ArrayList<>();
			for (Row d : Store.page(l, r.i("PageIndex"), r.i("PageSize")))
				out.add(dyn(d));
			return ok("获取成功", "TotalRecords", l.size(), "MsgList", out);
		});
		// 一条动态 (从通知打开)
		on("User/GetUserDynamicMsg", r -> ok("获取成功", "MsgList", List.of(dyn(dynamic(r, "DynamicID")))));
		// 商户最新的一条动态
		on("User/GetShopFirstDynamicMsg", r -> {
			List<Row> out = new ArrayList<>();
			for (Row d : Store.page(newest(Store.all("dynamics", d -> d.is("ShopID", r.s("ShopID")))), 0, 1))
				out.add(dyn(d));
			return ok("获取成功", "MsgList", out);
		});
		// 删除自己的动态 (Action 1), 连同它的评论和喜欢
		on("User/DeleteUserDynamic", r -> {
			Row u = r.user();
			if (r.i("Action") != 1)
				throw fail(3, "暂不支持该操作");
			Row d = dynamic(r, "ID");
			if (!d.is("UID", u.i("UID")))
				throw fail(2, "只能删除自己的动态");
			Store.del("dynamics", x -> x == d);
			Store.del("dynreviews", v -> v.is("DynamicID", d.get("ID")));
			Store.del("loves", l -> l.is("DynamicID", d.get("ID")));
			return ok("删除成功");
		});
		// 评论动态或回复评论, 通知动态的主人和被回复的人 (MsgType 5)
		on("User/SendUserDynamicReview", r -> {
			Row u = r.user(), d = dynamic(r, "DynamicID");
			if (r.s("Msg").trim().isEmpty())
				throw fail(2, "回复不能为空");
			Row to = r.has("ToReviewID") ? Store.first("dynreviews", v -> v.is("ID", r.s("ToReviewID")) && v.is("DynamicID", d.get("ID"))) : null;
			if (r.has("ToReviewID") && to == null)
				throw fail(3, "回复的评论不存在");
			Row v = Store.add("dynreviews", "ID", Row.of("DynamicID", d.i("ID"), "UID", u.i("UID"), "ToReviewID", to == null ? 0 : to.i("ID"),
					"Msg", r.s("Msg"), "CreateDate", Store.now()));
			for (Object t : to == null || to.is("UID", d.get("UID")) ? List.of(d.get("UID")) : List.of(d.get("UID"), to.get("UID")))
				if (!u.is("UID", t))
					notify(t, u, 5, "DynamicID", d.i("ID"), "ReviewID", v.i("ID"), "ReviewMsg", v.s("Msg"), "ToReviewID", v.i("ToReviewID"),
							"ToReviewMsg", to == null ? "" : to.s("Msg"));
			return ok("评论成功");
		});
		// 动态的评论, 新的在前
		on("User/GetUserDynamicReviewMsgList", r -> {
			List<Row> out = new ArrayList<>();
			for (Row v : Store.page(newest(Store.all("dynreviews", v -> v.is("DynamicID", r.s("DynamicID")))), r.i("PageIndex"), r.i("PageSize")))
				out.add(author(v.pick("ID", "UID"), v.get("UID")).set("ToReviewID", v.i("ToReviewID"), "DynamicID", v.i("DynamicID"), "Msg",
						v.s("Msg"), "CreateDate", v.l("CreateDate")));
			return ok("获取成功", "MsgList", out);
		});
		// 喜欢 (Action 1) 或取消喜欢 (0) 一条动态; 每人只算一次, 主人人气 +1/-1, 喜欢时通知主人 (MsgType 11)
		on("User/LoveDynamicForID", r -> {
			Row u = r.user(), d = dynamic(r, "DynamicID");
			Row owner = Store.byId("users", "UID", d.get("UID"));
			Predicate<Row> mine = l -> l.is("DynamicID", d.get("ID")) && l.is("UID", u.i("UID"));
			boolean other = owner != null && owner != u;
			if (r.i("Action") == 1) {
				if (Store.first("loves", mine) == null) {
					Store.add("loves", null, Row.of("DynamicID", d.i("ID"), "UID", u.i("UID"), "CreateDate", Store.now()));
					if (other) {
						owner.put("PopularityNum", owner.i("PopularityNum") + 1);
						notify(owner.get("UID"), u, 11, "ObjectID", d.i("ID"), "ObjectType", "Dynamic", "ObjectPicID", 0, "Text",
								u.s("Nickname") + "喜欢了你的动态，人气+1", "TextPS", d.i("ShopID") == 0 ? "" : "我在#" + d.s("ShopName") + "#");
					}
				}
				return ok("喜欢成功");
			}
			if (Store.del("loves", mine) > 0 && other)
				owner.put("PopularityNum", owner.i("PopularityNum") - 1);
			return ok("已取消喜欢");
		});
		// 喜欢这条动态的人, 新的在前; PageIndex 从 1 起 (0 也当第一页)
		on("User/GetLoverListForDynamic", r -> {
			List<Row> l = loves(dynamic(r, "DynamicID")), out = new ArrayList<>();
			Collections.reverse(l);
			for (Row v : Store.page(l, Math.max(1, r.i("PageIndex")) - 1, r.i("PageSize"))) {
				Row u = Store.byId("users", "UID", v.get("UID"));
				if (u != null)
					out.add(u.pick("UID", "Nickname", "IconPicUrl", "Sex", "Age", "Signature"));
			}
			return ok("获取成功", "LoverNum", l.size(), "LoverList", out);
		});
		// 举报: Action 1 用户照片, 2 商户照片, 4 动态, 5 动态评论; 同一内容每人举报一次
		on("User/ReportPic", r -> {
			Row u = r.user();
			int a = r.i("Action");
			if (a == 4 && Store.byId("dynamics", "ID", r.s("PicID")) == null || a == 5 && Store.byId("dynreviews", "ID", r.s("PicID")) == null)
				throw fail(1, "举报的内容不存在");
			if (Store.first("reports", x -> x.is("UID", u.i("UID")) && x.is("PicID", r.s("PicID")) && x.is("Action", a)) != null)
				throw fail(2, "您已经举报过了");
			Store.add("reports", "ID", Row.of("UID", u.i("UID"), "PicID", r.s("PicID"), "Action", a, "CreateDate", Store.now()));
			return ok("举报成功，我们会尽快处理");
		});
		weibo();
	}

	/** Weibo's time format, as its statuses give created_at. */
	static String weiboTime(long beijingSeconds) {
		SimpleDateFormat f = new SimpleDateFormat("EEE MMM dd HH:mm:ss +0800 yyyy", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(beijingSeconds * 1000));
	}

	static Row weiboUser(Object id) {
		Row w = Store.byId("weibousers", "id", id);
		if (w == null)
			throw fail(20003, "User does not exists!");
		return w.pick("id", "screen_name", "profile_image_url", "avatar_large", "location", "description", "gender", "followers_count",
				"friends_count").set("profile_url", "u/" + w.s("id"), "statuses_count", Store.all("weibostatuses", s -> s.is("uid", id)).size());
	}

	static Row status(Row s) {
		// reposts_count is always 0 in this stub, unlike Weibo, whose statuses report how many
		// times they were reposted.
		return s.pick("id", "text", "thumbnail_pic", "original_pic").set("created_at", weiboTime(s.l("CreateDate")), "comments_count",
				Store.all("weibocomments", c -> c.is("StatusID", s.get("id"))).size(), "reposts_count", 0, "user", weiboUser(s.get("uid")));
	}

	static List<Row> statuses(Req r, Predicate<Row> p) {
		List<Row> l = Store.all("weibostatuses", p), out = new ArrayList<>();
		l.sort((a, b) -> Long.compare(b.l("id"), a.l("id")));
		for (Row s : Store.page(l, Math.max(1, r.i("page")) - 1, r.i("count") > 0 ? r.i("count") : 20))
			out.add(status(s));
		return out;
	}

	/** The Weibo user behind the request's access_token. */
	static Row tokenUser(Req r) {
		Row t = Store.first("weibotokens", x -> x.is("AccessToken", r.s("access_token")));
		if (t == null)
			throw fail(21332, "invalid_access_token");
		return Store.byId("weibousers", "id", t.get("WeiboUID"));
	}

	static void weibo() {
		for (String t : new String[] { "weibostatuses", "weibocomments" })
			for (Row s : Store.t(t))
				s.putIfAbsent("CreateDate", s.l("ModDate"));
		// 商户对应的新浪位置 (POI)
		on("Shop/GetShopSinaPOIID", r -> {
			List<Row> l = new ArrayList<>();
			for (Row p : Store.all("shoppois", p -> p.is("ShopID", r.s("ShopID"))))
				l.add(p.pick("SinaPOIID"));
			return ok("获取成功", "ShopSinaPOIList", l);
		});
		// 新浪 UID 绑定的夜都市用户
		on("User/GetWeiboIDTrunUID", r -> {
			r.user();
			List<Row> l = new ArrayList<>();
			for (Row b : Store.all("weiboaccounts", b -> b.is("WeiboUID", r.s("WeiboUID")) && b.is("AccountType", r.i("AccountType"))))
				l.add(Row.of("UID", b.i("UID")));
			return ok("获取成功", "WeiboAccount", l);
		});
		// 以下是新浪微博开放接口的替身 (api.weibo.com/2/...)
		on("/2/place/poi_timeline.json", r -> Row.of("statuses", statuses(r, s -> s.is("PoiID", r.s("poiid")))));
		on("/2/statuses/user_timeline.json", r -> Row.of("statuses", statuses(r, s -> s.is("uid", r.s("uid")))));
		on("/2/users/show.json", r -> weiboUser(r.s("uid")));
		on("/2/comments/show.json", r -> {
			List<Row> l = Store.all("weibocomments", c -> c.is("StatusID", r.s("id"))), out = new ArrayList<>();
			// Comments built here carry only id, text, created_at and user, while Weibo's comment
			// objects also nest the status they were made on.
			for (Row c : Store.page(l, Math.max(1, r.i("page")) - 1, r.i("count") > 0 ? r.i("count") : 50))
				out.add(c.pick("id", "text").set("created_at", weiboTime(c.l("CreateDate")), "user", weiboUser(c.get("uid"))));
			return Row.of("comments", out);
		});
		on("/2/comments/create.json", r -> {
			Row w = tokenUser(r);
			if (Store.byId("weibostatuses", "id", r.s("id")) == null)
				throw fail(20101, "target weibo does not exist!");
			Row c = Store.add("weibocomments", "id", Row.of("StatusID", r.l("id"), "uid", w.get("id"), "text", r.s("comment"), "CreateDate", Store.now()));
			return c.pick("id", "text").set("created_at", weiboTime(c.l("CreateDate")), "user", weiboUser(w.get("id")));
		});
		// 发微博 (update) 和带图的微博 (upload, pic 是图片的 base64)
		for (String m : new String[] { "update", "upload" })
			on("/2/statuses/" + m + ".json", r -> {
				Row w = tokenUser(r);
				String pic = r.has("pic") ? Store.file(Base64.getMimeDecoder().decode(r.s("pic")), "jpg") : "";
				return status(Store.add("weibostatuses", "id", Row.of("uid", w.get("id"), "text", r.s("status"), "thumbnail_pic", pic,
						"original_pic", pic, "Lat", r.s("lat"), "Lng", r.s("long"), "CreateDate", Store.now())));
			});
	}
}
