/*
 * Adapts QQ open platform request callbacks: onComplete logs the response and hands it to
 * doComplete, which subclasses override and which does nothing by default. An IOException is
 * logged and then shown as a short toast posted to the main looper.
 */
package waco.citylife.android.qqlog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.brabetix.util.LogUtil;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;

import java.io.IOException;

/**
 * QQ开放平台请求的回调：成功交给doComplete，网络出错时提示
 */
public class BaseApiListener implements IRequestListener {
	private static final String TAG = "BaseApiListener";

	private String mScope;
	private Context mContext;

	public BaseApiListener(String scope, boolean needReAuth, Context context, Tencent tencent) {
		mScope = scope;
		// The context is kept to build the error toast later.
		mContext = context;
	}

	@Override
	public void onComplete(JSONObject response, Object state) {
		LogUtil.v(TAG, mScope + " onComplete: " + response);
		doComplete(response, state);
	}

	/**
	 * Empty hook; subclasses override it to read the response.
	 */
	protected void doComplete(JSONObject response, Object state) {
	}

	@Override
	public void onIOException(final IOException e, Object state) {
		LogUtil.e(TAG, mScope + " onIOException: " + e.getMessage());
		// 回调可能不在主线程
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, "QQ请求失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}
}
