/*
 * Takes an OAuth redirect URL from the returnUrl intent extra and reads access_token and
 * expires_in from its fragment. It uses the same character scan as QQLogWebviewActivity, then asks
 * the Tencent SDK for the openid. The openid is only stored on the Tencent instance. This activity
 * sets no result and does not finish itself.
 */
package waco.citylife.android.qqlog;

import android.os.Bundle;
import android.util.Log;

import com.tencent.tauth.Tencent;
import com.brabetix.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import waco.citylife.android.R;
import waco.citylife.android.ui.activity.BaseActivity;

/** QQ登录页 */
public class QQReturnActivity extends BaseActivity
{
	private static final String TAG = "QQReturnActivity";
	private Tencent mTencent;
	String access_token = "";
	String expires_in = "";

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_page);
		webToStartActivity();
	}

	public void webToStartActivity()
	{
		int mHostLength = 0;
		String subStr = "";

		// The returnUrl extra is required, since length() is called on it with no null check.
		String mUrl = getIntent().getStringExtra("returnUrl");
		LogUtil.v(TAG, "myUrl:" + mUrl);

		int startSub = 0;
		mHostLength = mUrl.length();
		if (mUrl.contains("access_token"))
		{
			// '#' or '&' opens a key and '=' opens a value. A value is kept only when a later '='
			// or '&' closes it, so the URL's last pair is never read.
			for (int i = 0; i < mHostLength; i++)
			{
				if (mUrl.charAt(i) == '#')
					startSub = i;
				if ((mUrl.charAt(i) == '=') || (mUrl.charAt(i) == '&'))
				{
					int endSub = i;
					if ((mUrl.charAt(startSub) == '#') || (mUrl.charAt(startSub) == '&'))
					{
						subStr = mUrl.substring(startSub + 1, endSub);
						LogUtil.v(TAG, subStr);
						startSub = endSub;
					}
					else if (mUrl.charAt(startSub) == '=')
					{
						if (subStr.equals("access_token"))
						{
							access_token = mUrl.substring(startSub + 1, endSub);
						}
						if (subStr.equals("expires_in"))
						{
							expires_in = mUrl.substring(startSub + 1, endSub);
						}
						startSub = endSub;
					}
				}
			}
			getOpenID();
		}
		LogUtil.v(TAG, "expires_in: " + expires_in);
	}

	private void getOpenID()
	{
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext );
		mTencent.setAccessToken(access_token, this.expires_in);
		mTencent.requestAsync("oauth2.0/m_me", null, "GET", new BaseApiListener("m_me", true, this, mTencent)
		{
			protected void doComplete(JSONObject json, Object state)
			{
				try
				{
					// Acts only as a presence check: without ret, JSONException skips setOpenId.
					json.getInt("ret");
					String openid = json.getString("openid");
					mTencent.setOpenId(openid);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					Log.e("toddtest", json.toString());
				}
			}
		}, null);
	}
}
