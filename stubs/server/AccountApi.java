// Stand-in for the app's backend: the account (log out, SMS codes, phone binding), Weibo/QQ/Renren binding and own profile
// endpoints: profile, avatar, background, photo album, hobbies, privacy and reports.
package server;

import static server.CityLifeServer.fail;
import static server.CityLifeServer.ok;
import static server.CityLifeServer.on;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Year;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

class AccountApi {
	static final Random RANDOM = new Random();

	/** A new 6-digit SMS code for tel ("Reg" sign-up, "Bind0" bind, "Bind1" unbind); the SMS itself is the server log. */
	static void sendCode(String tel, String kind) {
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		Store.add("codes", null, Row.of("Tel", tel, "Code", code, "Kind", kind, "CreateDate", Store.now()));
		System.err.println("CityLifeServer: 短信 " + tel + " 验证码 " + code);
	}

	/** Whether tel has this code of this kind from the last 30 minutes; use spends it. */
	static boolean code(String tel, String code, String kind, boolean use) {
		Row c = Store.first("codes", x -> x.is("Tel", tel) && x.is("Code", code) && x.is("Kind", kind) && Store.now() - x.l("CreateDate") < 1800);
		if (c != null && use)
			Store.t("codes").remove(c);
		return c != null;
	}

	static void tel(String tel) {
		if (!tel.matches("1\\d{10}"))
			throw fail(1, "手机号码不正确");
	}

	/** The name of code i (1-based) in the seed's catalogue key, "" for 0 or unknown. */
	static String name(String key, int i) {
		Row c = Store.byId("catalogs", "Key", key);
		List<Object> l = c == null ? new ArrayList<>() : c.list("Names");
		return i > 0 && i <= l.size() ? String.valueOf(l.get(i - 1)) : "";
	}

