/*
 * Sends image (type 6) or voice (type 7) chat messages. addParams records the paths and sizes,
 * Base64-encodes the bitmap as JPEG or the voice file's bytes into the Pic key, and through
 * createCurrentBean saves the local MsgBean, updates recent contacts and broadcasts. request
 * stores the URL, callback and handler, then starts a thread whose run turns mParam into JSON,
 * gzips it, posts the raw bytes, and un-gzips the reply it read as ISO-8859-1. These fields are
 * shared between addParams, request and the worker thread, so addParams must come first, and
 * calling it again before run finishes changes what gets sent.
 */
package waco.citylife.android.fetch;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Base64;

import com.brabetix.util.LogUtil;
import com.brabetix.util.UrlParse;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

import waco.citylife.android.R;
import waco.citylife.android.bean.MsgBean;
import waco.citylife.android.bean.UserBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.net.INetCallback;
import waco.citylife.android.table.ChatToSingleUserTable;
import waco.citylife.android.table.UserRecentlyContantTable;
import waco.citylife.android.table.UserTable;
import waco.citylife.android.util.TimeUtil;

public class SendMsgFileFetch extends BaseFetch implements Runnable {

	String mToNick;
	String mToIcon = "";
	int mMsgType = 0;
	String mSmallPath;

	/**
	 * Thumbnail height and width, taken from the bitmap for type 6 and scaled in place by
	 * createCurrentBean.
	 */
	int mSmallHi = 0;
	int mSmallWi = 0;

	String mBigPath = "";

	/**
	 * Target length of the thumbnail's longer edge; it stays 150 until addParams replaces it with
	 * a dimension resource for images.
	 */
	int BaseWidth = 150;

	int mFileLen = 0;
	/**
	 * Set by request and read by run on the worker thread.
	 */
	INetCallback callback;
	Handler mHandle;
	UrlParse parse;
	private String tag = SendMsgFileFetch.class.getSimpleName();

