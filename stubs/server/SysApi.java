// Stand-in for the app's backend: system config, the city's start picture and home menu.
package server;

import static server.CityLifeServer.fail;
import static server.CityLifeServer.ok;
import static server.CityLifeServer.on;

import java.util.ArrayList;
import java.util.List;

class SysApi {

	static void init() {
		// 静态配置文件: 不带 Code 的数组, 客户端按位置读 distance, irregularities, photomax
		on("config/GetSysConfig.txt", r -> {
			List<Row> l = new ArrayList<>();
			for (Row c : Store.t("config"))
				l.add(c.pick("ConfigName", "ConfigValue"));
			return l;
		});
		// 城市启动图: 按请求的屏幕尺寸生成
		on("User/GetStartPic", r -> {
			Row p = Store.first("startpics", s -> s.is("ZoneID", r.i("ZoneID")));
			if (p == null)
				throw fail(1, "该城市暂无启动图");
			int w = r.i("PicWidth") > 0 ? Math.min(r.i("PicWidth"), 2048) : 480;
			int h = r.i("PicHeight") > 0 ? Math.min(r.i("PicHeight"), 2048) : 800;
			String img = Store.png(Integer.parseInt(p.s("Color").substring(1), 16), w, h);
			return ok("获取成功", "starpic", Row.of("imgurl", img, "sDate", p.l("BeginTime"), "eDate", p.l("EndTime")));
		});
		// 首页菜单: ZoneID 0 的条目属于所有城市, 只给 ModDate 之后改过的
		on("User/GetSysMenu", r -> {
			List<Row> l = new ArrayList<>();
			long latest = 0;
			for (Row m : Store.t("menu"))
				if ((m.i("ZoneID") == 0 || m.is("ZoneID", r.i("ZoneID"))) && m.l("ModDate") > r.l("ModDate")) {
					l.add(m.pick("ItemID", "ItemTitle", "ItemInfo", "IconUrl", "Url", "State"));
					latest = Math.max(latest, m.l("ModDate"));
				}
			return ok("获取成功", "MenuList", l, "LatestUpdateTime", latest);
		});
	}
}