	/** A stored picture and its thumbnail ({Small, Big} paths): an uploaded JPEG, the thumbnail at most side px wide. */
	static String[] pic(byte[] jpg, int side) throws Exception {
		String big = Store.file(jpg, "jpg"), small = big;
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(jpg));
		if (img != null && img.getWidth() > side) {
			int h = Math.max(1, img.getHeight() * side / img.getWidth());
			BufferedImage t = new BufferedImage(side, h, BufferedImage.TYPE_INT_RGB);
			t.createGraphics().drawImage(img, 0, 0, side, h, null);
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			ImageIO.write(t, "jpg", b);
			small = Store.file(b.toByteArray(), "jpg");
		}
		return new String[] { small, big };
	}

	static Row binding(int type, String weiboUid) {
		return Store.first("weiboaccounts", w -> w.is("AccountType", type) && w.is("WeiboUID", weiboUid));
	}

	/** A binding as the app reads it: Sina's WeiboUID is a number. */
	static Row bound(Row w, String... keys) {
		Row o = w.pick(keys);
		if (w.i("AccountType") == 1 && o.containsKey("WeiboUID"))
			o.put("WeiboUID", w.l("WeiboUID"));
		return o;
	}

	static void bind(Row u, Req r) {
		Store.del("weiboaccounts", w -> w.is("UID", u.i("UID")) && w.is("AccountType", r.i("AccountType")));
		Store.add("weiboaccounts", null, Row.of("UID", u.i("UID"), "AccountType", r.i("AccountType"), "WeiboUID", r.s("WeiboUID"), "AccessToken",
				r.s("AccessToken"), "ExpiresIn", r.i("ExpiresIn"), "CreateDate", Store.now()));
	}

	/** An album photo as the app reads it: the photo's ID is also its picture ids. */
	static Row pic(Row p) {
		return p.pick("ID", "SmallPicUrl", "BigPicUrl").set("PicID", p.i("ID"), "SmallPicID", p.i("ID"), "BigPicID", p.i("ID"));
	}

	/** 1 when uid likes the object: LikeType 1 a user, 2 a photo (kept by the likes of the friends area). */
	static int likes(int uid, int type, int id) {
		return Store.first("likes", l -> l.is("UID", uid) && l.is("LikeType", type) && l.is("ObjectID", id)) == null ? 0 : 1;
	}

	static List<Row> pics(int uid) {
		return Store.all("pics", p -> p.is("UID", uid));
	}

	static void init() {
		// 退出: 会话作废, 用户离线; 会话已失效也算退出成功
		on("User/Logout", r -> {
			Row s = r.session();
			if (s != null) {
				Store.t("sessions").remove(s);
				Row u = Store.byId("users", "UID", s.get("UID"));
				if (u != null)
					u.put("Online", "N");
			}
			return ok("退出成功");
		});
		// 手机注册: 发验证码, 校验验证码 (注册时才用掉)
		on("user/RegisterSendCodeID", r -> {
			String tel = r.s("Tel");
			tel(tel);
			if (Store.first("users", x -> x.is("Account", tel) || x.is("Tel", tel)) != null)
				throw fail(2, "该手机号已注册");
			sendCode(tel, "Reg");
			return ok("验证码已发送，请注意查收短信");
		});
		on("user/RegisterCheckCodeID", r -> {
			if (!code(r.s("Tel"), r.s("ValiCode"), "Reg", false))
				throw fail(3, "验证码错误或已过期");
			return ok("验证成功");
		});
		// 绑定手机 ActionType 0, 解绑 1: 解绑的验证码发到已绑定的号码
		on("User/BindTelSendCodeID", r -> {
			Row u = r.user();
			String tel = r.s("Tel");
			tel(tel);
			if (r.i("ActionType") == 1 && !u.is("Tel", tel))
				throw fail(2, "该号码不是您绑定的手机号");
			if (r.i("ActionType") == 0 && Store.first("users", x -> x != u && (x.is("Tel", tel) || x.is("Account", tel))) != null)
				throw fail(2, "该手机号已被其他账号使用");
			sendCode(tel, "Bind" + r.i("ActionType"));
			return ok("验证码已发送，请注意查收短信");
		});
		on("User/BindTel", r -> {
			Row u = r.user();
			if (!code(r.s("Tel"), r.s("ValiCode"), "Bind" + r.i("ActionType"), true))
				throw fail(3, "验证码错误或已过期");
			u.put("Tel", r.i("ActionType") == 1 ? "" : r.s("Tel"));
			return ok(r.i("ActionType") == 1 ? "解绑成功" : "绑定成功");
		});

		// 第三方账号登录: 已绑定的直接登录, 否则 Code 1 去完善信息注册
		on("User/WeiboLogin", r -> {
			Row w = binding(r.i("AccountType"), r.s("WeiboUID"));
			Row u = w == null ? null : Store.byId("users", "UID", w.get("UID"));
			if (u == null)
				throw fail(1, "该账号还没有注册，请完善信息");
			w.set("AccessToken", r.s("AccessToken"), "ExpiresIn", r.i("ExpiresIn"));
			return UserApi.login(u, r, "登录成功");
		});
		// 第三方账号注册: 已绑定的登录并答 Code 1, 新用户建号并绑定答 Code 0; 可同时设邮箱账号和密码
		on("User/WeiboRegister", r -> {
			Row w = binding(r.i("AccountType"), r.s("WeiboUID"));
			Row u = w == null ? null : Store.byId("users", "UID", w.get("UID"));
			if (u != null)
				return UserApi.login(u, r, "登录成功").set("Code", 1);
			String a = r.s("Account");
			if (!a.isEmpty() && Store.first("users", x -> x.is("Account", a) || x.is("Tel", a)) != null)
				throw fail(2, "该账号已被注册");
			u = Store.add("users", "UID", UserApi.defaults(Row.of("Account", a, "Pwd", r.s("Pwd"), "Nickname", r.s("Nickname"), "Sex",
					r.i("Sex") == 2 ? 2 : 1)));
			bind(u, r);
			return UserApi.login(u, r, "注册成功");
		});
		// 绑定 Action 1 / 解除绑定 0
		on("User/WeiboAccountBind", r -> {
			Row u = r.user();
			if (r.i("Action") == 0) {
				Store.del("weiboaccounts", w -> w.is("UID", u.i("UID")) && w.is("AccountType", r.i("AccountType")));
				return ok("已解除绑定");
			}
			Row w = binding(r.i("AccountType"), r.s("WeiboUID"));
			if (w != null && !w.is("UID", u.i("UID")))
				throw fail(2, "该账号已绑定其他用户");
			bind(u, r);
			return ok("绑定成功");
		});
		on("User/GetWeiboAccount", r -> {
			List<Row> l = new ArrayList<>();
			for (Row w : Store.all("weiboaccounts", w -> w.is("UID", r.user().i("UID"))))
				l.add(bound(w, "WeiboUID", "AccessToken", "ExpiresIn", "CreateDate", "AccountType"));
			return ok("获取成功", "WeiboAccount", l);
		});
		on("User/GetOtherWeiboAccount", r -> {
			r.user();
			List<Row> l = new ArrayList<>();
			for (Row w : Store.all("weiboaccounts", w -> w.is("UID", r.i("ToUID"))))
				l.add(bound(w, "AccountType", "WeiboUID"));
			return ok("获取成功", "WeiboAccount", l);
		});

		// 修改资料: 只改送来的项; 带 PwdNew 时先核对原密码
		on("User/ModUserInfo", r -> {
			Row u = r.user();
			if (r.has("PwdNew")) {
				if (!r.is("Pwd", u.s("Pwd")))
					throw fail(2, "原密码错误");
				u.put("Pwd", r.s("PwdNew"));
			}
			if (r.has("Nickname"))
				u.put("Nickname", r.s("Nickname"));
			if (r.containsKey("Signature"))
				u.put("Signature", r.s("Signature"));
			for (String k : new String[] { "Constellation", "Mood", "Sex", "Profession", "Salary", "Marital" })
				if (r.has(k))
					u.put(k, r.i(k));
			if (r.i("ZoneID") > 0)
				u.put("ZoneID", r.i("ZoneID"));
			if (r.i("BirthYear") > 0)
				u.set("BirthYear", r.i("BirthYear"), "Age", Year.now().getValue() - r.i("BirthYear"));
			if (r.containsKey("UserInfoHobby"))
				u.put("Hobbies", r.s("UserInfoHobby"));
			return ok("修改成功", "PerfectDegree", UserApi.perfect(u));
		});
		on("User/GetHobbys", r -> {
			List<Row> l = new ArrayList<>();
			for (Row h : Store.t("hobbies"))
				l.add(h.pick("UserInfoHobbyId", "HobbyName"));
			return ok("获取成功", "UserInfoHobby", l);
		});
		// 头像 (审核直接通过), 个人主页背景, 相册照片: 上传的都是 gzip 里的 Base64 JPEG
		on("User/UpdateIcon", r -> {
			Row u = r.user();
			String[] p = pic(r.bytes("Icon"), 150);
			u.set("IconPicUrl", p[0], "BigPicUrl", p[1], "Status", "Y");
			return ok("头像上传成功", "PicUrl", p[0]);
		});
		on("User/UpLoadUserBackgroundImage", r -> {
			r.user().put("BackgroundImageURL", Store.file(r.bytes("Pic"), "jpg"));
			return ok("背景图上传成功");
		});
		// 旧版相册: 整个列表, 旧的在前 (客户端自己倒序)
		on("USER/GetUserDetail", r -> {
			List<Row> l = new ArrayList<>();
			for (Row p : pics(r.i("UID")))
				l.add(pic(p));
			return ok("获取成功", "PicList", l);
		});
		on("User/DeleteUserPic", r -> {
			Row u = r.user();
			if (Store.del("pics", p -> p.is("ID", r.i("PicID")) && p.is("UID", u.i("UID"))) == 0)
				throw fail(1, "照片不存在或已删除");
			return ok("删除成功");
		});
	}

}
