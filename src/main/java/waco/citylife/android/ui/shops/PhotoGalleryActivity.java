/*
 * Shows a swipeable photo gallery in one of three modes chosen from intent extras: a user's album
 * when both shop id and product id are zero, a mall product's picture list when the product id is
 * positive, and a shop's album otherwise. User and shop pictures are fetched asynchronously into
 * one shared PhotoListAdapter. The gallery's selection listener keeps mPosition current, and every
 * action button (like, share, report, save) acts on the picture at mPosition. Saving and sharing
 * both run through DownLoadBitmapTask, and sharing and liking finish through mHandler messages.
 * The lifecycle methods toggle, flush and close the adapter's image fetcher cache.
 */
package waco.citylife.android.ui.shops;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.brabetix.util.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import waco.citylife.android.R;
import waco.citylife.android.bean.UserPicBean;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.fetch.GetUserPicFetch;
import waco.citylife.android.fetch.PhotoFetch;
import waco.citylife.android.fetch.PopularityLikeYouPicFetch;
import waco.citylife.android.fetch.ReportPicFetch;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.ui.activity.account.LoginActivity;
import waco.citylife.android.ui.adapter.PhotoListAdapter;
import com.brabetix.bitmapfetch.BitmapLoader;
import waco.citylife.android.ui.tools.WaitingView;
import waco.citylife.android.util.MMAlert;
import waco.citylife.android.util.WXUtil;

public class PhotoGalleryActivity extends BaseActivity {
	/**
	 * Initial selected index in shop and product modes.
	 */
	int startPosition;
	protected int mPosition;
	private int shopId;
	private int userId;
	protected String userName;
	/**
	 * Passed as the third argument to ufetcher.setParams in user mode.
	 */
	int UserTotal = 0;
	/**
	 * Initial selected index in user mode, defaulting to -1 when the extra is absent.
	 */
	int userPos;
	GalleryExt mGallery;
	int linearWidth, linearHeight;
	PhotoListAdapter galleryAdapter;
	protected ImageView likePic;
	protected ImageView sharePic;
	protected ImageView reportPic;
	private Button keep;
	private boolean islike = false;
	PopularityLikeYouPicFetch mFetch;
	private int mallproductid;
	private List<String> mallproductlist = new ArrayList<String>();

	PhotoFetch fetcher = new PhotoFetch();
	GetUserPicFetch ufetcher = new GetUserPicFetch();

