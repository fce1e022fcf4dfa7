// Stand-in for the app's backend: accounts and sessions (sign up, sign in).
package server;

import static server.CityLifeServer.fail;
import static server.CityLifeServer.ok;
import static server.CityLifeServer.on;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

class UserApi {
	/** UserInfo as Login/Register answer it (plus SessionID and PerfectDegree). */
	static final String[] UINFO = { "UID", "Account", "Nickname", "IconPicUrl", "Constellation", "Age", "Mood", "Sex", "PointsNum",
			"LoginTimes", "ContinuationTimes", "Status", "Tel", "Profession", "Salary", "Marital" };

	/** Every key of a user row, with its starting value. Hobbies = "1,3" (hobby ids, from 1); Status "Y" = avatar approved; Online Y/N/H(idden). */
	static Row defaults(Row u) {
		Object[] d = { "Account", "", "Pwd", "", "Tel", "", "Nickname", "", "Sex", 1, "BirthYear", 0, "Age", 0, "Constellation", 0,
				"Mood", 0, "Signature", "", "ZoneID", 350200, "Profession", 0, "Salary", 0, "Marital", 0, "Hobbies", "", "IconPicUrl", "",
				"BigPicUrl", "", "Status", "N", "BackgroundImageURL", "", "PopularityNum", 0, "WealthNum", 0, "PointsNum", 0,
				"LoginTimes", 0, "ContinuationTimes", 0, "LastDay", 0, "Online", "N", "RecommendedLevel", 0, "DeviceID", "",
				"CreateDate", Store.now() };
		for (int i = 0; i < d.length; i += 2)
			u.putIfAbsent((String) d[i], d[i + 1]);
		return u;
	}

	/** Share of the profile filled in, 0..1 (1 = complete: approved avatar and every field). */
	static double perfect(Row u) {
		int n = u.has("IconPicUrl") && u.is("Status", "Y") ? 1 : 0;
		for (String k : new String[] { "Nickname", "Signature", "Hobbies" })
			n += u.has(k) ? 1 : 0;
		for (String k : new String[] { "BirthYear", "Constellation", "Mood", "Profession", "Salary", "Marital" })
			n += u.i(k) > 0 ? 1 : 0;
		return n / 10.0;
	}

	static List<Row> hobbies(Row u) {
		List<Row> l = new ArrayList<>();
		for (String id : u.s("Hobbies").split(",")) {
			Row h = Store.byId("hobbies", "UserInfoHobbyId", id.trim());
			if (h != null)
				l.add(h.pick("UserInfoHobbyId", "HobbyName"));
		}
		return l;
	}

	/** Opens a new session for u (login counters, consecutive days, online state) and answers with UserInfo. */
	static Row login(Row u, Req r, String desc) {
		long day = Store.today(), last = u.l("LastDay");
		u.set("LoginTimes", u.i("LoginTimes") + 1, "ContinuationTimes", last == day ? Math.max(1, u.i("ContinuationTimes"))
				: last == day - 1 ? u.i("ContinuationTimes") + 1 : 1, "LastDay", day, "Online", r.i("Action") == 1 ? "H" : "Y");
		if (r.has("DeviceID"))
			u.put("DeviceID", r.s("DeviceID"));
		String sid = UUID.randomUUID().toString().replace("-", "");
		Store.add("sessions", null, Row.of("SessionID", sid, "UID", u.i("UID"), "DeviceID", r.s("DeviceID"), "CreateDate", Store.now(),
				"LastDate", Store.now()));
		return ok(desc, "UserInfo", u.pick(UINFO).set("SessionID", sid, "PerfectDegree", perfect(u)), "UserHobbies", hobbies(u),
				"PerfectDegree", perfect(u));
	}

	static void init() {
		for (Row u : Store.t("users"))
			defaults(u);
		// 登录: 账号或绑定的手机号 + 密码
		on("User/Login", r -> {
			String a = r.s("Account");
			Row u = a.isEmpty() ? null : Store.first("users", x -> x.is("Account", a) || x.is("Tel", a));
			if (u == null)
				throw fail(1, "账号不存在");
			if (!u.has("Pwd") || !u.is("Pwd", r.s("Pwd")))
				throw fail(2, "密码错误");
			return login(u, r, "登录成功");
		});
		// 注册: 带 Tel 的是手机注册 (验证码 30 分钟内有效, 手机号即账号), 否则用 Account
		on("User/Register", r -> {
			boolean byTel = r.has("Tel");
			String a = byTel ? r.s("Tel") : r.s("Account");
			if (a.isEmpty())
				throw fail(1, "请填写账号");
			if (Store.first("users", x -> x.is("Account", a) || x.has("Tel") && x.is("Tel", a)) != null)
				throw fail(2, byTel ? "该手机号已注册" : "该账号已被注册");
			if (byTel && !AccountApi.code(a, r.s("ValiCode"), "Reg", true))
				throw fail(3, "验证码错误或已过期");
			Row u = Store.add("users", "UID", defaults(Row.of("Account", a, "Pwd", r.s("Pwd"), "Nickname", r.s("Nickname"), "Sex",
					r.i("Sex") == 2 ? 2 : 1, "Tel", byTel ? a : "")));
			return login(u, r, "注册成功");
		});
	}
}
