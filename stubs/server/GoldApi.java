// Stand-in for the app's backend: gold, gifts, the backpack, tasks, the points mall and its orders; the billing stand-ins.
package server;

import static server.CityLifeServer.fail;
import static server.CityLifeServer.ok;
import static server.CityLifeServer.on;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Gold (WealthNum), points (PointsNum) and popularity are kept on the user row. Tables: usergifts
 * (received), backpack (unsent, one row a gift), claims (tasks), bonus (upgrade gold), goldorders
 * (Alipay), orders and ordercodes (points mall). Gift notices go to the messages table as MsgType 4.
 */
public class GoldApi {
	/**
	 * Billing stand-in: the Alipay trade numbers and prepaid card numbers that the payment services
	 * report paid. The Alipay and OFPay stand-ins answer unpaid, so nothing adds to it but a test.
	 */
	public static final Set<String> PAID = new HashSet<>();

	static final String[] GIFT = { "ID", "GiftsID", "GiftsName", "PicUrl", "WealthNum", "PopularityNum", "PointsNum" };
	static final String[] ORDER = { "OrderID", "ReceiveType", "Receiver", "ReceiverAdd", "ReceiverTel", "ReceiverPeriod", "UID", "PayCode",
			"PayStatus", "PrizeID", "Product", "PayDate", "Deadline", "AddDate", "ShipmentsStatus", "ZipCode", "PayStatusDesc", "ShipmentsStatusDesc" };
	static final String MERCHANT_KEY = "citylife-alipay-key";

	static Row gift(Object giftsId) {
		Row g = Store.byId("gifts", "GiftsID", giftsId);
		if (g == null)
			throw fail(2, "礼物不存在");
		return g;
	}

	/** Gives gift g from one user to another: the receiver's popularity and points rise, and a MsgType 4 notice is sent. */
	static Row give(Row from, Object toUid, Row g, String msg) {
		Row to = Store.byId("users", "UID", toUid);
		if (to == null || to == from)
			throw fail(3, to == null ? "对方不存在" : "礼物是用来送给别人的");
		to.set("PopularityNum", to.i("PopularityNum") + g.i("PopularityNum"), "PointsNum", to.i("PointsNum") + g.i("PointsNum"));
		Store.add("usergifts", "ID", Row.of("UID", to.i("UID"), "FromUID", from.i("UID"), "GiftsID", g.i("GiftsID"), "Message", msg,
				"CreateDate", Store.now()));
		String text = "送给你:" + g.s("GiftsName") + " ,人气+" + g.i("PopularityNum") + " 积分+" + g.i("PointsNum");
		DynApi.notify(to.i("UID"), from, 4, "Text", text, "TextPS", msg);
		return ok("赠送成功，对方人气+" + g.i("PopularityNum") + " 积分+" + g.i("PointsNum"));
	}

	/** A task already claimed by this user or device: today for the daily tasks 5 and 7, ever for the others. */
	static boolean claimed(Row u, Req r, int task) {
		String device = r.has("DeviceID") ? r.s("DeviceID") : "";
		boolean daily = task == 5 || task == 7;
		return Store.first("claims", c -> c.is("TaskID", task) && (c.is("UID", u.get("UID")) || !device.isEmpty() && c.is("DeviceID", device))
				&& (!daily || c.l("Day") == Store.today())) != null;
	}

	/** The consecutive-login reward of today: the row for min(ContinuationTimes, 5) days. */
	static Row day(Row u) {
		return Store.first("taskdays", d -> d.is("Days", Math.max(1, Math.min(5, u.i("ContinuationTimes")))));
	}