	/**
	 * file转stream
	 * 
	 * @param rourceFilePath
	 * @return
	 */
	String fileToStream(String rourceFilePath) {
		// Reads the whole file in 1024-byte chunks and returns its bytes as Base64 text; if the
		// file is missing or unreadable, the buffer stays empty and an empty string is returned.
		StringBuffer buffer = new StringBuffer();
		File rourcefFile = new File(rourceFilePath);
		try {
			FileInputStream in = new FileInputStream(rourcefFile);
			byte[] temp = new byte[1024];
			int len;
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			while ((len = in.read(temp)) != -1) {
				bytes.write(temp, 0, len);
			}
			buffer.append(Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buffer.toString();
	}

	private byte[] Bitmap2Bytes(Bitmap bm) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		// Always re-encodes as JPEG at quality 100, whatever format the bitmap came from.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);

		return baos.toByteArray();

	}

	public static byte[] File2Bytes(String path) throws Exception {

		File file = new File(path);

		ByteArrayOutputStream arrayOutputStream = null;

		// Opened outside the try, so a missing file throws to the caller; a read error inside the
		// loop is only printed, and the bytes read so far are returned.
		FileInputStream inputFile = new FileInputStream(file);
		try {
			int ch;

			arrayOutputStream = new ByteArrayOutputStream();

			byte[] buffer = new byte[1024];

			while ((ch = inputFile.read(buffer)) != -1) {

				arrayOutputStream.write(buffer, 0, ch);

			}
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		
		
		byte[] data = arrayOutputStream.toByteArray();

		arrayOutputStream.close();

		inputFile.close();

		
		return data;

	}

	@Override
	protected void parse(JSONObject obj) throws Exception {
	}

	public MsgBean createCurrentBean(int toUid, int msgType, boolean isResend) {
		MsgBean bean = new MsgBean();
		bean.FromUID = UserSessionManager.getUserInfo().UID;
		bean.ToUID = toUid;
		bean.IconPicUrl = UserSessionManager.getUserInfo().IconPicUrl;
		bean.Nickname = UserSessionManager.getUserInfo().Nickname;
		bean.Sex = ((UserBean) UserSessionManager.getUserInfo()).Sex;
		bean.CreateDate = TimeUtil.getCurrentTime();
		bean.Msg = mParam.get("Msg");
		bean.MsgType = msgType;
		bean.ToIconPicUrl = mToIcon;
		bean.ToNickname = mToNick;
		bean.SmallPicUrl = mSmallPath;
		
		// The longer edge divided by BaseWidth (integer division) gives the factor be; the longer
		// edge becomes BaseWidth and the shorter edge is divided by be. For example, 600x400 with
		// 150 gives be 4, so the result is 150x100. For 250x100, be is 1, so the result is 150x100
		// and the long edge grows. A long edge under BaseWidth gives be 0, and the size is kept.
		if (mSmallHi != 0 && mSmallWi != 0) {
			if (mSmallHi > mSmallWi) {
				int be = mSmallHi / BaseWidth;
				if (be >= 1) {
					mSmallHi = BaseWidth;
					mSmallWi = mSmallWi / be;
				}
			} else {
				int be = mSmallWi / BaseWidth;
				if (be >= 1) {
					mSmallWi = BaseWidth;
					mSmallHi = mSmallHi / be;
				}
			}
		}
		bean.SmallPicHeight = mSmallHi;
		bean.SmallPicWidth = mSmallWi;
		
		LogUtil.e(tag,"mSmallHi:"+mSmallHi+" mSmallWi: "+mSmallWi);
		bean.BigPicUrl = mBigPath;

		bean.FileLen = mFileLen;
		bean.read = true;
		bean.isSend = 1;
		// Image messages start with isSend 0, while every other type is stored with 1.
		if ( mMsgType == 6 ){
			bean.isSend = 0;
		}
		// FileUrl points at the same small path as SmallPicUrl.
		bean.FileUrl = mSmallPath;
		if (!isResend) {
			bean.ID = ChatToSingleUserTable.insert(SystemConst.appContext,
					bean);
		}

		// Unlike the text-message lookup, this one is keyed without the message text.
		MsgBean mBean = UserTable.GetUserMessageBean(toUid, msgType,
				bean.CreateDate);
		LogUtil.v(tag, "mBean.ToUID ： " + mBean.ToUID + " mBean.MsgType: " + mBean.MsgType);
		if (!isResend) {
			UserRecentlyContantTable.InsertOrUpdate(SystemConst.appContext, mBean);
		}
		SystemConst.appContext.sendBroadcast(new Intent()
				.setAction("WACO.CITYLIFE.ANDROID.MESSAGE.RECETENTL.CONTANT.CHANGED"));
		return bean;
	}

	@Override
	public void request(Handler handle) {
		// Only prepares the URL and callback, then starts a new thread on every call and returns
		// at once; the reply arrives through callback from that thread.
		parse = new UrlParse("http://apisms.service.example/API/");
		parse.appendRegion("User").appendRegion("SendMsgFile");
		callback = getDefaultCallback(handle);
		mHandle = handle;
		new Thread(this).start();
	}

	public MsgBean addParams(Bitmap bm, int toUID, int appType, int msgType,
			int fileLen, String toNick, String toIcon, String smallPath,
			String bigPath, boolean isResend) {
		mParam.clear();
		mToNick = toNick;
		mToIcon = toIcon;
		mMsgType = msgType;
		mSmallPath = smallPath;
		mBigPath = bigPath;
		mFileLen = fileLen;

		// Falls back to the literal "1" as the session value when no user is logged in.
		String mSessionID = "1";
		if (UserSessionManager.isLogin()) {
			mSessionID = UserSessionManager.getSessionID();
		}

		mParam.put("SessionID", mSessionID);
		mParam.put("ToUID", String.valueOf(toUID));
		mParam.put("AppType", String.valueOf(appType));
		mParam.put("MsgType", String.valueOf(msgType));

		if (msgType == 6) {
			mSmallWi = bm.getWidth();
			mSmallHi = bm.getHeight();
			// Pixel size from a dimension resource, so the thumbnail target depends on screen
			// density.
			BaseWidth = SystemConst.appContext.getResources().getDimensionPixelSize(R.dimen.image_trends_size);
			String stream = Base64.encodeToString(Bitmap2Bytes(bm),
					Base64.DEFAULT);
			mParam.put("Pic", String.valueOf(stream));
		}

		if (msgType == 7) {
			try {
				// The voice file at smallPath is sent as Base64; if reading fails, the error is
				// only printed, Pic is left out, and the message is still recorded locally below.
				String voiceStream = Base64.encodeToString(File2Bytes(smallPath), Base64.DEFAULT);
				mParam.put("Pic", String.valueOf(voiceStream));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// FileLen is sent for every message type.
		mParam.put("FileLen", String.valueOf(fileLen));

		return createCurrentBean(toUID, msgType, isResend);
	}

	// json格式化
	public String getJsonString(Map<String, String> params) {
		// Every value becomes a JSON string, numbers included, because mParam holds only strings.
		JSONObject jsonObject = new JSONObject();
		Iterator<String> it = params.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			String value = params.get(key);
			try {
				jsonObject.put(key, value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonObject.toString();
	}

	// 解压
	public String uncompress(String str) throws IOException {
		// A null or empty input is returned unchanged, so an empty reply body ends up as "" rather
		// than a gzip error.
		if (str == null || str.length() == 0) {
			return str;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// ISO-8859-1 maps each char back to exactly one byte, recovering the gzip bytes that
		// postData read with the same charset; a body that is not gzip makes GZIPInputStream throw
		// IOException.
		ByteArrayInputStream in = new ByteArrayInputStream(
				str.getBytes("ISO-8859-1"));
		GZIPInputStream gunzip = new GZIPInputStream(in);
		byte[] buffer = new byte[256];
		int n;
		while ((n = gunzip.read(buffer)) >= 0) {
			out.write(buffer, 0, n);
		}
		// toString()使用平台默认编码
		return out.toString();
	}

	// 压缩
	public byte[] gzipData(String data) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(bos);
		// getBytes uses the platform default charset.
		gzip.write(data.getBytes());
		gzip.flush();
		// Closing the gzip stream writes its trailer; reading bos before this would give an
		// incomplete archive.
		gzip.close();
		bos.close();
		return bos.toByteArray();
	}

	// 使用post
	public String postData(String url, byte[] data) throws IOException {
		LogUtil.d(tag, "url:" + url);
		LogUtil.d(tag, "data:" + data.toString());
		URL requestUrl = new URL(url);
		HttpURLConnection con = (HttpURLConnection) requestUrl
				.openConnection();
		// Only the connect timeout is set, at 5000 ms; no read timeout is given.
		con.setConnectTimeout(5000);
		con.setRequestMethod("POST");
		con.setRequestProperty("Content-type", "application/octet-stream");
		con.setRequestProperty("Accept-Encoding", " gzip, deflate");
		con.setRequestProperty("Connection", "keep-alive");
		con.setDoOutput(true);
		con.setDoInput(true);

		con.connect();
		OutputStream os = con.getOutputStream();
		DataOutputStream dos = new DataOutputStream(os);
		dos.write(data);
		dos.flush();
		dos.close();

		int responsecode = con.getResponseCode();
		StringBuffer sb = new StringBuffer();
		// Any status other than 200 leaves sb empty, so uncompress returns "" and run still
		// reports code 0.
		if (200 == responsecode) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					con.getInputStream(), "ISO8859-1"));// ISO8859-1
			LogUtil.v("reader toString :",reader.toString());
			char[] readBuf = new char[1024];
			int readLen;
			while ((readLen = reader.read(readBuf)) != -1) {
				sb.append(readBuf, 0, readLen);
			}
			reader.close();
		}
		con.disconnect();

		String str = uncompress(sb.toString());
		LogUtil.v(tag, " "+str);
		return str;
	}

	@Override
	public void run() {
		String param;
		String re = null;
		try {
			param = getJsonString(mParam);
			// The gzipped JSON is the whole request body; nothing goes in the URL query.
			re = postData(parse.toString(), gzipData(param));
			LogUtil.d(tag, "result:" + re);
			
			// Success reports 0 with the decompressed text. On IOException the callback gets -100,
			// and re is still null if postData threw. Other exception types are not caught here.
			callback.callback(0, re);

		} catch (IOException e) {
			callback.callback(-100, re);
			e.printStackTrace();
		}

	}
}
