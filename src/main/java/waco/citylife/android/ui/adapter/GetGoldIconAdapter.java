/*
 * Lists purchasable gold coin packages fetched by GetIAPProductIDSFetch, and runs an Alipay
 * payment when a row's price button is tapped. The tap asks the server for a signed order for that
 * package and hands it to MobileSecurePayer. The payer's reply comes back to mHandler. On status
 * "9000" the reply is sent to AliCheckRecepitFetch for verification, and a successful check
 * returns the bought package's WealthNum to the calling activity, which is then finished.
 * mPosition, tradeStatus and mProgress are shared between the click and these callbacks.
 */
package waco.citylife.android.ui.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brabetix.bitmapfetch.ImageCache;
import com.brabetix.bitmapfetch.ImageFetcher;
import com.brabetix.util.LogUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import waco.citylife.android.R;
import waco.citylife.android.alixpay.AliSignRecepitFetch;
import waco.citylife.android.alixpay.BaseHelper;
import waco.citylife.android.alixpay.MobileSecurePayHelper;
import waco.citylife.android.alixpay.MobileSecurePayer;
import waco.citylife.android.bean.GoldCoinBean;
import waco.citylife.android.fetch.AliCheckRecepitFetch;
import waco.citylife.android.fetch.GetIAPProductIDSFetch;

public class GetGoldIconAdapter extends BaseListAdapter<GoldHolder, GoldCoinBean> {
	
	
	protected static final String TAG = "GetGoldIconAdapter";

	protected ImageCache.ImageCacheParams cacheParams;

	protected int mImageThumbSize;

	public ImageFetcher mImageFetcher;

	public ProgressDialog mProgress = null;
	
	int UID;
	
	/**
	 * Status code parsed from the most recent payment reply, written by mHandler and
	 * checkSignTest.
	 */
	String tradeStatus;
	Activity mActivity;
	GetIAPProductIDSFetch fetch = new GetIAPProductIDSFetch();
	/**
	 * Row whose button was tapped last; the verification success path reads it to pick which
	 * WealthNum to return.
	 */
	int mPosition = 0;
	
	public GetGoldIconAdapter(Context ctx,int uid,Activity activity) {
		
		super(ctx);
		UID = uid;
		mImageThumbSize = context.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
		mActivity = activity;
		
	}

	/**
	 * Must be called before rows are bound, because setViewContent uses mImageFetcher. A 1x1
	 * bitmap is used as the loading image, so the slot stays blank while the thumbnail loads.
	 */
	public void setImageFetcher(FragmentManager fragmentManager) {
		cacheParams = new ImageCache.ImageCacheParams(context, "thumbs");
		mImageFetcher = new ImageFetcher(context, mImageThumbSize);
		Bitmap bitmap = Bitmap.createBitmap(1, 1,Bitmap.Config.ARGB_8888);
		mImageFetcher.setLoadingImage(bitmap);
		mImageFetcher.setImageFadeIn(false);
		mImageFetcher.addImageCache(fragmentManager, cacheParams);
	}
	
