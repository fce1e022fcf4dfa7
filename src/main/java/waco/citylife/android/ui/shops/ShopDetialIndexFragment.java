/*
 * Shows one shop's details from a string handed in as a fragment argument. It lets the user follow
 * or unfollow the shop, opens the location, dialer, description, comment, contribution and
 * correction screens, and shares the shop to WeChat. onCreate parses the string into mshopBean and
 * creates the WeChat API handle. onActivityCreated binds the views, fills them, wires the clicks
 * and starts a thread that downloads the shop's small picture into mbmp. onResume asks the server
 * whether a logged-in user follows the shop, and toAttention flips that state. Sharing needs mbmp,
 * so a share tapped before the download ends only logs.
 */
package waco.citylife.android.ui.shops;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.brabetix.util.LogUtil;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import waco.citylife.android.R;
import waco.citylife.android.bean.ShopBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.fetch.AddFavoriteFetch;
import waco.citylife.android.fetch.IsFavoritesShop;
import waco.citylife.android.ui.activity.account.LoginActivity;
import waco.citylife.android.ui.model.CacheDataPools;
import waco.citylife.android.ui.tools.UiUtils;
import waco.citylife.android.ui.tools.WaitingView;
import waco.citylife.android.util.MMAlert;
import waco.citylife.android.util.SharePrefs;
import waco.citylife.android.util.StringUtil;
import waco.citylife.android.util.WXUtil;

public class ShopDetialIndexFragment extends Fragment implements View.OnClickListener {

	// ---------常量------------------------------------------
	private final String TAG = "ShopDetialIndexFragment";
	// ---------变量-------------------------------------------
	private Context mContext;

	/**
	 * Bound in initview, but initdata writes to them only when mshopBean is non-null.
	 */
	private TextView mtimetv,mpricestv,maddresstv,mphonetv,minfotv,menvironmenttv,mservicetv,mambiencetv;
	/**
	 * Written by the download thread in mBitmapRunnable and read by sendMegToWX; it stays null if
	 * the download or decode fails.
	 */
	Bitmap mbmp;
	private Button mattentionbt;

	/**
	 * Set from the reply in myFavorRequest, and inverted by toAttention before its request goes
	 * out.
	 */
	private boolean isFavorites; // 是否收藏
	private AddFavoriteFetch fetch = new AddFavoriteFetch();
	IsFavoritesShop favorite = new IsFavoritesShop();
	// --分享到微信群相关defines
	private static final int THUMB_SIZE = 140;
	private static final int THUMB_HIGHT_SIZE = 120;
	private static final int IO_BUFFER_SIZE = 1024;
	/**
	 * Both timeouts are in milliseconds, so each is 5000 ms.
	 */
	private static final int CONNECT_TIMEOUT = 5 * 1000;
	private static final int READ_TIMEOUT = 5 * 1000;
	/**
	 * toShare offers the timeline scene only when getWXAppSupportAPI returns at least this value;
	 * lower values get a toast instead.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	
	private IWXAPI api;
	private ShopBean mshopBean;

	View page;
	/**
	 * Stores the raw shop string under "ShopData", which onCreate reads back; fragment arguments
	 * are restored when Android re-creates the fragment.
	 */
	static ShopDetialIndexFragment newinstance(String data) {
		ShopDetialIndexFragment sf = new ShopDetialIndexFragment();
		Bundle bd = new Bundle();
		bd.putString("ShopData", data);
		sf.setArguments(bd);
		return sf;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();

		String data = getArguments().getString("ShopData");
		// ShopBean.get may return null; click listeners are registered only after initdata's null
		// check, so onClick never runs with a null bean.
		mshopBean = ShopBean.get(data);

		// A null bean is only logged here. The view setup and the follow query skip it.
		if (mshopBean == null) {
			LogUtil.v(TAG, "SHOP BEAN IS NULL");
		}
		api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the view itself; page is kept so
		// initdata can find its sub-views.
		page = inflater.inflate(R.layout.shop_info_index_fragment, container,
				false);
		return page;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initview(page);
	}

	private void initview(View v) {
		
		mattentionbt = (Button)v.findViewById(R.id.shop_detail_attention);
		mtimetv = (TextView)v.findViewById(R.id.shop_detail_time);
		mpricestv = (TextView)v.findViewById(R.id.shop_detail_prices);
		menvironmenttv = (TextView)v.findViewById(R.id.shop_detail_environment);
		mservicetv = (TextView)v.findViewById(R.id.shop_detail_service);
		mambiencetv = (TextView)v.findViewById(R.id.shop_detail_ambience);
		maddresstv = (TextView)v.findViewById(R.id.shop_detail_address);
		mphonetv = (TextView)v.findViewById(R.id.shop_detail_phone);
		minfotv = (TextView)v.findViewById(R.id.shop_detail_infomation);
		
		initdata();
	}

