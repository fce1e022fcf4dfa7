// Stand-in for the app's backend: messages (chat text, location, pictures, voice, notices) and the broadcasts to every device.
package server;

import static server.CityLifeServer.fail;
import static server.CityLifeServer.ok;
import static server.CityLifeServer.on;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import cn.jpush.android.api.JPushInterface;

/**
 * Tables: msgs {MsgID, ToUID, FromUID, MsgType, Msg, CreateDate, Delivered}, kept once handed out so that MsgIDs stay
 * unique; the app team's account 10000 sends its notices (MsgType 9, Msg {Text}) as any user sends a message.
 * sysmsgs {MsgID, Text, Url, Type, TypeName}: broadcasts to every device. blacks {UID, BlackUID}: UID blocked BlackUID.
 */
class MsgApi {
	/** MSG as GetMsgList2_2_0 answers it; a key the message row lacks comes from its sender. */
	static final String[] MSG = { "MsgID", "FromUID", "MsgType", "Msg", "CreateDate", "Nickname", "IconPicUrl", "Constellation", "Age",
			"Sex", "PopularityNum", "WealthNum", "ExtensionsData" };

	/** Queues a message for user `to` and pushes to its device. */
	static Row send(int from, int to, int type, String msg) {
		Row m = Store.add("msgs", "MsgID", Row.of("ToUID", to, "FromUID", from, "MsgType", type, "Msg", msg, "CreateDate", Store.now(),
				"Delivered", false));
		push(to);
		return m;
	}

	/** Tells user `to`'s device that it has new messages (the JPush alias is the UID); the app then pulls them. */
	static void push(Object to) {
		JPushInterface.push(String.valueOf(to), "新消息");
	}

	/** The receiver of a chat message; one who blocked the sender takes nothing from him. */
	static Row receiver(Req r, Row u) {
		Row to = Store.byId("users", "UID", r.s("ToUID"));
		if (to == null)
			throw fail(1, "该用户不存在");
		if (FriendApi.blocks(to.i("UID"), u.i("UID")))
			throw fail(2, "对方已将你加入黑名单，消息未能送达");
		return to;
	}

	static void init() {
		// 发消息: 文字(1)或位置(10, 收到的 Msg 是 {Lat, Lng, LocationDesc})
		on("User/SendMsg", r -> {
			Row u = r.user(), to = receiver(r, u);
			int type = r.i("MsgType");
			send(u.i("UID"), to.i("UID"), type, type == 10 ? Row.of("Lat", r.d("Lat"), "Lng", r.d("Lng"), "LocationDesc", r.s("LocationDesc"))
					.toString() : r.s("Msg"));
			return ok("发送成功");
		});
		// 发图片(6)或语音(7) (gzip): 存下文件, 图片另做一张长边不过150像素的小图 (读不出的图原样当小图, 不给尺寸)
		on("User/SendMsgFile", r -> {
			Row u = r.user(), to = receiver(r, u);
			byte[] b = r.bytes("Pic");
			Row m;
			if (r.i("MsgType") == 6) {
				BufferedImage i = ImageIO.read(new ByteArrayInputStream(b));
				int w = 0, h = 0;
				byte[] small = b;
				if (i != null) {
					double k = Math.min(1, 150.0 / Math.max(i.getWidth(), i.getHeight()));
					w = Math.max(1, (int) (i.getWidth() * k));
					h = Math.max(1, (int) (i.getHeight() * k));
					BufferedImage s = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
					s.getGraphics().drawImage(i, 0, 0, w, h, null);
					ByteArrayOutputStream o = new ByteArrayOutputStream();
					ImageIO.write(s, "jpg", o);
					small = o.toByteArray();
				}
				m = Row.of("SmallPicUrl", r.abs(Store.file(small, "jpg")), "BigPicUrl", r.abs(Store.file(b, "jpg")), "SmallPicWidth", w,
						"SmallPicHeight", h);
			} else {
				m = Row.of("FileUrl", r.abs(Store.file(b, "amr")), "FileLen", r.i("FileLen"));
			}
			send(u.i("UID"), to.i("UID"), r.i("MsgType"), m.toString());
			return ok("发送成功");
		});
		// 取新消息: 没取过的, 从旧到新 (客户端按这个次序存, 最后一条是最新的), 取过即标记
		on("User/GetMsgList2_2_0", r -> {
			Row u = r.user();
			List<Row> l = new ArrayList<>();
			for (Row m : Store.all("msgs", m -> m.is("ToUID", u.get("UID")) && !m.is("Delivered", true))) {
				m.put("Delivered", true);
				Row f = Store.byId("users", "UID", m.get("FromUID")), o = new Row();
				for (String k : MSG)
					o.put(k, m.containsKey(k) ? m.get(k) : f != null && f.containsKey(k) ? f.get(k) : "");
				l.add(o);
			}
			return ok("获取成功", "MsgList", l);
		});
		// 设备系统消息: MinID 之后的, 按 MsgID 从旧到新一页
		on("User/GetSysMsgList", r -> {
			List<Row> l = new ArrayList<>();
			for (Row m : Store.all("sysmsgs", m -> m.l("MsgID") > r.l("MinID")))
				l.add(m.pick("MsgID", "Text", "Url", "Type", "TypeName").set("CreateDate", m.l("ModDate")));
			l.sort((a, b) -> Long.compare(a.l("MsgID"), b.l("MsgID")));
			return ok("获取成功", "MsgList", Store.page(l, Math.max(1, r.i("PageIndex")) - 1, r.i("PageSize") > 0 ? r.i("PageSize") : 10));
		});
	}
}