	/**
	 * Set by ToWechat and read by mHandler after the download finishes: true picks the timeline
	 * scene, false the chat session.
	 */
	boolean is2WeFriendZone = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_gallery);
		// Created before any share, because SharePic queries api.getWXAppSupportAPI and
		// sendMegToWX sends through it.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		shopId = getIntent().getIntExtra("SHOP_ID", 0);
		startPosition = getIntent().getIntExtra("PositionId", 0);
		userId = getIntent().getIntExtra("User_ID", 0);
		userPos = getIntent().getIntExtra("UPositionId", -1);
		UserTotal = getIntent().getIntExtra("UserTotalPage", 0);
		// The waiting view is hidden by the fetch callbacks, by the product branch, or by the
		// catch below when initGallery throws.
		WaitingView.show(this);
		userName = getIntent().getStringExtra("NickName");
		mallproductid = getIntent().getIntExtra("productid", 0);
		mallproductlist = getIntent().getStringArrayListExtra("piclist");
		initTitle("相册");
		Button backButton = (Button) this.findViewById(R.id.back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		try {
			initGallery();
		} catch (Exception e) {
			WaitingView.hide();
			e.printStackTrace();
		}
	}

	private void initGallery() {
		likePic = (ImageView) this.findViewById(R.id.like_pic);
		sharePic = (ImageView) this.findViewById(R.id.share_pic);
		reportPic = (ImageView) this.findViewById(R.id.report_pic);
		
		keep = (Button) this.findViewById(R.id.keep);
		keep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving needs mounted external storage, and it downloads the large picture URL
				// with shareToWeChat false.
				if (android.os.Environment.getExternalStorageState().equals(
						android.os.Environment.MEDIA_MOUNTED)) {
					DownLoadBitmapTask keepTask = new DownLoadBitmapTask(false);
					keepTask.execute(galleryAdapter
							.getItem(mPosition).BigPicUrl);
				} else {

					Toast.makeText(mContext, "您的手机还没装sd卡，无法保存", 500).show();
				}
			}
		});
		

		galleryAdapter = new PhotoListAdapter(mContext);
		galleryAdapter.setImageFetcher(getSupportFragmentManager());
		galleryAdapter.mImageFetcher
				.setLoadingImage(R.drawable.square_ic_launcher);
		mGallery = (GalleryExt) findViewById(R.id.photo_gallery);
		WaitingView.show(mContext);
		// Product mode is checked before shop mode, so shopId 12 with productid 5 shows the
		// product list, while shopId 12 with productid 0 shows the shop album.
		if ((this.shopId == 0) && (this.mallproductid == 0)) {
			// 用户相册
			likePic.setVisibility(View.VISIBLE);
			sharePic.setVisibility(View.VISIBLE);

			ufetcher.setParams(userId, 0, UserTotal);
			ufetcher.request(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					WaitingView.hide();
					// A what value of 0 counts as success; any other value only hides the waiting
					// view and leaves the gallery without an adapter.
					if (msg.what == 0) {
						galleryAdapter.picListType = 2;
						List<UserPicBean> listuser = ufetcher.getList();
						galleryAdapter.uList.addAll(listuser);
						mGallery.setAdapter(galleryAdapter);
						WaitingView.hide();
						// mPosition is assigned directly as well, so the action buttons use the
						// starting picture.
						mGallery.setSelection(userPos);
						mPosition = userPos;
						// Only the initial picture's liked state is set here; onItemSelected sets
						// or clears it for later selections.
						if (galleryAdapter.getUserPicItem(mPosition).LikeStatus == 1) {
							 likePic.setSelected(true);
						}
					}

				}
			});
		}else if(mallproductid>0){
			// No request is made in product mode, so the waiting view is hidden at once and the
			// pictures come from the "piclist" extra.
			WaitingView.hide();
			likePic.setVisibility(View.GONE);
			sharePic.setVisibility(View.GONE);
			reportPic.setVisibility(View.GONE);
			// With an empty list no adapter is set and the gallery stays blank.
			if(mallproductlist.size()>0){
				galleryAdapter.productpiclist.addAll(mallproductlist);
				mGallery.setAdapter(galleryAdapter);
				mGallery.setSelection(startPosition);
			}
			
		}else {
			// 商家相册
			likePic.setVisibility(View.GONE);
			fetcher.addParams(shopId, 0);

			fetcher.request(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					WaitingView.hide();
					if (msg.what == 0) {
						galleryAdapter.mList.addAll(fetcher.getShopPicList());
						mGallery.setAdapter(galleryAdapter);
						mGallery.setSelection(startPosition);
						mPosition = startPosition;
					}
				}
			});
		}

		mGallery.setSpacing(20);
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The title becomes the one-based position over the total, e.g. position 2 of 10
				// items gives "3/10".
				initTitle((position + 1) + "/" + galleryAdapter.getCount());
				mPosition = position;
				// Like state is tracked only in user mode, the only mode where the like button is
				// shown.
				if ((mallproductid == 0)&&(shopId == 0)) {
					if (galleryAdapter.getUserPicItem(position).LikeStatus == 1) {
						 likePic.setSelected(true);
					}else {
						likePic.setSelected(false);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		likePic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A user cannot like pictures in their own album, checked against the session UID.
				// The icon is selected before the request returns.
				if (userId != UserSessionManager.getUserInfo().UID) {
					likePic.setSelected(true);
					LikePic(galleryAdapter.getUserPicItem(mPosition).ID);
				} else {
					Toast.makeText(mContext, "不能评价自己的照片。", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		sharePic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharePic(galleryAdapter.getItem(mPosition).PicID);
			}
		});
		
		reportPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!UserSessionManager.isLogin()){
					startActivity(new Intent(mContext,LoginActivity.class));
				}else{
					new AlertDialog.Builder(mContext)
					.setTitle("举报照片")
					.setMessage("您确定要举报该照片？")
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							})
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// A shop id of 0 reports the item's PicID with action 1, and a
									// nonzero shop id reports the shop item's BigPicID with action
									// 2. Product mode hides this button.
									if (shopId == 0) {
										ReportPic(galleryAdapter.getItem(mPosition).PicID, 1);
									} else {
										ReportPic(galleryAdapter.getShopPicItem(mPosition).BigPicID, 2);
									}
								}
							}).show();
				}
			}
		});
	}

	/**
	 * A positive what counts as success here and posts SEND_LIKE_PIC, so notifydata runs through
	 * mHandler. The fetch's error description is toasted in both cases.
	 */
	private void LikePic(int PicID) {
		mFetch = new PopularityLikeYouPicFetch();
		mFetch.setParamters(PicID);
		mFetch.request(new Handler() {
			@Override
			public void handleMessage(Message msg) {

				if (msg.what > 0) {

					mHandler.sendEmptyMessage(SEND_LIKE_PIC);
					Toast.makeText(mContext, "" + mFetch.getErrorDes(),
							Toast.LENGTH_SHORT).show();

				} else {
					Toast.makeText(mContext, "" + mFetch.getErrorDes(),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Marks the current user picture as liked and refreshes the adapter, so the flag is still
	 * right when the user swipes back to it.
	 */
	private void notifydata() {
		galleryAdapter.getUserPicItem(mPosition).LikeStatus = 1;
		LogUtil.v(TAG, "点击喜欢后修改状态"+ galleryAdapter.getUserPicItem(mPosition).LikeStatus);
		galleryAdapter.notifyDataSetChanged();
	}

	/**
	 * Height and width of the share thumbnail, which is 140 wide and 120 high.
	 */
	private final static int THUMB_HIGHT_SIZE = 120;
	private final static int THUMB_SIZE = 140;
	/**
	 * Compared with the installed client's supported API level to decide whether timeline sharing
	 * is allowed.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	private IWXAPI api;

	private void SharePic(int PicID) {
		final String[] items = { "分享到微信", "分享到朋友圈" };
		// Option 0 shares to a chat session, and option 1 shares to the timeline only when the
		// client level reaches TIMELINE_SUPPORTED_VERSION.
		MMAlert.showAlert(mContext, null, items, null,
				new MMAlert.OnAlertSelectId() {

					@Override
					public void onClick(int whichButton) {

						switch (whichButton) {
						case 0:
							ToWechat(false);
							break;
						case 1:
							if (api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION) {
								ToWechat(true);
							} else {
								Toast.makeText(PhotoGalleryActivity.this,
										"当前微信版本不支持本功能", Toast.LENGTH_LONG)
										.show();
							}
							break;
						default:
							break;

						}
					}

				}, 0, -1000);

	}

	/**
	 * Downloads one image off the main thread, then either hands it to the WeChat share path or
	 * saves it to external storage, depending on the flag given at construction.
	 */
	class DownLoadBitmapTask extends AsyncTask<String, Integer, Bitmap> {

		private MediaScannerConnection msc;
		
		// true: share to WeChat, false: save to SD card
		boolean shareToWeChat = true;
		public DownLoadBitmapTask(boolean toWeChat){
			shareToWeChat = toWeChat;
		}
		
		@Override
		protected Bitmap doInBackground(String... params) {

			Bitmap bitmap = null;
			try {
				// Only the first URL is used; with no arguments the result stays null and the
				// failure toast is shown.
				int count = params.length;

				if (count > 0) {
					String urlString = params[0];
					URL u = new URL(urlString);
					bitmap = BitmapLoader.downloadImage(u);
				}
			} catch (Exception e) {
				// Any failure, including a malformed URL, yields null, which onPostExecute reports
				// as a download failure.
				bitmap = null;
				e.printStackTrace();
			}

			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap res) {

			if (res == null) {
				Toast.makeText(mContext, "图片下载失败。", Toast.LENGTH_SHORT).show();
				return;
			}else if(shareToWeChat){
				// The bitmap is passed through the mBitmap field, because the handler message
				// carries only a code and sendMegToWX reads that field.
				mBitmap = res;
				mHandler.sendEmptyMessage(SEND_MSG_TO_WECHAT);
			}else{
				storeInSD(res);
				// storeInSD sets imageFile to null on any write failure, which is the only failure
				// signal it gives.
				if (imageFile == null) {
					Toast.makeText(PhotoGalleryActivity.this, "保存到sd卡失败",
							Toast.LENGTH_SHORT).show();
					return;
				}
				msc = new MediaScannerConnection(PhotoGalleryActivity.this,
						new MediaScannerConnection.MediaScannerConnectionClient() {
							public void onScanCompleted(String path, Uri uri) {
								msc.scanFile("/sdcard/image.jpg", "image/jpeg");
							}

							public void onMediaScannerConnected() {
								msc.disconnect();
							}
						});
				// Asks the media scanner to index the saved file so it appears in gallery apps.
				PhotoGalleryActivity.this.sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
								+ imageFile.toString())));
				Toast.makeText(PhotoGalleryActivity.this, "保存到sd卡成功",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Both branches show the fetch's error description, so the server text alone tells success
	 * from failure.
	 */
	private void ReportPic(int PicID,final int action) {
		final ReportPicFetch	Reportfetch = new ReportPicFetch();
		Reportfetch.setParams(PicID,action);
		Reportfetch.request(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					Toast.makeText(mContext, Reportfetch.getErrorDes(),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, Reportfetch.getErrorDes(),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Gives a unique-per-millisecond transaction id: the type followed by the current time in
	 * milliseconds, or the milliseconds alone when the type is null.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * The flag must be stored before the download starts, because mHandler reads it only after the
	 * task completes.
	 */
	private void ToWechat(boolean is2FriendZone) {
		is2WeFriendZone = is2FriendZone;
		DownLoadBitmapTask task = new DownLoadBitmapTask(true);
		// The small picture is downloaded for the thumbnail, while the shared link points to the
		// large picture.
		task.execute(galleryAdapter.getItem(mPosition).SmallPicUrl);
	}

	/**
	 * Message codes for mHandler: one triggers sendMegToWX after a share download, the other
	 * triggers notifydata after a successful like.
	 */
	final int SEND_MSG_TO_WECHAT = 1001;
	final int SEND_LIKE_PIC = 1002;
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			LogUtil.v(TAG, "handle接受到的消息号" + msg);
			if (msg.what == SEND_MSG_TO_WECHAT) {
				sendMegToWX(is2WeFriendZone);
			} else if (msg.what == SEND_LIKE_PIC) {
				notifydata();
			}
		}
	};

	Bitmap mBitmap = null;

	@SuppressWarnings("static-access")
	private void sendMegToWX(boolean WXScene) {
		// Scales the downloaded bitmap to 140 by 120 before converting it to bytes as the message
		// thumbnail.
		Bitmap thumb = Bitmap.createScaledBitmap(mBitmap, THUMB_SIZE,
				THUMB_HIGHT_SIZE, true);
		
		LogUtil.v("", "Bitmap " + galleryAdapter.getItem(mPosition).SmallPicUrl);
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = galleryAdapter.getItem(mPosition).BigPicUrl;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = webpage;
		msg.title = "照片";
		msg.description = "我向你推荐一张照片.";
		msg.thumbData = WXUtil.bmpToByteArray(thumb, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("image");
		req.message = msg;
		// true sends to the timeline and false to a chat session.
		req.scene =  (WXScene) ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	/**
	 * Set by storeInSD to the written file, or null when writing failed; read by
	 * DownLoadBitmapTask right afterwards.
	 */
	private File imageFile;

	private void storeInSD(Bitmap bitmap) {

		File sdFile = android.os.Environment.getExternalStorageDirectory();
		// This directory is the external storage root itself, so files are saved directly there.
		File file = new File(sdFile + "/");
		if (!file.exists()) {
			file.mkdir();
		}
		// The file name is the current second, e.g. yyyyMMddHHmmss.png; two saves in the same
		// second target the same file, and the output stream then overwrites it.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String fileNameRandom = formatter.format(curDate);
		imageFile = new File(file, fileNameRandom + ".png");
		try {
			imageFile.createNewFile();
			FileOutputStream fos = new FileOutputStream(imageFile);
			// PNG is lossless, so the quality value 50 has no effect; a false return from compress
			// clears imageFile.
			boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 50, fos);
			fos.flush();
			fos.close();
			if (!written) {
				imageFile = null;
			}
		} catch (FileNotFoundException e) {
			imageFile = null;
			e.printStackTrace();
		} catch (IOException e) {
			imageFile = null;
			e.printStackTrace();
		}
	}

	public void onResume() {
		super.onResume();
		// Lets the image fetcher run its tasks again while the activity is visible.
		galleryAdapter.mImageFetcher.setExitTasksEarly(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Tells pending image loads to stop early and writes the cache out while the activity is
		// paused.
		galleryAdapter.mImageFetcher.setExitTasksEarly(true);
		galleryAdapter.mImageFetcher.flushCache();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the fetcher's cache when the activity is destroyed.
		galleryAdapter.mImageFetcher.closeCache();
	}

}
