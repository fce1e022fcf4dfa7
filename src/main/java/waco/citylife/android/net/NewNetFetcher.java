/*
 * Sends HTTP GET requests with fixed app headers, plus location headers when a location is stored,
 * and returns the response body as a string through an INetFetcher callback. request wraps
 * requestSync in a Runnable. The constructor flag decides whether that Runnable runs on one static
 * single-thread executor shared by all instances or on a new thread per call. requestSync calls
 * requestByGet and passes the body to sendSuccessMessage, or any IOException to sendErrorMessage.
 * When it is reached through request, the callback runs on that worker thread, not the UI thread.
 */
package waco.citylife.android.net;

import android.content.Context;
import android.widget.Toast;

import com.brabetix.util.LogUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import waco.citylife.android.bean.LocationTempBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.ui.tools.WaitingView;
import waco.citylife.android.util.SharePrefs;
import waco.citylife.android.util.TimeUtil;
import waco.citylife.android.util.VersionUtil;

/** @category 网络下载类 */
public class NewNetFetcher
{
	protected static final String TAG = "NewNetFetcher";

	/**
	 * Static, so every instance built with singleThread true feeds the same queue. Requests run
	 * one at a time in submit order, and a request waiting out its timeouts delays every request
	 * queued behind it.
	 */
	private static Executor singleExecutors = Executors.newSingleThreadExecutor();
	private boolean mSingleThread = true;
	

	public NewNetFetcher()
	{
	}

	public NewNetFetcher(boolean singleThread)
	{
		this.mSingleThread = singleThread;
	}

	/**
	 * Millisecond limits for HttpConnectionParams: 10 s to connect, then 12 s without data while
	 * reading before a SocketTimeoutException.
	 */
	final int SocketTimeOut = 12 * 1000;
	final int ConnectTimeOut = 10 * 1000;

	/** 回调函数 */
	public interface INetFetcher
	{
		void sendSuccessMessage(String str);

		void sendErrorMessage(Throwable ex);
	}
	
	/**
	 * Shows the toast only when the current TimeUtil time is more than 4000 past the last stored
	 * one. The stored time is kept in SharePrefs, so the throttle holds across instances. Example:
	 * stored 10000, now 13000, difference 3000, so nothing is shown and the stored time stays.
	 */
	private void doNetErrorAlert(Context c) {
	    long preTime = SharePrefs.get(c, PRE_NET_ERROR_TIME, 0);
        long current = TimeUtil.getCurrentTime();
        if (current - preTime > 4000) {
            SharePrefs.set(c, PRE_NET_ERROR_TIME, current);
            Toast.makeText(c, "请求超时，请重试。", Toast.LENGTH_LONG).show();
        }
	}
	public static final String PRE_NET_ERROR_TIME = "pre_net_error_time";

	/**
	 * Runs the GET on the calling thread and calls fetcher on that same thread. On a timeout the
	 * waiting view is hidden and the fetcher gets the error message.
	 */
	public void requestSync(final String url, INetFetcher fetcher)
	{
		// The catch order is required: both timeout types and ClientProtocolException are
		// IOException subclasses and must precede the IOException catch. Only the timeout branches
		// hide the WaitingView.
		try
		{
			LogUtil.d(TAG, url);
			String data = requestByGet(url);
			LogUtil.d(TAG, data);
			fetcher.sendSuccessMessage(data);
		}
		catch (SocketTimeoutException e)
		{
			LogUtil.e(TAG, "socket错误" );
            WaitingView.hide();
			fetcher.sendErrorMessage(e);
		}
		catch (ConnectTimeoutException e)
		{
			LogUtil.e(TAG, "连接超时" );
			WaitingView.hide();
			fetcher.sendErrorMessage(e);
		}
		catch (ClientProtocolException e)
		{
			fetcher.sendErrorMessage(e);
			e.printStackTrace();
		}
		catch (IOException e)
		{
			fetcher.sendErrorMessage(e);
			e.printStackTrace();
		}
	}

	public void request(final String url, final INetFetcher fetcher)
	{
		LogUtil.v(TAG, "request " + url);
		Runnable r = new Runnable()
		{
			public void run()
			{
				requestSync(url, fetcher);
			}
		};
		// The no-argument constructor leaves this true. With false, each request gets its own
		// thread, so callbacks may arrive out of submit order.
		if (mSingleThread)
			singleExecutors.execute(r);
		else
			new Thread(r).start();
	}

	/**
	 * Builds a fresh DefaultHttpClient on every call, so no connection is reused. The HTTP status
	 * is never checked, so an error page's body comes back as the result.
	 */
	String requestByGet(String uri) throws ClientProtocolException, IOException
	{
		HttpGet get = new HttpGet(uri);
		get.setHeader("AppKey", "YOUR_APP_KEY");
		get.setHeader("AppVersion", String.valueOf(VersionUtil.getVersionCode()) + "360Market");
		get.setHeader("AppPlatform", "CitylifeAndroid");
		get.setHeader("AppOS", VersionUtil.getOSVersionRelease());
		LocationTempBean mBean = LocationTempBean.getSharePrefsLocation(SystemConst.appContext,1);
        // Lat and Lng are sent only when a stored bean exists and both coordinates are nonzero, so
        // a point at exactly 0.0 latitude or longitude counts as no location.
        if (mBean != null && mBean.lat != 0.0 && mBean.lng != 0.0) {
            get.setHeader("Lat", String.valueOf(mBean.lat));
            get.setHeader("Lng", String.valueOf(mBean.lng));
        }
		 

		DefaultHttpClient client = new DefaultHttpClient();
		HttpParams parms = client.getParams();
		HttpConnectionParams.setConnectionTimeout(parms, ConnectTimeOut);
		HttpConnectionParams.setSoTimeout(parms, SocketTimeOut);
		HttpResponse httpResponse = client.execute(get);
		String result = EntityUtils.toString(httpResponse.getEntity());
		return result;
	}
}
