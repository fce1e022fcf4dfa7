/*
 * Performs a single HTTP GET or POST against a set URL, retrying refused connections, and reports
 * the outcome once to an INetCallback as a status code plus the response body. request creates a
 * Handler on the calling thread, then runs run on a new thread, while requestSync and excute run
 * on the caller's thread. Callers set the URL and callback, and for a POST also the parameters and
 * request type, before starting. Timeout failures are also sent to the Handler, which shows a
 * throttled toast.
 */
package waco.citylife.android.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.brabetix.util.LogUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

import waco.citylife.android.bean.LocationTempBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.util.SharePrefs;
import waco.citylife.android.util.TimeUtil;
import waco.citylife.android.util.VersionUtil;

public class NetFetcherImp implements Runnable {
	private final static String TAG = "NetTransferImp";
	private static final String CHARSET_UTF8 = "UTF-8";
	/**
	 * False by default, so requests are GETs unless setRequestType("POST") is called.
	 */
	private boolean isPost = false;
	/**
	 * Holds the last body read. After a failure it keeps its earlier value, null on a fresh
	 * instance, and the callback receives that value.
	 */
	String responseContent;
	INetCallback mCallback;
	/**
	 * Read only by doPost and assigned only in setParamter(Map).
	 */
	private Map<String, String> mParamMap;

	String mUrl;

	public void setParamter(Map<String, String> param) {
		// A null map becomes an empty one, so a POST then sends an empty form.
		if (param == null) {
			param = new HashMap<String, String>();
		}
		mParamMap = param;
	}

	public void setParamter(String param) {
	}

	// 处理重连的问题
	private static DefaultHttpRequestRetryHandler requestRetryHandler = new DefaultHttpRequestRetryHandler() {
		public boolean retryRequest(IOException exception, int executionCount,
				HttpContext context) {
			// 设置重连次数
			LogUtil.v(TAG,"retryRequest");
			boolean flag = false;
			if (executionCount < 3) {
				if (exception instanceof NoHttpResponseException) {// 如果服务器丢掉了连接，那么就重连
					flag = true;
				} else if (exception instanceof SSLHandshakeException) {
					// 在SSL握手异常时不重连
					flag = false;
				} else if (exception instanceof HttpHostConnectException) {
					// 连接被拒绝
					// 在这个异常时重连
					LogUtil.v("92223", "你妹啊。网络错误：HttpHostConnectException");
					flag = true;
				} else {
					// 请求不带实体（非POST）时才重连
					HttpRequest request = (HttpRequest) context
							.getAttribute(ExecutionContext.HTTP_REQUEST);
					boolean idempotent = !(request instanceof HttpEntityEnclosingRequest);
					if (idempotent) {
						flag = true;
					}
				}
			}
			return flag;
		}
	};

	public NetFetcherImp() {
	}

