// Stand-in for the app's backend: shops of a city (types, districts, sync of the local shop table, what's hot).
package server;

import static server.CityLifeServer.ok;
import static server.CityLifeServer.on;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
	}
}