	private void initdata() {
		// This early return also skips registering every click listener and starting the picture
		// download, so a null bean leaves a static layout.
		if (mshopBean == null) {
			return;
		}
		String mstr;
		// Colouring starts at the space after the colon, which is index 5 here and index 3 for the
		// two-character labels below. For example, "人均: 50元" has length 7, so the span covers
		// 3..7, which is " 50元".
		mstr = "营业时间: "+mshopBean.ShopHours;
		mtimetv.setText(getForegroundColorSpan(mContext, mstr , 5, mstr.length(), Color.WHITE));
		
		mstr = "人均: "+mshopBean.AvgPrice+"元";
		mpricestv.setText(getForegroundColorSpan(mContext, mstr , 3, mstr.length(), Color.WHITE));
		
		mstr = "服务: "+mshopBean.ServiceNum;
		mservicetv.setText(getForegroundColorSpan(mContext, mstr , 3, mstr.length(), Color.WHITE));
		
		mstr = "氛围: "+mshopBean.MoodNum;
		mambiencetv.setText(getForegroundColorSpan(mContext, mstr , 3, mstr.length(), Color.WHITE));
		
		mstr = "环境: "+mshopBean.EnvironmentNum;
		menvironmenttv.setText(getForegroundColorSpan(mContext, mstr, 3, mstr.length(), Color.WHITE));
		
		maddresstv.setText(mshopBean.Address);
		
		// toDial tests this displayed text, not the field.
		mphonetv.setText(String.valueOf(mshopBean.Telephone));
		
		mstr = "简介: "+mshopBean.ShopDesc;
		minfotv.setText(getForegroundColorSpan(mContext, mstr , 3, mstr.length(), Color.WHITE));
		
		
		// Must run after the other fields, because setPopularityTextInfo may hide this layout.
		RelativeLayout mHotLayout = (RelativeLayout) page.findViewById(R.id.hot_relativelayout);
		setPopularityTextInfo(mHotLayout); //设置本店热度文字
		LinearLayout starLinear = (LinearLayout) page.findViewById(R.id.star_layout);
		UiUtils.initStar(mContext, starLinear, R.drawable.star,
				R.drawable.unstar, mshopBean.StarNum);
		
		
		mattentionbt.setOnClickListener(this);
		RelativeLayout maddressLy = (RelativeLayout) page.findViewById(R.id.shop_detail_address_ly);
		RelativeLayout mphoneLy = (RelativeLayout) page.findViewById(R.id.shop_detail_phone_ly);
		RelativeLayout minfoLy = (RelativeLayout) page.findViewById(R.id.shop_detail_infomation_ly);
		
		RelativeLayout mcommentLy = (RelativeLayout) page.findViewById(R.id.shop_detail_comment_ly);
		RelativeLayout mshareLy = (RelativeLayout) page.findViewById(R.id.shop_detail_share_ly);
		RelativeLayout mcorrectionLy = (RelativeLayout) page.findViewById(R.id.shop_detail_correction_ly);
		
		mHotLayout.setOnClickListener(this);
		maddressLy.setOnClickListener(this);
		mphoneLy.setOnClickListener(this);
		minfoLy.setOnClickListener(this);
		mcommentLy.setOnClickListener(this);
		mshareLy.setOnClickListener(this);
		mcorrectionLy.setOnClickListener(this);
		// The thread only sets mbmp; no view is updated when it finishes.
		new Thread(mBitmapRunnable).start();
	}
	