	/**
	 * Both values are in milliseconds and apply to every client built in doGet and doPost.
	 */
	final int SocketTimeOut = 12000;
	final int ConnectTimeOut = 10000;
	Handler mHandler=null;
	public void request() {
		// The no-argument Handler binds to the calling thread's Looper, so request must be called
		// from a thread that has one. handleMessage runs on that thread, which lets the toast be
		// shown.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				LogUtil.e(TAG,"Message: "+msg.what);
				// Only -99 and -101 are ever sent here, and both are below -90, so both trigger
				// the alert; -100 and -98 never reach this handler.
				if(msg.what<-90 && SystemConst.appContext!=null){
					doNetErrorAlert(SystemConst.appContext);
				}
			}
		};
		new Thread(this).start();
	}
	
	public static final String PRE_NET_ERROR_TIME="pre_net_error_time";
	/**
	 * 网络请求出错提示用户
	 */
	private void doNetErrorAlert(Context context){
		long preTime=SharePrefs.get(context, PRE_NET_ERROR_TIME, 0l);
		long current=TimeUtil.getCurrentTime();
		// Example: with a stored time of 10000, a current time of 13000 gives a gap of 3000 and no
		// toast, while 15000 gives 5000, stores 15000 and shows the toast.
		if((current-preTime)>4000){
			SharePrefs.set(context, PRE_NET_ERROR_TIME, current);
			Toast.makeText(context, "请求超时，请重试。", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Blocks the caller's thread. mHandler stays null unless request was called earlier, so a
	 * timeout here shows no toast.
	 */
	public void requestSync() {
		run();
	}

	public void setCallBack(INetCallback callback) {
		mCallback = callback;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	@Override
	public void run() {
		int retryNum=0;
		boolean mRetryFlag=true;
		// Only a refused connection leaves mRetryFlag true, so it is the only case that loops.
		// Every other outcome ends after one attempt, and the callback fires once per run.
		while (mRetryFlag&&retryNum<3) {
			try {
				LogUtil.v(TAG, mUrl);
				responseContent = doRequest();
				// If the callback itself throws here, the generic catch below reports -100 as a
				// second callback.
				doCallback(0);
				LogUtil.v(TAG, String.valueOf(responseContent));
				mRetryFlag=false;
				retryNum++;
			} catch (SocketTimeoutException e) {
				LogUtil.e(TAG, "socket错误");
				doCallback(-99);
				sendErrorCode(-99);
				retryNum++;
				mRetryFlag=false;
			} catch (HttpHostConnectException e) {
				LogUtil.v(TAG, "网络错误啊，错误啊，错误啊");
				MobclickAgent.reportError(SystemConst.appContext, e.getMessage());
				try {
					Thread.sleep(1500);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
				// Example: three refusals in a row each wait 1500 ms, and the third sets retryNum
				// to 3, so -100 is reported once and the loop ends. A success on the second try
				// reports only 0.
				retryNum++;
				if (retryNum >= 3) {
					doCallback(-100);
				}
			} catch (ConnectTimeoutException e) {
				LogUtil.e(TAG, "连接超时");
				doCallback(-101);
				sendErrorCode(-101);
				retryNum++;
				mRetryFlag=false;
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.e(TAG, e.getMessage());
				doCallback(-100);
				retryNum++;
				mRetryFlag=false;
			}
		}
	}
	
	/**
	 * 发送错误信息，进行后续处理
	 * 
	 * @param errorCode
	 */
	private void sendErrorCode(int errorCode){
		if(mHandler!=null){
			mHandler.sendEmptyMessage(errorCode);
		}
	}

	/**
	 * Makes one synchronous attempt: success reports 0 and any exception reports -100, with no
	 * retry and no toast.
	 */
	public void excute() {
		try {
			LogUtil.v(TAG, mUrl);
			responseContent = doRequest();
			excuteCallback(0);
			LogUtil.v(TAG, String.valueOf(responseContent));
		} catch (Exception e) {
			excuteCallback(-100);
			e.printStackTrace();
			LogUtil.e(TAG, e.getMessage());
		}
	}

	private void doCallback(int code) {
		excuteCallback(code);
	}

	private String doRequest() throws Exception {
		return isPost ? doPost() : doGet();
	}

	/**
	 * Builds a new DefaultHttpClient for each call, so no connection is reused between requests.
	 * Timeouts and refusals thrown by execute are sorted out in run.
	 */
	public String doGet() throws Exception {
		HttpGet get = new HttpGet(mUrl);
		get.setHeader("AppKey", "YOUR_APP_KEY");
		get.setHeader("AppVersion", VersionUtil.getVersionCode()+"360Market");
		get.setHeader("AppPlatform", "CitylifeAndroid");
		get.setHeader("AppOS", VersionUtil.getOSVersionRelease());
		LocationTempBean mBean = LocationTempBean.getSharePrefsLocation(SystemConst.appContext, 1);
		// The Lat and Lng headers are added only when a stored location exists and both
		// coordinates are non-zero.
		if(mBean!=null && mBean.lat!= 0 && mBean.lng!=0){
			get.setHeader("Lat", String.valueOf(mBean.lat));
			get.setHeader("Lng", String.valueOf(mBean.lng));
		}
		DefaultHttpClient client = new DefaultHttpClient();
		HttpParams parms = client.getParams();
		HttpConnectionParams.setConnectionTimeout(parms, ConnectTimeOut);
		HttpConnectionParams.setSoTimeout(parms, SocketTimeOut);
		HttpResponse httpResponse = client.execute(get);
		return EntityUtils.toString(httpResponse.getEntity());
	}

	private static void abortConnection(HttpRequestBase httpRequestBase,
			HttpClient httpClient) {
		if (httpRequestBase != null) {
			httpRequestBase.abort();
		}
		if (httpClient != null) {
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Unlike doGet, this does not send the AppOS header. Each entry of mParamMap becomes one form
	 * field, encoded as UTF-8.
	 */
	String doPost() throws Exception {
		HttpPost httppost = new HttpPost(mUrl);
		httppost.setHeader("Content-Type",
				"application/x-www-form-urlencoded");
		httppost.setHeader("AppKey", "YOUR_APP_KEY");
		httppost.setHeader("AppVersion", VersionUtil.getVersionCode()+"360Market");
		httppost.setHeader("AppPlatform", "CitylifeAndroid");
		LocationTempBean mBean = LocationTempBean.getSharePrefsLocation(SystemConst.appContext, 1);
		if(mBean!=null && mBean.lat!= 0 && mBean.lng!=0){
			httppost.setHeader("Lat", String.valueOf(mBean.lat));
			httppost.setHeader("Lng", String.valueOf(mBean.lng));
		}
		Iterator<String> it = mParamMap.keySet().iterator();
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		while (it.hasNext()) {
			String key = it.next();
			String value = mParamMap.get(key);
			LogUtil.v(TAG, key + ":" + value);
			list.add(new BasicNameValuePair(key, value));
		}
		httppost.setEntity(new UrlEncodedFormEntity(list, CHARSET_UTF8));
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpParams parms = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(parms, ConnectTimeOut);
		HttpConnectionParams.setSoTimeout(parms, SocketTimeOut);
		HttpResponse rep = httpClient.execute(httppost);
		return EntityUtils.toString(rep.getEntity());
	}

	public void setRequestType(String type) {
		// Any other value, including null, selects GET; the comparison ignores case.
		if ("POST".equalsIgnoreCase(type)) {
			isPost = true;
		} else {
			isPost = false;
		}
	}

	protected void excuteCallback(int msg) {
		// With no callback set, the result is dropped silently.
		if (mCallback != null) {
			mCallback.callback(msg, responseContent);
		}
	}
}
