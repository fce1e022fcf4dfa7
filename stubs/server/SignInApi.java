// Stand-in for the sign-in services the app calls itself: Sina Weibo's OAuth page, QQ's mobile login page and openid call,
// Renren's login page and its REST users.getInfo / feed.publishFeed. Each login page asks for an account; sending it signs that
// account in (made on first use) and sends the browser on to the app's redirect address with a new token, as the real pages do.
package server;

import static server.CityLifeServer.on;

import java.util.List;
import java.util.UUID;

class SignInApi {

	/** Signs account in at site ("weibo", "qq", "renren"): its user there (made on first use) gets a new token. */
	static Row signIn(String site, String account) {
		Row u = Store.first("oauth", o -> o.is("Site", site) && o.is("Account", account));
		if (u == null) {
			String uid = site.equals("qq") ? UUID.randomUUID().toString().replace("-", "").toUpperCase() : String.valueOf(1000001 + Store.t("oauth").size());
			u = Store.add("oauth", null, Row.of("Site", site, "Account", account, "UID", uid, "Name", account, "Sex", 1, "Head",
					Store.png(0x3a86ff, 100, 100)));
		}
		u.set("Token", UUID.randomUUID().toString().replace("-", ""), "ExpiresIn", 7776000);
		if (site.equals("weibo")) { // 微博开放接口的替身按令牌认人
			Store.add("weibotokens", null, Row.of("AccessToken", u.s("Token"), "WeiboUID", u.l("UID")));
			if (Store.byId("weibousers", "id", u.l("UID")) == null)
				Store.add("weibousers", null, Row.of("id", u.l("UID"), "screen_name", account, "profile_image_url", u.s("Head"), "avatar_large",
						u.s("Head"), "gender", "m", "location", "", "description", "", "followers_count", 0, "friends_count", 0));
		}
		return u;
	}

	static Row user(String site, String token) {
		return token.isEmpty() ? null : Store.first("oauth", o -> o.is("Site", site) && o.is("Token", token));
	}

	/**
	 * The login page at path: a form for the account; once sent, a page that goes on to the redirect address (parameter
	 * redirect) with the token and what the site adds after it (tail, "%s" = the user's id) in its fragment.
	 */
	static String page(Req r, String site, String title, String path, String redirect, String tail) {
		// Only an account is asked for and no password is checked, unlike the real Weibo, QQ and
		// Renren login pages; the other parameters, client_id among them, are kept as hidden
		// fields but never checked.
		if (!r.has("account")) {
			StringBuilder b = new StringBuilder("<html><body><h3>" + title + "</h3><form action=\"" + path + "\">");
			for (String k : r.keySet())
				b.append("<input type=\"hidden\" name=\"" + k + "\" value=\"" + r.s(k).replace("\"", "&quot;") + "\">");
			return b.append("账号 <input name=\"account\"> <input type=\"submit\" value=\"登录\"></form></body></html>").toString();
		}
		Row u = signIn(site, r.s("account"));
		String to = r.s(redirect) + "#access_token=" + u.s("Token") + "&expires_in=" + u.s("ExpiresIn") + String.format(tail, u.s("UID"));
		return "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + to + "\"></head><body><a id=\"done\" href=\"" + to
				+ "\">登录成功，返回应用</a></body></html>";
	}

	static void init() {
		// 新浪微博授权页: 回到 redirect_uri#access_token=..&expires_in=..&uid=..
		on("/oauth2/authorize", r -> page(r, "weibo", "新浪微博登录", "/oauth2/authorize", "redirect_uri", "&uid=%s"));
		// QQ 手机登录页和取 openid
		on("/oauth2.0/m_authorize", r -> page(r, "qq", "QQ登录", "/oauth2.0/m_authorize", "redirect_uri", "&state=" + r.s("state")));
		on("/oauth2.0/m_me", r -> {
			Row u = user("qq", r.s("access_token"));
			return u == null ? Row.of("ret", 100016, "msg", "access token check failed") : Row.of("ret", 0, "client_id", r.s("oauth_consumer_key"), "openid",
					u.s("UID"));
		});
		// 人人网登录页, 登录成功页, REST 接口
		on("/oauth/authorize", r -> page(r, "renren", "人人网登录", "/oauth/authorize", "redirect_uri", "&scope=" + r.s("scope")));
		on("/oauth/login_success.html", r -> "<html><body>登录成功</body></html>");
		on("/restserver.do", r -> {
			Row u = user("renren", r.s("access_token"));
			if (u == null)
				return Row.of("error_code", 2002, "error_msg", "access_token无效");
			// Any method other than feed.publishFeed is answered as users.getInfo, whereas the
			// real Renren REST server answers an unknown method with an error.
			if (r.is("method", "feed.publishFeed"))
				return Row.of("post_id", Store.add("renrenfeeds", "post_id", Row.of("uid", u.s("UID"), "message", r.s("description"))).i("post_id"));
			return List.of(Row.of("uid", u.l("UID"), "name", u.s("Name"), "headurl", u.s("Head"), "sex", u.s("Sex")));
		});
	}
}