	protected void myFavorRequest() {
		favorite.setParams(mshopBean.ShopID);
		// A Handler built with no arguments binds to the calling thread's looper, so from onResume
		// the reply is handled on the main thread. A reply with msg.what other than 0 leaves
		// isFavorites and the label unchanged.
		favorite.request(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					// An error code of 0 from this query counts as followed; any other code counts
					// as not followed.
					if(favorite.getErrorCode()==0){
						isFavorites=true;
						mattentionbt.setText("取消关注");
					}else{
						isFavorites=false;
						mattentionbt.setText("关注");
					}
				}
			}
		});
	}
	
	//字体颜色
	public SpannableString getForegroundColorSpan(Context context, String str,
		int start, int end, int color) {
		SpannableString ss = new SpannableString(str);
		// The end index is exclusive, and EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge
		// uncoloured.
		ss.setSpan(new ForegroundColorSpan(color), start, end,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}
	
	/**
	 * 设置本店热度Text
	 * @param view 
	 */
	private void setPopularityTextInfo(View view) {
		// For ShopID 12 the mark is "12&", which is looked for inside the stored list of shops.
		String markStr = String.valueOf(mshopBean.ShopID) + "&";
		String allShopStr = SharePrefs.get(mContext, "shop_intro_info_to_shareprefs", "");
		// With no stored list, visibility is left as the layout sets it.
		if (StringUtil.isEmpty(allShopStr)) {
			return;
		}
		// 本店不在本地热度记录中时隐藏该view
		if (!allShopStr.contains(markStr)) {
			view.setVisibility(View.GONE);
		} else {

			// The per-shop entry, keyed by the ID, is split at its last '&'. For example, "356&4"
			// gives end 3, popularity "356" and rank "4". An entry with no '&' hides the view.
			String mStr = SharePrefs.get(mContext, String.valueOf(mshopBean.ShopID), "");
			view.setVisibility(View.VISIBLE);
			int end = mStr.lastIndexOf("&");
			if (end < 0) {
				view.setVisibility(View.GONE);
				return;
			}
			int strLength = mStr.length();
			LogUtil.v(TAG,"popularityNum:" + mStr.substring(0, end) + " ZoneNo: " + mStr.substring(end + 1, strLength));
			TextView popularityText = (TextView) view.findViewById(R.id.text_shop_popularity_num);
			TextView atZoneNo = (TextView) view.findViewById(R.id.text_at_zone_num);
			popularityText.setText("本店当前热度：" + mStr.substring(0, end));
			atZoneNo.setText(SystemConst.getCurrentCityName(mContext) + "排名第：" + mStr.substring(end + 1, strLength));
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Queried on every resume, so coming back from LoginActivity refreshes the button.
		if (UserSessionManager.isLogin() && mshopBean != null)
			myFavorRequest();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Each id here belongs to a view registered in initdata.
		if (id == R.id.shop_detail_attention) {
			// 点击关注
			toAttention();
		} else if (id == R.id.shop_detail_address_ly) {
			// 进入定位页面
			toLocation();
		} else if (id == R.id.shop_detail_phone_ly) {
			// 拨打电话
			toDial();
		} else if (id == R.id.shop_detail_infomation_ly) {
			// 查看简介
			toInfomation();
		} else if (id == R.id.shop_detail_comment_ly) {
			// 进入我的感受
			toComment();
		} else if (id == R.id.shop_detail_share_ly) {
			toShare();
		} else if (id == R.id.shop_detail_correction_ly) {
			// 我要报错
			toCorrection();
		} else if (id == R.id.hot_relativelayout) {
			Intent intent = new Intent(mContext, ShopContributionActivity.class);
			intent.putExtra("shopid", mshopBean.ShopID);
			startActivity(intent);
		}
	}
	
	private void toCorrection() {
		// The bean travels through CacheDataPools, keyed by the target activity's simple name,
		// rather than through intent extras.
		CacheDataPools.put(ReportCorrLbsWithShopActivity.class.getSimpleName(), mshopBean);
		startActivity(new Intent(mContext, ReportCorrLbsWithShopActivity.class));
	}

	private void toShare() {
		String[] items={"分享到微信","分享到朋友圈"};
		MMAlert.showAlert(mContext, null, items, null, new MMAlert.OnAlertSelectId(){
			@Override
			public void onClick(int whichButton) {
				// Item 0 sends to a chat session; item 1 posts to the timeline after the version
				// check.
				switch(whichButton){
				case 0:
					sendMegToWX(false);
					break;
				case 1:
					if (api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION) {
						sendMegToWX(true);
					} else {
						Toast.makeText(mContext, "当前微信版本不支持本功能", Toast.LENGTH_LONG)
								.show();
					}
					break;
				}
			}
		}, 0, -1000);
	}

	// 查看信息
	private void toInfomation() {
		Intent intent = new Intent(mContext, ShopDesActivity.class);
		intent.putExtra("ToTitle", mshopBean.ShopName);
		intent.putExtra("ShopDesc", mshopBean.ShopDesc);
		intent.putExtra("keyword", mshopBean.Keyword);
		startActivity(intent);
	}

	// 关注
	private void toAttention() {
		// A user who is not logged in is sent to LoginActivity; the follow state is re-read in
		// onResume on return.
		if (UserSessionManager.isLogin()) {
			WaitingView.show(mContext);
			// The flag and label change before the request, where 1 follows and 0 unfollows. The
			// reply handler reads the flipped flag to choose its toast.
			isFavorites = !isFavorites;
			if(isFavorites){
				mattentionbt.setText("取消关注");
				fetch.addParams(mshopBean.ShopID, 1);
			}else{
				mattentionbt.setText("关注");
				fetch.addParams(mshopBean.ShopID, 0);
			}
			
			fetch.request(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Hidden on every reply, success or not.
					WaitingView.hide();
					if (msg.what == 0) {
						if(isFavorites){
							Toast.makeText(mContext, "关注成功", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(mContext, "取消关注", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(mContext, fetch.getErrorDes(), Toast.LENGTH_SHORT).show();
					}
				}
			});
		} else {
			startActivity(new Intent(mContext, LoginActivity.class));
		}
	}

	// 查看评论
	private void toComment() {
		Intent commentintent = new Intent(mContext, MyFeelingActivity.class);
		commentintent.putExtra("ShopID", mshopBean.ShopID);
		startActivity(commentintent);

	}

	// 电话
	private void toDial() {
		// ACTION_DIAL opens the dialer with the number filled in and places no call.
		if (!"".equals(mphonetv.getText().toString())) {
			Intent myIntentDial = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + mshopBean.Telephone));
			startActivity(myIntentDial);
		}
	}

	// 定位
	private void toLocation() {
		// Stored as a one-element list under ShopLocationActivity's simple name.
		List<ShopBean> data = new ArrayList<ShopBean>();
		data.add(mshopBean);
		CacheDataPools.put(ShopLocationActivity.class.getSimpleName(), data);
		Intent intent = new Intent(mContext, ShopLocationActivity.class);
		mContext.startActivity(intent);
	}

	/**
	 * 发送消息到微信
	 * @param WXScene true 发到朋友圈，false 发给好友
	 */
	public void sendMegToWX(boolean WXScene){
		LogUtil.v(TAG, "mshopBean.SmallPicUrl: "+ mshopBean.SmallPicUrl);
		// Without a downloaded picture, nothing is sent.
		if(mbmp == null){
			LogUtil.v(TAG, "mBitmap  is null");
		}else{
			Bitmap thumbBmp = Bitmap.createScaledBitmap(mbmp, THUMB_SIZE, THUMB_HIGHT_SIZE, true);
			WXWebpageObject webpage = new WXWebpageObject();
			// The shared link carries the shop's ID as the shopid query value.
			webpage.webpageUrl = "http://www.shop-portal.example/Portal/wx/shopinfo.aspx?shopid="+mshopBean.ShopID+"&";
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = webpage;
			msg.title = String.valueOf(mshopBean.ShopName);
			msg.description = mshopBean.ShopDesc;
			msg.setThumbImage(thumbBmp);
			
			msg.thumbData = WXUtil.bmpToByteArray(thumbBmp, true); 
			
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The transaction is "webpage" followed by the current time in milliseconds, which
			// tells apart requests sent at different moments.
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			req.scene = WXScene? SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;
			api.sendReq(req);
        }
	}
	private String buildTransaction(final String type) {  
	    // A null type yields only the timestamp.
	    return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();  
	}
	
	/**
	 * Runs on the plain thread started by initdata. Any exception is printed and leaves mbmp as it
	 * was; the connection is disconnected in every case.
	 */
	private Runnable mBitmapRunnable = new Runnable() {
		@Override
		public void run() {
			HttpURLConnection connection = null;
			BufferedInputStream in = null;
			try {
				URL url = new URL(mshopBean.SmallPicUrl);
				connection = (HttpURLConnection) url.openConnection();
				in = new BufferedInputStream(connection.getInputStream(),
						IO_BUFFER_SIZE);
				connection.setConnectTimeout(CONNECT_TIMEOUT);
				connection.setReadTimeout(READ_TIMEOUT);
				// The response code is only logged, and decoding is tried whatever the code is.
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					LogUtil.v(TAG, "HttpURLConnection  OK ");
				}
				// decodeStream returns null for data it cannot decode, which keeps sharing
				// disabled.
				mbmp = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		}
	};
}
