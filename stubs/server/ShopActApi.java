// Stand-in for the app's backend: what people do at a shop (check-ins, ratings, corrections, new shops, visitors and contributors, QR gifts, the shop's dynamics).
package server;

import static server.CityLifeServer.fail;
import static server.CityLifeServer.ok;
import static server.CityLifeServer.on;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ShopActApi {
	static final String[] RATES = { "EnvironmentNum", "ServiceNum", "MoodNum" };
	static final String[] ERRS = { "isClosed", "IsNameError", "IsTelErr", "IsShopHoursErr", "IsMapErr", "IsAddressErr", "IsShopSite" };

	/** The shop of that id; an unknown id ends the request with Code 1. */
	static Row shop(Object id) {
		Row s = Store.byId("shops", "ShopID", id);
		if (s == null)
			throw fail(1, "商户不存在");
		return s;
	}

	static Row user(Object uid) {
		Row u = Store.byId("users", "UID", uid);
		return u == null ? UserApi.defaults(Row.of("UID", uid)) : u;
	}

	/** How long ago, as the visitor list shows it ("3分钟前"). */
	static String ago(long t) {
		long d = Math.max(0, Store.now() - t);
		return d < 60 ? "刚刚" : d < 3600 ? d / 60 + "分钟前" : d < 86400 ? d / 3600 + "小时前" : d / 86400 + "天前";
	}

	/** Each user's heat at a shop, highest first: one for every check-in and every dynamic there. */
	static List<Map.Entry<Object, Integer>> contributions(Row s) {
		Map<Object, Integer> n = new LinkedHashMap<>();
		for (String t : new String[] { "checkins", "dynamics" })
			for (Row a : Store.all(t, a -> a.is("ShopID", s.get("ShopID"))))
				n.merge(a.get("UID"), 1, Integer::sum);
		List<Map.Entry<Object, Integer>> l = new ArrayList<>(n.entrySet());
		l.sort(Map.Entry.<Object, Integer> comparingByValue().reversed());
		return l;
	}

	/** A dynamic as the feeds read it: the post, its author and its shop. */
	static Row dyn(Row d) {
		Row u = user(d.get("UID")), s = Store.byId("shops", "ShopID", d.get("ShopID"));
		s = s == null ? Row.of("ShopID", 0, "ZoneID", d.i("ZoneID")) : s;
		return d.pick("ID", "UID", "Msg", "ReviewNUm", "LoverNum", "CreateDate").set("PicList", d.list("PicList"), "Nickname", u.s("Nickname"), "IconPicUrl",
				u.s("IconPicUrl"), "BigPicUrl", u.s("BigPicUrl"), "Sex", u.i("Sex"), "LikeNum", u.i("LikeNum"), "Mood", u.i("Mood"),
				"PopularityNum", u.i("PopularityNum"), "WealthNum", u.i("WealthNum"), "PointsNum", u.i("PointsNum"), "ShopID", s.i("ShopID"),
				"ShopZoneID", s.i("ZoneID"), "ShopName", s.s("ShopName"), "Address", s.s("Address"), "LikeStatus", 0, "SinaCreateTime", "",
				"RepostNum", 0, "ZoneName", "");
	}

	/** The caller's or the caller's device's claim of a QR gift, or null. */
	static Row claim(Row g, int uid, Req r) {
		return Store.first("qrclaims", c -> c.is("GiftID", g.get("ID")) && (uid > 0 && c.is("UID", uid) || r.has("DeviceID") && c.is("DeviceID", r.s("DeviceID"))));
	}

	static void init() {
		// 签到: 每人每店每天一次; 带了位置的要在商户 1000 米内. 成功是 Code 2
		on("User/CheckInShop", r -> {
			Row u = r.user(), s = shop(r.get("ShopID"));
			if (Store.first("checkins", c -> c.is("UID", u.get("UID")) && c.is("ShopID", s.get("ShopID")) && c.l("CreateDate") / 86400 == Store.today()) != null)
				throw fail(1, "今天已经在这里签到过了");
			boolean at = r.d("Lat") != 0 && r.d("Lng") != 0;
			if (at && ShopApi.distance(r.d("Lat"), r.d("Lng"), s.d("lat"), s.d("lng")) > 1000)
				throw fail(3, "距离商户超过1000米，无法签到");
			Store.add("checkins", "ID", Row.of("UID", u.i("UID"), "ShopID", s.i("ShopID"), "Lat", at ? r.d("Lat") : 0, "Lng", at ? r.d("Lng") : 0,
					"CreateDate", Store.now()));
			return Row.of("Code", 2, "ErrorDesc", "签到成功");
		});
		// 评价商户: 每人每店一份 (再评覆盖), 商户的三项分是所有评价的平均
		on("User/ReviewShop", r -> {
			Row u = r.user(), s = shop(r.get("ShopID"));
			for (String k : RATES)
				if (r.i(k) < 1 || r.i(k) > 5)
					throw fail(2, "请为环境、服务、氛围各打1到5星");
			Store.del("shopreviews", v -> v.is("UID", u.get("UID")) && v.is("ShopID", s.get("ShopID")));
			Store.add("shopreviews", null, r.pick(RATES).set("UID", u.i("UID"), "ShopID", s.i("ShopID"), "CreateDate", Store.now()));
			List<Row> all = Store.all("shopreviews", v -> v.is("ShopID", s.get("ShopID")));
			for (String k : RATES)
				s.put(k, (int) Math.round(all.stream().mapToInt(v -> v.i(k)).average().orElse(0)));
			s.put("ModDate", Store.now());
			return ok("评价成功");
		});
		// 纠错: 勾选的错误、留言、地图上标的位置 (移开 10 米以上算位置纠正), 至少要有一项
		on("User/CorrectionShop", r -> {
			Row u = r.user(), s = shop(r.get("ShopId"));
			Row c = r.pick(ERRS).set("UID", u.i("UID"), "ShopID", s.i("ShopID"), "Message", r.s("Message"), "Lat", r.d("Lat"), "Lng", r.d("Lng"),
					"CreateDate", Store.now());
			boolean any = !r.s("Message").isEmpty() || ShopApi.distance(r.d("Lat"), r.d("Lng"), s.d("lat"), s.d("lng")) > 10;
			for (String k : ERRS)
				any |= r.i(k) == 1;
			if (!any)
				throw fail(2, "请选择错误类型、填写说明或在地图上标出正确位置");
			Store.add("corrections", "ID", c);
			return ok("提交成功，感谢您的纠错");
		});
		// 添加商户: 存封面和相册图片, 等待审核; 本城已有同名商户的不收
		on("User/AddShopInfoWithShopPIC", r -> {
			Row u = r.user();
			if (!r.has("ShopName") || !r.has("Address") || !r.has("Pic") || r.d("Lat") == 0 || r.d("Lng") == 0)
				throw fail(2, "请填写商户名称、地址，上传图片并标注位置");
			if (Store.first("shops", s -> s.is("ShopName", r.s("ShopName")) && ShopApi.inCity(s, r.i("ZoneID"))) != null)
				throw fail(3, "该商户已经存在");
			List<Object> pics = new ArrayList<>();
			for (Object p : r.list("PicList"))
				pics.add(Store.file(Base64.getMimeDecoder().decode(String.valueOf(p)), "jpg"));
			Store.add("shopsubmits", "ID", r.pick("ShopName", "Address", "Tel", "ShopHours").set("UID", u.i("UID"), "ZoneID", r.i("ZoneID"), "ShopType",
					r.i("ShopTypeID"), "AvgPrice", r.i("AvgPrice"), "lat", r.d("Lat"), "lng", r.d("Lng"), "Pic", Store.file(r.bytes("Pic"), "jpg"),
					"PicList", pics, "Status", "N", "CreateDate", Store.now()));
			return ok("提交成功，审核通过后就能看到这家商户了");
		});
		// TA来过: 每人最近一次签到, 可按性别筛选, OrderBy 3 按距离, 其余按时间; 页从 1 起, 0/0 为全部
		on("User/GetCheckInUserList", r -> {
			Row s = shop(r.get("ShopID"));
			List<Row> cs = Store.all("checkins", c -> c.is("ShopID", s.get("ShopID")));
			cs.sort(Comparator.comparingLong((Row c) -> -c.l("CreateDate")).thenComparingInt(c -> -c.i("ID")));
			Map<Object, Row> last = new LinkedHashMap<>();
			for (Row c : cs)
				last.putIfAbsent(c.get("UID"), c);
			List<Map.Entry<Object, Integer>> top = contributions(s);
			List<Row> l = new ArrayList<>();
			for (Row c : last.values()) {
				Row u = user(c.get("UID"));
				boolean at = c.d("Lat") != 0;
				if (r.i("Sex") == 0 || u.is("Sex", r.i("Sex")))
					l.add(u.pick("UID", "IconPicUrl", "Sex", "Signature", "PopularityNum", "WealthNum", "Age").set("NickName", u.s("Nickname"),
							"Distance", at ? ShopApi.distance(c.d("Lat"), c.d("Lng"), s.d("lat"), s.d("lng")) : 0, "AddDateDesc", ago(c.l("CreateDate")),
							"Flag", at ? "Y" : "N", "Popular", top.get(0).getKey().equals(c.get("UID")) ? "Y" : "N"));
			}
			if (r.i("OrderBy") == 3)
				l.sort(Comparator.comparingInt((Row x) -> x.i("Distance")));
			return ok("获取成功", "UserList", r.i("PageSize") > 0 ? Store.page(l, r.i("PageIndex") - 1, r.i("PageSize")) : l);
		});
		// 人气贡献榜
		on("Shop/GetContributionList", r -> {
			List<Row> l = new ArrayList<>();
			for (Map.Entry<Object, Integer> e : contributions(shop(r.get("ShopID"))))
				l.add(user(e.getKey()).pick("UID", "Nickname", "IconPicUrl", "Sex", "Age", "PopularityNum").set("contributionNum", e.getValue()));
			return ok("获取成功", "UserList", Store.page(l, 0, r.i("RNum") > 0 ? r.i("RNum") : 20));
		});
		// 商户的二维码礼物, 本人和本机都没领过的可以领 (IfYouCanGet Y)
		on("Shop/ShopQRCodeGifts", r -> {
			int uid = r.uid();
			List<Row> l = new ArrayList<>();
			for (Row g : Store.all("qrgifts", g -> g.is("ShopID", r.get("ShopID"))))
				l.add(g.pick("ID", "GiftName", "GiftUrl", "PopularityNum").set("IfYouCanGet", claim(g, uid, r) == null ? "Y" : "N"));
			return ok("获取成功", "ShopQRCodeGiftsList", Store.page(l, r.i("PageIndex"), r.i("PageSize") > 0 ? r.i("PageSize") : 10));
		});
		// 领取 (SignIn 0, 在商户 1000 米内, 每人每机一次, 加人气) 或到店确认 (SignIn 1, 一次). 成功是 Code 1
		on("Shop/SubmitQRCodeGifts", r -> {
			Row u = r.user(), g = Store.byId("qrgifts", "ID", r.get("ID"));
			if (g == null)
				throw fail(2, "礼物不存在");
			Row c = claim(g, u.i("UID"), r), s = shop(g.get("ShopID"));
			if (r.i("SignIn") == 0) {
				if (c != null)
					throw fail(3, "您已经领取过这份礼物了");
				if (ShopApi.distance(r.d("Lat"), r.d("Lng"), s.d("lat"), s.d("lng")) > 1000)
					throw fail(4, "您不在商户附近，无法领取");
				Store.add("qrclaims", "ID", Row.of("GiftID", g.i("ID"), "ShopID", s.i("ShopID"), "UID", u.i("UID"), "DeviceID", r.s("DeviceID"), "Used", "N",
						"CreateDate", Store.now()));
				u.put("PopularityNum", u.i("PopularityNum") + g.i("PopularityNum"));
				return Row.of("Code", 1, "ErrorDesc", "领取成功，人气+" + g.i("PopularityNum") + "，到店出示确认即可兑换");
			}
			if (c == null || c.is("Used", "Y"))
				throw fail(c == null ? 5 : 6, c == null ? "请先领取这份礼物" : "这份礼物已经兑换过了");
			c.put("Used", "Y");
			return Row.of("Code", 1, "ErrorDesc", "确认成功，请向商户领取" + g.s("GiftName"));
		});
	}
}
