// Stand-in for the app's backend: shops of a city (types, districts, lists, nearby, details, photos, favourites, sync of the local shop table, what's hot).
package server;

import static server.CityLifeServer.fail;
import static server.CityLifeServer.ok;
import static server.CityLifeServer.on;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ShopApi {
	/** The full shop as the app's local shop table takes it (lat/lng lower-case). */
	static final String[] SFULL = { "ShopID", "ShopType", "SmallPicUrl", "HotNum", "ShopName", "Address", "StarNum", "AvgPrice",
			"IsRecommended", "Tel", "ManagerTel", "ZoneID", "ShopTypeIDList", "ShopTagIDList", "GroupIDList", "ShopHours", "Keyword",
			"ShopDesc", "lat", "lng", "RecommendedLevel", "EnvironmentNum", "ServiceNum", "MoodNum" };

	/** Fills the keys a shop row may leave out. ZoneID is the district; ids in the lists are comma-wrapped (",937,"). */
	static Row norm(Row s) {
		s.putIfAbsent("ShopTypeIDList", "," + s.i("ShopType") + ",");
		s.putIfAbsent("IsRecommended", s.i("RecommendedLevel") > 0);
		for (String k : new String[] { "SmallPicUrl", "BigPicUrl", "Tel", "ManagerTel", "ShopTagIDList", "GroupIDList", "ShopHours", "Keyword", "ShopDesc" })
			s.putIfAbsent(k, "");
		for (String k : new String[] { "HotNum", "StarNum", "AvgPrice", "RecommendedLevel", "EnvironmentNum", "ServiceNum", "MoodNum" })
			s.putIfAbsent(k, 0);
		s.put("ZoneID", s.s("ZoneID"));
		return s;
	}

	/** A shop (or a deleted-shop row) lies in the city of zone: district codes share the city's first four digits. */
	static boolean inCity(Row s, int zone) {
		return s.i("ZoneID") / 100 == zone / 100;
	}

	/** Metres between two points. */
	static int distance(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return (int) Math.round(12742000 * Math.asin(Math.sqrt(a)));
	}

	/** The brief shop of the lists (ShopInfo SBRIEF, plus ShopType and HotNum). */
	static final String[] SBRIEF = { "ShopID", "ZoneID", "SmallPicUrl", "Keyword", "ShopName", "Address", "AvgPrice", "StarNum", "lat", "lng",
			"RecommendedLevel", "ShopTagIDList", "ShopTypeIDList", "ShopType", "HotNum" };

	/** Whether the comma-wrapped id list (",93701,") holds id. */
	static boolean holds(Row s, String list, int id) {
		return s.s(list).contains("," + id + ",");
	}

	/** Recommended first, then stars, then price: the app's default shop order; ShopID keeps pages stable. */
	static final Comparator<Row> BY_DEFAULT = Comparator.comparingInt((Row s) -> -s.i("RecommendedLevel")).thenComparingInt(s -> -s.i("StarNum"))
			.thenComparingInt(s -> -s.i("AvgPrice")).thenComparingInt(s -> s.i("ShopID"));

	/** Page PageIndex (from 0) of PageSize rows, each as {ShopInfo: the picked keys}. */
	static Row list(Req r, List<Row> l, String... keys) {
		List<Row> out = new ArrayList<>();
		for (Row s : Store.page(l, r.i("PageIndex"), r.i("PageSize") > 0 ? r.i("PageSize") : 20))
			out.add(Row.of("ShopInfo", s.pick(keys)));
		return ok("获取成功", "ShopList", out);
	}

	/** The shop's activities running now (the booking link of the shop page). */
	static List<Row> acts(Object shopId) {
		long now = Store.now();
		return Store.all("shopacts", a -> a.is("ShopID", shopId) && a.l("BeginTime") <= now && now < a.l("EndTime"));
	}

	static Row shop(Req r) {
		Row s = Store.byId("shops", "ShopID", r.i("ShopID"));
		if (s == null)
			throw fail(1, "商户不存在");
		return s;
	}

	static void init() {
		for (Row s : Store.t("shops"))
			norm(s);
		// 商户类别, 城市的区和商圈, 首页广告条
		on("Shop/GetShopTypeList", r -> {
			List<Row> types = new ArrayList<>(), zones = new ArrayList<>(), ads = new ArrayList<>();
			for (Row t : Store.t("shoptypes"))
				types.add(t.pick("CodeID", "CodeName", "IconUrl", "ChildList"));
			for (Row z : Store.all("zones", z -> z.is("City", r.i("ZoneID"))))
				zones.add(z.pick("CodeID", "CodeName", "ChildList"));
			List<Row> banner = Store.all("ads", a -> a.is("Slot", "ShopHome"));
			for (Row a : banner)
				ads.add(Row.of("ADUrl", a.s("Url"), "Icon", a.i("Icon"), "IconUrl", a.s("PicUrl"), "sortid", a.i("ID"), "title", a.s("Title")));
			Row top = banner.isEmpty() ? new Row() : banner.get(0);
			return ok("获取成功", "ShopTypeList", types, "ZoneList", zones, "Icon", top.i("Icon"), "IconUrl", top.s("PicUrl"),
					"ADUrl", top.s("Url"), "Time", top.i("Time") > 0 ? top.i("Time") : 5, "AddList", ads);
		});
		// 今夜热点: 近 7 天签到和动态最多的商户, 带这些用户的头像
		on("Shop/GetShopDynamic", r -> {
			long since = Store.now() - 7 * 86400L;
			List<Row> l = new ArrayList<>();
			for (Row s : Store.all("shops", s -> inCity(s, r.i("ZoneID")))) {
				List<Row> acts = Store.all("checkins", c -> c.is("ShopID", s.get("ShopID")) && c.l("CreateDate") > since);
				acts.addAll(Store.all("dynamics", d -> d.is("ShopID", s.get("ShopID")) && d.l("CreateDate") > since));
				acts.sort(Comparator.comparingLong((Row a) -> a.l("CreateDate")).reversed());
				Map<Object, Row> users = new LinkedHashMap<>();
				for (Row a : acts) {
					Row u = Store.byId("users", "UID", a.get("UID"));
					if (u != null && users.size() < 6)
						users.putIfAbsent(u.get("UID"), Row.of("UID", u.i("UID"), "SmallPicUrl", u.s("IconPicUrl"), "BigPicUrl", u.s("BigPicUrl")));
				}
				l.add(s.pick("ShopID", "HotNum", "ShopName", "ShopType", "RecommendedLevel", "Address", "StarNum", "AvgPrice").set(
						"Distance", distance(r.d("Lat"), r.d("Lng"), s.d("lat"), s.d("lng")), "PopularityNum", s.i("HotNum") + acts.size(),
						"Lat", s.d("lat"), "Lng", s.d("lng"), "UserList", new ArrayList<>(users.values())));
			}
			l.sort(Comparator.comparingInt((Row a) -> -a.i("PopularityNum")).thenComparingInt(a -> a.i("Distance")));
			return ok("获取成功", "ShopList", r.i("RNum") > 0 ? Store.page(l, 0, r.i("RNum")) : l);
		});
		// 商户是否有二维码礼物: 每个 id 都要回答
		on("Shop/ShopHaveQRCodeGifts", r -> {
			List<Row> l = new ArrayList<>();
			for (String id : r.s("ObjectID").split(","))
				if (id.trim().matches("\\d+"))
					l.add(Row.of("ShopID", Integer.valueOf(id.trim()), "IsHave", Store.first("qrgifts", g -> g.is("ShopID", id.trim())) == null ? "N" : "Y"));
			return ok("获取成功", "ObjectList", l);
		});
		// 本地商户表同步: ModDate 之后新增或改过的商户
		on("Shop/GetNewShopList", r -> {
			List<Row> l = Store.all("shops", s -> inCity(s, r.i("ZoneID")) && s.l("ModDate") > r.l("ModDate"));
			l.sort(Comparator.comparingLong((Row s) -> s.l("ModDate")).thenComparingInt(s -> s.i("ShopID")));
			int n = r.i("RNum") > 0 ? r.i("RNum") : 1000;
			// 截断时给最后一条的 ModDate; 与下一条同一秒则减 1, 下次重发这一秒的商户而不漏掉
			long mod = l.size() <= n ? Store.now() - 1 : l.get(n - 1).l("ModDate") - (l.get(n).l("ModDate") == l.get(n - 1).l("ModDate") ? 1 : 0);
			List<Row> out = new ArrayList<>();
			for (Row s : Store.page(l, 0, n))
				out.add(Row.of("ShopInfo", s.pick(SFULL)));
			return ok("获取成功", "ShopList", out, "ModDate", mod);
		});
		// 本地商户表同步: ModDate 之后删除的商户 ("0" 表示没有, 空串会让客户端崩溃)
		on("Shop/GetDelShopIDList", r -> {
			StringBuilder ids = new StringBuilder();
			List<Row> l = Store.all("shopdels", d -> inCity(d, r.i("ZoneID")) && d.l("ModDate") > r.l("ModDate"));
			for (Row d : Store.page(l, 0, r.i("RNum") > 0 ? r.i("RNum") : 3000))
				ids.append(ids.length() == 0 ? "" : ",").append(d.i("ShopID"));
			return ok("获取成功", "ShopIDList", ids.length() == 0 ? "0" : ids.toString(), "ModDate", Store.now() - 1);
		});
		// 分类商户列表: ZoneID 可以是 0(全部)、城市、区或商圈; 类别、子类、关键字过滤; Content 排序
		on("Shop/GetShopListByType", r -> {
			int z = r.i("ZoneID"), type = r.i("ShopTypeID"), tag = r.i("ShopTagID"), group = r.i("GroupID");
			String key = r.s("KeyWord").trim().toLowerCase();
			List<Row> l = Store.all("shops", s -> (z == 0 || (z % 100 == 0 ? inCity(s, z) : s.is("ZoneID", z) || holds(s, "GroupIDList", z)))
					&& (type == 0 || holds(s, "ShopTypeIDList", type)) && (tag == 0 || holds(s, "ShopTagIDList", tag))
					&& (group == 0 || holds(s, "GroupIDList", group)) && (key.isEmpty() || (s.s("ShopName") + " " + s.s("Keyword")).toLowerCase().contains(key)));
			l.sort(r.is("Content", "AvgPrice") ? Comparator.comparingInt((Row s) -> -s.i("AvgPrice")).thenComparing(BY_DEFAULT)
					: r.is("Content", "HotNum") ? Comparator.comparingInt((Row s) -> -s.i("HotNum")).thenComparingInt(s -> -s.i("StarNum")).thenComparing(BY_DEFAULT)
							: BY_DEFAULT);
			return list(r, l, SBRIEF);
		});
		// 首页专题: Action 3 可订台(有进行中的商户活动), 4 有二维码礼物, 5 本地特色
		on("Shop/GetShopListByItem", r -> {
			int a = r.i("Action");
			List<Row> l = Store.all("shops", s -> inCity(s, r.i("ZoneID")) && (a == 3 ? !acts(s.get("ShopID")).isEmpty()
					: a == 4 ? Store.first("qrgifts", g -> g.is("ShopID", s.get("ShopID"))) != null
							: a != 5 || Store.first("specials", x -> x.is("ShopID", s.get("ShopID"))) != null));
			l.sort(Comparator.comparingInt((Row s) -> -s.i("HotNum")).thenComparing(BY_DEFAULT));
			return list(r, l, SBRIEF);
		});
		// 附近商户: 按与请求 Lat/Lng 的距离由近到远, 可按类别过滤
		on("Shop/GetNearbyShopListNew", r -> {
			int type = r.i("ShopTypeID");
			List<Row> l = new ArrayList<>();
			for (Row s : Store.all("shops", s -> type == 0 || holds(s, "ShopTypeIDList", type)))
				l.add(s.pick(SBRIEF).set("Distance", distance(r.d("Lat"), r.d("Lng"), s.d("lat"), s.d("lng"))));
			l.sort(Comparator.comparingInt((Row s) -> s.i("Distance")).thenComparingInt(s -> s.i("ShopID")));
			return list(r, l, "ShopID", "Distance", "SmallPicUrl", "Keyword", "ShopName", "Address", "AvgPrice", "StarNum", "RecommendedLevel", "ShopType");
		});
		// 猜你喜欢: 与我关注、签到过的商户同类的先推, 再按推荐和热度; 已关注的不再推荐
		on("Shop/MaybeLikeShopList", r -> {
			int uid = r.uid();
			Set<Object> mine = new HashSet<>(), types = new HashSet<>();
			for (Row f : Store.all("favorites", f -> f.is("UID", uid)))
				mine.add(f.i("ShopID"));
			for (Row c : Store.all("checkins", c -> c.is("UID", uid)))
				mine.add(c.i("ShopID"));
			for (Object id : mine) {
				Row s = Store.byId("shops", "ShopID", id);
				if (s != null)
					types.add(s.i("ShopType"));
			}
			List<Row> l = Store.all("shops", s -> inCity(s, r.i("ZoneID")) && Store.first("favorites", f -> f.is("UID", uid) && f.is("ShopID", s.get("ShopID"))) == null);
			l.sort(Comparator.comparingInt((Row s) -> types.contains(s.i("ShopType")) ? 0 : 1).thenComparingInt(s -> -s.i("RecommendedLevel"))
					.thenComparingInt(s -> -s.i("HotNum")).thenComparingInt(s -> s.i("ShopID")));
			return list(r, l, SBRIEF);
		});
		// 按 id 取商户全部信息 ("12" 或 "1,2,3")
		on("Shop/GetShopList", r -> {
			List<Row> l = new ArrayList<>();
			for (String id : r.s("ShopIDList").split(",")) {
				Row s = Store.byId("shops", "ShopID", id.trim());
				if (s != null)
					l.add(Row.of("ShopInfo", s.pick(SFULL).set("BigPicUrl", s.s("BigPicUrl"))));
			}
			return ok("获取成功", "ShopList", l);
		});
		// 商户相册: 官方照片(UID 0)和用户存到商户的照片; 商户页(Action 1)只取前 5 张
		on("Shop/GetShopPicList", r -> {
			int n = r.i("Action") == 1 ? 5 : 1000;
			List<Row> own = new ArrayList<>(), users = new ArrayList<>();
			for (Row p : Store.all("shoppics", p -> p.is("ShopID", r.i("ShopID"))))
				(p.i("UID") == 0 ? own : users).add(p.pick("SmallPicUrl", "BigPicUrl").set("BigPicID", p.i("ID"), "SmallPicID", p.i("ID")));
			return ok("获取成功", "PicList", Store.page(own, 0, n), "UserPicList", Store.page(users, 0, n));
		});
		// 商户进行中的活动 (商户页的订台链接)
		on("Shop/ShopActivity", r -> {
			List<Row> l = new ArrayList<>();
			for (Row a : acts(r.i("ShopID")))
				l.add(a.pick("Title", "Url"));
			return ok("获取成功", "ShopActivityList", l);
		});
		// 关注(Action 1)或取消关注(0)商户
		on("User/FavoritesShop", r -> {
			Row u = r.user(), s = shop(r);
			Store.del("favorites", f -> f.is("UID", u.get("UID")) && f.is("ShopID", s.get("ShopID")));
			if (r.i("Action") == 1)
				Store.add("favorites", null, Row.of("UID", u.i("UID"), "ShopID", s.i("ShopID"), "CreateDate", Store.now()));
			return ok(r.i("Action") == 1 ? "关注成功" : "已取消关注");
		});
		// 是否关注: Code 0 已关注, 1 未关注
		on("User/IsFavoritesShop", r -> {
			Row u = r.user();
			if (Store.first("favorites", f -> f.is("UID", u.get("UID")) && f.is("ShopID", r.i("ShopID"))) == null)
				throw fail(1, "未关注");
			return ok("已关注");
		});
		// 我关注的商户, 最近关注的在前
		on("User/GetFavoritesShopList", r -> {
			Row u = r.user();
			List<Row> l = new ArrayList<>();
			for (Row f : Store.all("favorites", f -> f.is("UID", u.get("UID")))) {
				Row s = Store.byId("shops", "ShopID", f.get("ShopID"));
				if (s != null)
					l.add(0, Row.of("ShopID", s.i("ShopID"), "PicUrl", s.s("SmallPicUrl"), "ShopName", s.s("ShopName")));
			}
			return ok("获取成功", "ShopList", l);
		});
	}
}