	@Override
	protected void setViewContent(GoldHolder holder, GoldCoinBean bean, final int position) {
		// Tagging the view with the URL associates the image view with the picture it is meant to
		// show.
		holder.pic.setTag(bean.PicUrl);
		mImageFetcher.loadImage(bean.PicUrl, holder.pic,0);
		holder.goldName.setText(bean.Pname);
		holder.goldCount.setText(bean.Remark);
		holder.buyReturn.setText("¥" + bean.Price);
		// The listener is replaced on every bind, so the captured position follows the row a
		// recycled view now shows.
		holder.buyReturn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				useAlipay(position);
				// Set after useAlipay returns; it is read only in the handlers that process the
				// later payment reply.
				mPosition = position;
			}
		});
	}
	
	public List<GoldCoinBean> getBeanList(){
		return mBeanList;
	}
	
	@Override
	protected View createItem() {
		return View.inflate(context, R.layout.gold_coin_item, null);
	}

	@Override
	protected GoldHolder initHolder(View view) {
		GoldHolder holder = new GoldHolder();
		holder.pic = (ImageView) view.findViewById(R.id.gold_type_icon);
		holder.goldCount = (TextView) view.findViewById(R.id.gold_count);
		holder.buyReturn = (Button) view.findViewById(R.id.buy_goldcoin_btn);
		holder.goldName = (TextView) view.findViewById(R.id.gold_name);
		return holder;
	}


	@Override
	protected void doRequest() {
		fetch.setParamters();
		fetch.request(new Handler(){
			
			@Override
			public void handleMessage(Message msg) {
				// Only what == 0 is handled. If the list is empty or the fetch fails, appendData
				// never runs and the footer stays in the loading state.
				if(msg.what == 0){
					int size = fetch.getList().size();
					LogUtil.v("", size+"");
					if(size > 0){
						appendData(fetch.getList());
					}else{
						Toast.makeText(context, "夜都市金币系统更新中，暂时关闭金币购买渠道，具体开放时间请留意夜都市系统通知。", Toast.LENGTH_SHORT).show();
					}
				}
				
			}
		});
	}
	
	private void useAlipay(int position) {
		
			//信息检测
			MobileSecurePayHelper mspHelper=new MobileSecurePayHelper(context);
			// The payment runs only when this detection succeeds; otherwise the tap does nothing
			// further here.
			boolean isMobile_spExist=mspHelper.detectMobile_sp();
			
			if (isMobile_spExist) {

				if (!checkInfo()) {
					BaseHelper.showDialog(
							mActivity,
							"提示",
							"缺少partner或者seller，请在src/com/alipay/android/appDemo4/PartnerConfig.java中增加。",
							R.drawable.infoicon);
				} else {
					try {
						// Declared final so the reply handler can read the signed receipt. The PID
						// of the tapped package is sent.
						final AliSignRecepitFetch mSignFetch = new AliSignRecepitFetch();
						mSignFetch.setParams(getBeanList().get(position).PID);
						mSignFetch.request(new Handler(){
							
							@Override
							public void handleMessage(Message msg) {
								if (msg.what == 0) {
									String info = mSignFetch.getRecepit();
									Log.v("orderInfo:", info);
									MobileSecurePayer msp = new MobileSecurePayer();
									// The reply goes to mHandler with what code 1, which matches
									// the only case mHandler handles.
									boolean bRet = msp.pay(info, mHandler,
											1, mActivity);
		
									if (bRet) {
										// 显示“正在支付”进度条
										closeProgress();
										mProgress = BaseHelper.showProgress(
												context, null, "正在支付", false, true);
									} 
								}
							}
						});
	
					}catch (Exception e1) {
						// Catches only errors while starting the sign request; errors inside the
						// later reply are not caught here.
						Toast.makeText(context, R.string.remote_call_failed,Toast.LENGTH_SHORT).show();
					}
				}
			}
	}

	/**
	 * 设置商户信息
	 * 
	 * @return true信息设置正确，false信息设置错误或无信息.
	 */
	private boolean checkInfo() {
		String partner = "ALIPAY_PARTNER_ID";
		String seller = "ALIPAY_PARTNER_ID";

		// Passes only when both strings are non-null and non-empty.
		if ((partner != null && partner.length() > 0)
				&& (seller != null && seller.length() > 0))
			return true;

		return false;
	}
	
	/**
	 * Runs the verification path on a built payment reply instead of a real payer reply, using the
	 * same status parsing and check fetch as mHandler.
	 */
	private void checkSignTest(String result) {

		
		String test = "partner=\\\"ALIPAY_PARTNER_ID\\\"&seller=\\\"ALIPAY_PARTNER_ID\\\"&out_trade_no=\\\"201311271002080455\\\"&subject=\\\"一把金币\\\"&body=\\\"4200金\\\"&total_fee=\\\"6\\\"&notify_url=\\\"http%3a%2f%2fpay.example%2fAPI%2fUser%2fAliNotify\\\"&success=\\\"true\\\"&sign_type=\\\"RSA\\\"&sign=\\\"M2mPL/kg/2nwYrDAd5O8FNS9Q6OIQgrlTH0mHFnI9iQWjI7u+Ha7aWzccM6F1NIM6Y2ltiRoaITiNkTJvHojvbeIfqt5Zv6HufeXBuXtw87WhH4BNMATrVEZZ05wpJai4pGvRj1V9/wkdX01FqBJgw6maWCShmeX7WulVZztxYg=\\\"";

		String newStr = "ResultStatus={9000};memo={};result={"
				+ test + "}";
		Log.e(TAG, newStr);

		// 获取交易状态码

		tradeStatus = "ResultStatus={";

		int imemoStart = newStr.indexOf("ResultStatus=");

		// Worked example: "ResultStatus=" is at 0 and "ResultStatus={" has 14 characters, so
		// parsing starts at 14. "};memo=" is at 18, so substring(14, 18) yields "9000".
		imemoStart += tradeStatus.length();

		int imemoEnd = newStr.indexOf("};memo=");

		tradeStatus = newStr.substring(imemoStart, imemoEnd);

		// 先验签通知
		JSONObject objContent = BaseHelper.string2JSON(newStr.replace("{", "").replace("}", ""), ";");

		try {
			// 验签时，返回的result={}中的键值对组成的字符串
			objContent.getString("result");

			LogUtil.v(TAG, "Test result: " + objContent.toString());
			
			
			
			final AliCheckRecepitFetch mCheckFetch = new AliCheckRecepitFetch();
			mCheckFetch.addParams(objContent.toString());
			mCheckFetch.request(new Handler() {
				
				@Override
				public void handleMessage(Message msg) {
					// what 4 means the signature check failed and shows a dialog. what 0 returns
					// the gold. Any other code shows the fetch's error text if it has one.
					if (msg.what == 4) {
						
						BaseHelper.showDialog(
								mActivity,
								"提示",
								mActivity.getResources().getString(
										R.string.check_sign_failed),
								android.R.drawable.ic_dialog_alert);
					} else if (msg.what == 0) {
						Intent intent = new Intent();
						intent.putExtra("Gold", getItem(mPosition).WealthNum);
						// Result code 200 with the "Gold" extra tells the caller how much was
						// bought.
						mActivity.setResult(200, intent);
						mActivity.finish();
					} else {
						if(mCheckFetch.getErrorDes() != null){
							Toast.makeText(context, "" + mCheckFetch.getErrorDes(), Toast.LENGTH_SHORT).show();
						}	
					}
				}});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Receives the result string from MobileSecurePayer in msg.obj and handles only what == 1.
	 */
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			try {
				
				String strRet = (String) msg.obj;
				Log.e(TAG, strRet);
				switch (msg.what) {
				case 1: {

					closeProgress();
					BaseHelper.log(TAG, strRet);
					try {

						// 获取交易状态码

						tradeStatus = "resultStatus={";

						// The lowercase key is matched here. If either marker is missing, indexOf
						// gives -1, substring throws, and the catch below shows the raw reply in a
						// dialog.
						int imemoStart = strRet.indexOf("resultStatus=");

						imemoStart += tradeStatus.length();

						int imemoEnd = strRet.indexOf("};memo=");

						tradeStatus = strRet.substring(imemoStart, imemoEnd);

						// 先验签通知
						JSONObject objContent = BaseHelper.string2JSON(strRet.replace("{", "").replace("}", "").replace("resultStatus=", "ResultStatus="), ";");
						String result = objContent.toString();
						Log.e(TAG, "objContent.toString(): " + result);
						
						// Only "9000" leads to the success dialog and server verification; any
						// other code shows a failure dialog with that code.
						if (tradeStatus.equals("9000")) {
							BaseHelper.showDialog(
									mActivity,
									"提示",
									"支付成功。交易状态码：" + tradeStatus,
									R.drawable.infoicon);

							final AliCheckRecepitFetch mCheckFetch = new AliCheckRecepitFetch();
							mCheckFetch.addParams(result);
							mCheckFetch.request(new Handler() {
								
								@Override
								public void handleMessage(Message msg) {
									if (msg.what == 4) {
										
										BaseHelper.showDialog(
												mActivity,
												"提示",
												mActivity.getResources().getString(
														R.string.check_sign_failed),
														android.R.drawable.ic_dialog_alert);
									} else if (msg.what == 0) {
										Intent intent = new Intent();
										intent.putExtra("Gold", getItem(mPosition).WealthNum);
										mActivity.setResult(200, intent);
										mActivity.finish();
									} else {
										if(mCheckFetch.getErrorDes() != null){
											Toast.makeText(context, "" + mCheckFetch.getErrorDes(), Toast.LENGTH_SHORT).show();
										}	
									}
								}});

						} else {
							BaseHelper.showDialog(
									mActivity,
									"提示",
									"支付失败。交易状态码:" + tradeStatus,
									R.drawable.infoicon);
						}
					} catch (Exception e) {
						e.printStackTrace();
						BaseHelper.showDialog(
								mActivity,
								"提示",
								strRet,
								R.drawable.infoicon);
					}

				}
				break;
				}
				// Runs for every message, whether or not the switch handled it.
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
	
	/**
	 * 关闭进度条
	 */
	void closeProgress() {
		try {
			// Setting the field to null makes repeated calls do nothing; errors from dismiss are
			// only logged.
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Cancelling the dialog is forwarded to the activity as a Back key down event.
	 */
	public static class AlixOnCancelListener implements DialogInterface.OnCancelListener {
		Activity mcontext;
		public AlixOnCancelListener(Activity context){
			mcontext = context;
		}
		
		@Override
		public void onCancel(DialogInterface dialog) {
			// Calls onKeyDown directly, so the activity's own back-key handling runs as if Back
			// had been pressed.
			mcontext.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		}
	}
	
}