	static String md5(String s) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
	}

	static String code() {
		return String.valueOf(ThreadLocalRandom.current().nextInt(100000, 1000000));
	}

	static Row order(Row o) {
		Row p = Store.byId("prizes", "ID", o.get("PrizeID"));
		return o.pick(ORDER).set("Product", p.s("Name"), "Amount", o.i("Amount"), "Price", o.i("Price"), "PayStatusDesc",
				o.is("PayStatus", "Y") ? "已支付" : "未支付", "ShipmentsStatusDesc", o.is("ShipmentsStatus", "Y") ? "已发货" : "未发货");
	}

	static void init() {
		// 礼物大厅: ActionType 1 时按 GiftType 分类
		on("User/GetGiftsList", r -> {
			List<Row> l = new ArrayList<>();
			for (Row g : Store.all("gifts", g -> r.i("ActionType") != 1 || g.is("GiftType", r.i("GiftType"))))
				l.add(g.pick(GIFT));
			return ok("获取成功", "GiftsList", l);
		});
		// 买礼物送人: 扣我的金币, 余额不足拒绝
		on("User/BuyGiftsAndSend", r -> {
			Row u = r.user(), g = gift(r.s("GiftsID"));
			if (u.i("WealthNum") < g.i("WealthNum"))
				throw fail(4, "金币不足，请先购买金币");
			Row res = give(u, r.s("ToUID"), g, r.s("Msg"));
			u.put("WealthNum", u.i("WealthNum") - g.i("WealthNum"));
			return res;
		});
		// 从背包送礼: ID 是背包条目 (礼物大厅) 或礼物种类 GiftsID (我的私人礼物), 不扣金币
		on("User/UserSendGiftsByBackpack", r -> {
			Row u = r.user();
			Row b = Store.first("backpack", x -> x.is("UID", u.get("UID")) && x.is("ID", r.s("ID")));
			if (b == null)
				b = Store.first("backpack", x -> x.is("UID", u.get("UID")) && x.is("GiftsID", r.s("ID")));
			if (b == null)
				throw fail(2, "背包里没有这件礼物");
			Row res = give(u, r.s("ToUID"), gift(b.get("GiftsID")), r.s("Msg"));
			Store.t("backpack").remove(b);
			return res;
		});
		// 我的背包 (页码从 1 起)
		on("User/GetUserBackpack", r -> {
			Row u = r.user();
			List<Row> l = new ArrayList<>();
			for (Row b : Store.all("backpack", x -> x.is("UID", u.get("UID"))))
				l.add(gift(b.get("GiftsID")).pick(GIFT).set("ID", b.i("ID")));
			return ok("获取成功", "GiftsList", Store.page(l, r.i("PageIndex") - 1, r.i("PageSize")));
		});
		// 某人收到的礼物, 新的在前: 最近 RNum 件, 或某种礼物 (ID = GiftsID) 分页
		on("User/GetUserGiftsList", r -> {
			List<Row> l = new ArrayList<>();
			for (Row x : Store.all("usergifts", x -> x.is("UID", r.s("UID")) && (!r.has("ID") || x.is("GiftsID", r.s("ID"))))) {
				Row g = gift(x.get("GiftsID")), f = Store.byId("users", "UID", x.get("FromUID"));
				l.add(0, g.pick("GiftsID", "PicUrl", "WealthNum", "GiftsName", "PopularityNum", "PointsNum").set("UserPicUrl", f.s("IconPicUrl"),
						"FromNickName", f.s("Nickname"), "FromUID", f.i("UID"), "CreateTimeStamp", x.l("CreateDate"), "Message", x.s("Message")));
			}
			return ok("获取成功", "GiftsList", r.has("RNum") ? Store.page(l, 0, r.i("RNum")) : Store.page(l, r.i("PageIndex") - 1, r.i("PageSize")));
		});
		// 礼物墙: 收到的礼物按种类合计
		on("User/GetUserGiftsListByClass", r -> {
			Map<Object, Row> m = new LinkedHashMap<>();
			for (Row x : Store.all("usergifts", x -> x.is("UID", r.s("UID")))) {
				Row g = gift(x.get("GiftsID"));
				Row c = m.computeIfAbsent(g.get("GiftsID"), k -> Row.of("GiftsID", g.i("GiftsID"), "Gname", g.s("GiftsName"), "GiftsUrl",
						g.s("PicUrl"), "GiftsCount", 0, "WealthNum", 0, "PopularityNum", 0, "PointsNum", 0));
				for (String k : new String[] { "WealthNum", "PopularityNum", "PointsNum" })
					c.put(k, c.i(k) + g.i(k));
				c.put("GiftsCount", c.i("GiftsCount") + 1);
			}
			return ok("获取成功", "GiftsList", new ArrayList<>(m.values()));
		});
		// 广告条: 礼物大厅 AdType Gift_1; 积分商城 (页码从 1 起)
		on("User/GetSysAd", r -> ok("获取成功", "AdList", ads(r.s("AdType"), r)));
		on("User/MallGetAdList", r -> ok("获取成功", "AdList", ads("Mall", r)));
		// 金币套餐
		on("User/GetIAPProductIDS", r -> {
			List<Row> l = new ArrayList<>();
			for (Row p : Store.all("goldpacks", p -> p.is("Type", r.i("Type")) && p.i("CloseState") == 0))
				l.add(p.pick("ID", "PID", "Pname", "PicUrl", "PicID", "Price", "WealthNum", "CloseState", "OrderIndex", "CreateDate", "EntityState",
						"EntityKey", "Remark"));
			return ok("获取成功", "PIDList", l);
		});
		// 支付宝下单: 记下待付订单, 用商户密钥签名
		on("User/AliSignRecepit", r -> {
			Row u = r.user(), p = Store.first("goldpacks", x -> x.is("PID", r.s("PID")));
			if (p == null)
				throw fail(2, "金币套餐不存在");
			String no = String.format("%d%06d", Store.now(), Store.t("goldorders").size() + 1);
			String content = "partner=\"ALIPAY_PARTNER_ID\"&seller=\"ALIPAY_PARTNER_ID\"&out_trade_no=\"" + no + "\"&subject=\"" + p.s("Pname")
					+ "\"&body=\"" + p.i("WealthNum") + "金\"&total_fee=\"" + p.i("Price") + "\"&notify_url=\"http%3a%2f%2fpay.example%2fAPI%2fUser%2fAliNotify\"";
			String signed = content + "&sign_type=\"MD5\"&sign=\"" + md5(content + MERCHANT_KEY) + "\"";
			Store.add("goldorders", null, Row.of("TradeNo", no, "UID", u.i("UID"), "PID", p.s("PID"), "WealthNum", p.i("WealthNum"), "Recepit",
					signed, "Credited", "N", "CreateDate", Store.now()));
			return ok("下单成功", "Recepit", signed);
		});
		// 支付宝结果: 要带着本服务签过名的订单 (否则 4 = 验签失败); 支付宝确认付款后加一次金币
		on("User/AliCheckRecepit", r -> {
			Row u = r.user(), res = r.has("Recepit") ? (Row) Json.parse(r.s("Recepit")) : new Row();
			Row o = Store.first("goldorders", x -> x.is("UID", u.get("UID")) && res.s("result").contains(x.s("Recepit")));
			if (o == null)
				throw fail(4, "签名验证失败");
			if (!PAID.contains(o.s("TradeNo")))
				throw fail(5, "支付宝未确认付款，金币未到账");
			if (o.is("Credited", "Y"))
				throw fail(6, "该订单的金币已到账");
			o.put("Credited", "Y");
			u.put("WealthNum", u.i("WealthNum") + o.i("WealthNum"));
			return ok("购买成功，金币+" + o.i("WealthNum"));
		});
		// 支付方式: 000001 为免费获取金币, 其余为充值卡
		on("User/CardTypeList", r -> {
			List<Row> l = new ArrayList<>();
			for (Row t : Store.t("cardtypes"))
				l.add(t.pick("Name", "Type"));
			return ok("获取成功", "CardTypeList", l);
		});
		on("User/CardList", r -> {
			List<Row> l = new ArrayList<>();
			for (Row c : Store.all("cards", c -> c.is("CardType", r.s("CardType"))))
				l.add(c.pick("Amount", "WealthNum", "ExtraWealthNum", "Cardcode"));
			return ok("获取成功", "CardList", l);
		});
		// 充值卡支付: 网关确认付款 (2000) 才加金币, 一张卡只用一次
		on("User/PayByOfpay", r -> {
			Row u = r.user(), c = Store.first("cards", x -> x.is("Cardcode", r.s("Cardcode")) && x.is("Amount", r.i("Amount")));
			if (c == null)
				throw fail(2, "请选择充值卡面额");
			if (!r.has("Cardno") || !r.has("Cardpass"))
				throw fail(3, "请输入卡号和密码");
			if (!PAID.remove(r.s("Cardno")))
				throw fail(4, "充值卡支付未成功，金币未到账");
			int n = c.i("WealthNum") + c.i("ExtraWealthNum");
			u.put("WealthNum", u.i("WealthNum") + n);
			return Row.of("Code", 2000, "ErrorDesc", "充值成功，金币+" + n);
		});
		// 升级送金币: 每台设备 (和每个用户) 一次; Action 2 询问 (1 = 可以领), Action 1 领取
		on("User/GetWealthForUserDeviceID", r -> {
			Row u = r.user();
			if (!r.has("DeviceID") || Store.first("bonus", b -> b.is("DeviceID", r.s("DeviceID")) || b.is("UID", u.get("UID"))) != null)
				throw fail(2, "该设备已领取过升级奖励");
			if (r.i("Action") == 2)
				return Row.of("Code", 1, "ErrorDesc", "可以领取");
			Store.add("bonus", null, Row.of("DeviceID", r.s("DeviceID"), "UID", u.i("UID"), "CreateDate", Store.now()));
			u.put("WealthNum", u.i("WealthNum") + 200);
			return ok("领取成功，金币+200");
		});
		// 任务大厅: IfYouCanGet Y = 今天 (每日任务) 或从未 (其余) 领过
		on("User/GetTask", r -> {
			Row u = r.user();
			List<Row> tasks = new ArrayList<>(), days = new ArrayList<>();
			for (Row t : Store.t("tasks")) {
				Row g = t.i("TaskAwardGift") > 0 ? gift(t.get("TaskAwardGift")) : new Row();
				tasks.add(t.pick("TaskId", "TaskName", "TaskDetail", "TaskAwardPopularity", "TaskAwardGold", "TaskAwardGift", "ButtonText").set(
						"TaskAwardGiftUrl", g.s("PicUrl"), "GiftName", g.s("GiftsName"), "IfYouCanGet", claimed(u, r, t.i("TaskId")) ? "N" : "Y"));
			}
			for (Row d : Store.t("taskdays"))
				days.add(d.pick("Id", "Days", "TaskID", "Golds", "Popularitys", "Gifts").set("GiftUrl", gift(d.get("Gifts")).s("PicUrl"), "GiftName",
						gift(d.get("Gifts")).s("GiftsName")));
			return ok("获取成功", "Tasks", tasks, "TaskEveryDays", days);
		});
		// 领任务奖励: 5 连续登录, 6 资料完整, 7 今天在商户签到, 9 绑定手机
		on("User/SubmitTask", r -> {
			Row u = r.user(), t = Store.byId("tasks", "TaskId", r.s("TaskID"));
			if (t == null)
				throw fail(1, "任务不存在");
			int id = t.i("TaskId");
			if (claimed(u, r, id))
				throw fail(2, "已经领取过了");
			if (id == 6 && (UserApi.perfect(u) < 1 || !u.is("Status", "Y")) || id == 9 && !u.has("Tel")
					|| id == 7 && Store.first("checkins", c -> c.is("UID", u.get("UID")) && c.l("CreateDate") / 86400 == Store.today()) == null)
				throw fail(3, id == 6 ? "请完善个人资料再来领取" : id == 9 ? "请先绑定手机" : "今天还没有在商户签到");
			Row a = id == 5 ? day(u) : t;
			u.set("WealthNum", u.i("WealthNum") + a.i(id == 5 ? "Golds" : "TaskAwardGold"), "PopularityNum",
					u.i("PopularityNum") + a.i(id == 5 ? "Popularitys" : "TaskAwardPopularity"));
			if (a.i(id == 5 ? "Gifts" : "TaskAwardGift") > 0)
				Store.add("backpack", "ID", Row.of("UID", u.i("UID"), "GiftsID", a.i(id == 5 ? "Gifts" : "TaskAwardGift"), "CreateDate", Store.now()));
			Store.add("claims", null, Row.of("UID", u.i("UID"), "DeviceID", r.has("DeviceID") ? r.s("DeviceID") : "", "TaskID", id, "Day", Store.today()));
			return ok("领取成功");
		});
		// 积分商城商品 (页码从 1 起) 和商品相册
		on("User/MallGetPrizeList", r -> {
			List<Row> l = new ArrayList<>();
			for (Row p : Store.page(Store.t("prizes"), r.i("PageIndex") - 1, r.i("PageSize")))
				l.add(p.pick("ID", "Name", "PicUrl", "NeedPoints", "Type", "Identifier", "BeginTime", "EndTime", "Note", "Amount", "Balance"));
			return ok("获取成功", "PrizeList", l);
		});
		on("User/MallGetPrizePicList", r -> {
			Row p = Store.byId("prizes", "ID", r.s("ID"));
			List<Row> l = new ArrayList<>();
			for (Object u : p == null ? List.of() : p.list("Pics"))
				l.add(Row.of("PicUrl", u));
			return ok("获取成功", "PicList", l);
		});
		// 下单: 要绑定手机, 在兑换期内, 有货, 积分够; 验证码发到绑定的手机
		on("User/MallPlaceOrder", r -> {
			Row u = r.user(), p = Store.byId("prizes", "ID", r.s("ID"));
			int n = Math.max(1, r.i("Amount"));
			if (p == null || Store.now() < p.l("BeginTime") || Store.now() > p.l("EndTime"))
				throw fail(2, "商品不在兑换期内");
			if (!u.has("Tel"))
				throw fail(3, "请先绑定手机");
			if (p.i("Balance") < n)
				throw fail(4, "商品已兑换完了");
			if (u.i("PointsNum") < p.i("NeedPoints") * n)
				throw fail(5, "积分不足");
			Row o = Store.add("orders", null, Row.of("OrderID", String.valueOf(100000 + Store.t("orders").size() + 1), "ReceiveType",
					r.i("ReceiveType"), "Receiver", r.s("Receiver"), "ReceiverAdd", r.s("Address"), "ReceiverTel", u.s("Tel"), "ReceiverPeriod",
					r.s("ReceiverPeriod"), "ZipCode", r.s("ZipCode"), "UID", u.i("UID"), "PayCode", "", "PayStatus", "N", "PrizeID", p.s("ID"), "Amount",
					n, "Price", p.i("NeedPoints") * n, "PayDate", "", "Deadline", String.valueOf(Store.now() + 1800), "AddDate",
					String.valueOf(Store.now()), "ShipmentsStatus", "N"));
			Store.add("ordercodes", null, Row.of("OrderID", o.s("OrderID"), "Tel", u.s("Tel"), "Code", code(), "CreateDate", Store.now()));
			return ok("下单成功，验证码已发送到您的手机", "UserOrder", order(o));
		});
		// 重发订单验证码
		on("User/SendOrderCodeID", r -> {
			Row u = r.user(), o = Store.first("orders", x -> x.is("OrderID", r.s("OrderId")) && x.is("UID", u.get("UID")));
			if (o == null || o.is("PayStatus", "Y"))
				throw fail(2, "订单不存在或已支付");
			Store.add("ordercodes", null, Row.of("OrderID", o.s("OrderID"), "Tel", u.s("Tel"), "Code", code(), "CreateDate", Store.now()));
			return ok("验证码已发送");
		});
		// 积分支付: 30 分钟内的验证码, 扣积分和库存
		on("User/MallPay", r -> {
			Row u = r.user(), o = Store.first("orders", x -> x.is("OrderID", r.s("OrderId")) && x.is("UID", u.get("UID")));
			if (o == null || o.is("PayStatus", "Y"))
				throw fail(2, "订单不存在或已支付");
			if (Store.first("ordercodes", c -> c.is("OrderID", o.get("OrderID")) && c.is("Code", r.s("ValiCode"))
					&& Store.now() - c.l("CreateDate") < 1800) == null)
				throw fail(3, "验证码错误或已过期");
			Row p = Store.byId("prizes", "ID", o.get("PrizeID"));
			if (u.i("PointsNum") < o.i("Price") || p.i("Balance") < o.i("Amount"))
				throw fail(4, u.i("PointsNum") < o.i("Price") ? "积分不足" : "商品已兑换完了");
			u.put("PointsNum", u.i("PointsNum") - o.i("Price"));
			p.put("Balance", p.i("Balance") - o.i("Amount"));
			o.set("PayStatus", "Y", "PayDate", String.valueOf(Store.now()), "PayCode", code());
			return ok("支付成功");
		});
		// 我的订单, 新的在前 (页码从 0 起)
		on("User/MallGetOrderList", r -> {
			Row u = r.user();
			List<Row> l = new ArrayList<>();
			for (Row o : Store.all("orders", x -> x.is("UID", u.get("UID"))))
				l.add(0, order(o));
			return ok("获取成功", "UserOrderList", Store.page(l, r.i("PageIndex"), r.i("PageSize")));
		});
	}

	static List<Row> ads(String slot, Row r) {
		List<Row> l = new ArrayList<>();
		for (Row a : Store.all("ads", a -> a.is("Slot", slot)))
			l.add(a.pick("ID", "Title", "PicUrl", "Url", "Note"));
		return Store.page(l, r.i("PageIndex") - 1, r.i("PageSize"));
	}
}
