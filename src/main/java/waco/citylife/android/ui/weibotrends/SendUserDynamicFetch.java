/*
 * Posts a user's dynamic to the User/SendUserDynamic API and reads back the new record's ID; a
 * dynamic is an image with a message, plus an optional shop and location. addParams must be called
 * first to fill mParam. request then builds the URL and callback and starts run on a new thread.
 * run turns mParam into JSON, gzips it, posts it as raw bytes, gunzips the reply and parses ID,
 * reporting 0 with the reply on success or -100 on any failure. ID is written on the worker
 * thread, so it is meaningful only after a success callback.
 */
package waco.citylife.android.ui.weibotrends;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import waco.citylife.android.data.SystemConst;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.fetch.BaseUserFetch;
import waco.citylife.android.net.INetCallback;
import waco.citylife.android.ui.activity.IntroductionFragActivity;
import waco.citylife.android.ui.activity.LoadingActivity;

public class SendUserDynamicFetch extends BaseUserFetch implements Runnable{

	INetCallback callback;
	UrlParse parse;
	Handler mHandle;
	public int ID;
	private String tag = "Add_Dynamic";
	
	
	/**
	 * Reads the whole file and returns it Base64 encoded; a missing file or a failed read is
	 * printed and gives an empty string, since the encoding is the only append.
	 */
	String fileToStream(String rourceFilePath){
		
		StringBuffer buffer=new StringBuffer();
		File rourcefFile=new File(rourceFilePath);
		try {
			FileInputStream in=new FileInputStream(rourcefFile);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] temp = new byte[1024];
			int n;
			while((n = in.read(temp)) != -1){
				bytes.write(temp, 0, n);
			}
			buffer.append(Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT));
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buffer.toString();
		
	}		
	
	/**
	 * Quality 100 keeps the most JPEG detail; the whole image then travels Base64 encoded inside
	 * the request.
	 */
	private byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}

	@Override
	protected void parse(JSONObject object) throws Exception {
		
	}
	
	public void request(Handler handle)
	{
		parse=new UrlParse("http://api.service.example/API/");
		parse.appendRegion("User").appendRegion("SendUserDynamic");
		
		callback = getDefaultCallback(handle);
		mHandle = handle;
		
		// The network call runs off the calling thread, and results come back only through the
		// callback built from handle.
		new Thread(this).start();
	}

	public void addParams(Bitmap bm,String Msg,String shopid,int IsSaveUserPic,int IsSaveShopPic,int isInItShop) //shopid 店铺ID  ,isInShop 用户所在地是否是店铺地址 
	{
		// Clearing first means each call describes exactly one dynamic with one picture.
		mParam.clear();
		
		String stream = Base64.encodeToString(Bitmap2Bytes(bm), Base64.DEFAULT);
		JSONArray mArray = new JSONArray();
		mArray.put(stream);
		// PicList is stored as JSON array text because mParam holds only strings; getJsonString
		// parses it back so the body carries a real array.
		mParam.put("PicList", mArray.toString());
		mParam.put("SessionID", UserSessionManager.getSessionID());
		
		// ShopID is sent only when isInItShop is 1.
		if(isInItShop==1){
			mParam.put("ShopID", String.valueOf(shopid));	
		}		
					
		mParam.put("Msg",String.valueOf(Msg));
		mParam.put("IsSaveUserPic", String.valueOf(IsSaveUserPic));
		mParam.put("IsSaveShopPic", String.valueOf(IsSaveShopPic));
		// When CURRENT_ZONE_ID is 350200 the coordinates come from IntroductionFragActivity,
		// otherwise from LoadingActivity; if that location is null, Lat and Lng are left out.
		if(SystemConst.CURRENT_ZONE_ID!=350200 )
		{
			if(LoadingActivity.mLocation!=null){
				mParam.put("Lat", String.valueOf(LoadingActivity.mLocation.getLatitude()));
				mParam.put("Lng", String.valueOf(LoadingActivity.mLocation.getLongitude()));
			}
		}
		
		else 
		{
			if(IntroductionFragActivity.mLocation!=null){
				mParam.put("Lat", String.valueOf(IntroductionFragActivity.mLocation.lat));
				mParam.put("Lng", String.valueOf(IntroductionFragActivity.mLocation.lng));
			}
		}
			
	}
	
	/**
	 * If the PicList text fails to parse, the error is printed and only that key is dropped; the
	 * other keys are kept.
	 */
	public String getJsonString(Map<String, String> params) {

	    JSONObject object = new JSONObject();
	    String key, value;
	    Iterator<String> i = params.keySet().iterator();
	    while(i.hasNext()) {
	        key = i.next();
	        value = params.get(key);
	        try {
	        	if(key.equals("PicList"))
	        	{
	        		JSONArray mArray = new JSONArray(value);
	        		object.put(key, mArray);
	        	}
	        	else
	        	{
	        		object.put(key, value);
	        	}
			} catch (JSONException e) {
				e.printStackTrace();
			}
	        
	    }
	    return object.toString();
	}
	
	/**
	 * Closing the gzip stream before toByteArray writes the gzip trailer that a complete stream
	 * needs; the text is encoded with the platform default charset.
	 */
	public byte[] gzipData(String data)throws IOException{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		GZIPOutputStream gzipos = new GZIPOutputStream(baos);
		gzipos.write(data.getBytes());
		gzipos.flush();
		gzipos.close();
		
		baos.close();
		return  baos.toByteArray();
	}
	
	
	/**
	 * Expects text whose chars are the raw response bytes, as postData produces by reading with
	 * ISO-8859-1, so getBytes with that charset recovers the exact gzip bytes. A null or empty
	 * reply is returned unchanged, and data that is not gzip throws IOException.
	 */
	public String uncompress(String str) throws IOException {
        if (str == null || str.length() == 0) {
            return str;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayInputStream in = new ByteArrayInputStream(str.getBytes("ISO-8859-1"));
        GZIPInputStream gunzip = new GZIPInputStream(in);
        byte[] buffer = new byte[256];
        int n;
        while ((n = gunzip.read(buffer)) >= 0) {
			out.write(buffer, 0, n);
		}
        // toString()使用平台默认编码，也可以显式的指定如toString("GBK")
        str=out.toString();
        return str;
    }

	/**
	 * Any status other than 200 leaves the body empty, so uncompress returns an empty string and
	 * getInfo's JSON parse then fails, which run reports as -100. Only a 5-second connect timeout
	 * is set.
	 */
	public String postData(String url, byte[] data) throws IOException {
		LogUtil.d(tag, "url:"+url);
		LogUtil.d(tag, "data:"+data.toString());
		URL requestUrl = new URL(url);
		HttpURLConnection con = (HttpURLConnection) requestUrl
				.openConnection();

		con.setConnectTimeout(5 * 1000);

		con.setRequestMethod("POST");
		con.setRequestProperty("Content-type", "application/octet-stream");
		con.setRequestProperty("Accept-Encoding", " gzip, deflate");
		con.setRequestProperty("Connection", "keep-alive");
		

		// 声明可以写数据
		con.setDoOutput(true);
		// 声明可以读数据
		con.setDoInput(true);

		con.connect();
		OutputStream os = con.getOutputStream();

		DataOutputStream dos = new DataOutputStream(os);
		

		dos.write(data);
		dos.flush();
		dos.close();

		int ResponseCode = con.getResponseCode();

		StringBuffer sb = new StringBuffer();

		// 如果成功响应后，读数据
		if (200 == ResponseCode) {
			// Reading as ISO-8859-1 maps each byte to one char, so the gzip body survives the trip
			// through a String.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					con.getInputStream(), "ISO8859-1"));
			LogUtil.v("reader toString :", reader.toString()); 
			char[] cbuf = new char[1024];
			for (int n = reader.read(cbuf); n != -1; n = reader.read(cbuf)) {
				sb.append(cbuf, 0, n);
			}
			reader.close();
		}
		con.disconnect();
		String str=uncompress(sb.toString());
		LogUtil.v(tag, " "+str);
		return str;
	}
	
	/**
	 * Throws when the reply is not JSON or has no integer ID, and run turns that into a failure
	 * callback.
	 */
	public void getInfo(String value) throws Exception{
		
		JSONObject jobject = new JSONObject(value);
		ID=jobject.getInt("ID");
	}

	/**
	 * Both catch blocks report -100; re is null if the post itself failed and holds the reply text
	 * if only the parsing failed.
	 */
	public void run() {
		String re=null;
		try {
			
			String param = getJsonString(mParam);
			re = postData(parse.toString(),gzipData(param));
			getInfo(re);
			LogUtil.d(tag, "result:"+re);
			callback.callback(0, re);
		} catch (IOException e) {
			callback.callback(-100, re); //发生错误的时候自定义错误号-100
			e.printStackTrace();
		} catch (Exception e) {
			callback.callback(-100, re); //发生错误的时候自定义错误号-100
			e.printStackTrace();
		}
	}

}
