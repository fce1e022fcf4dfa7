/*
 * Shows another user's profile and the actions the logged-in user can take on it. onCreate reads
 * the intent extras and prepares the image fetcher, then initview installs the index fragment.
 * getDetailInfo then loads the profile asynchronously. On success it updates the local friend and
 * recent-contact tables, sets the privacy flags and calls initdata, which fills the header, labels
 * the action bar and attaches the click and tab listeners that read mbean. The action bar can like
 * or unlike, send a gift or accept, and add a friend, chat or refuse; the edit menu deletes or
 * blacklists a friend. Leaving returns result code 1 carrying the like state, uid and list
 * position.
 */
package waco.citylife.android.ui.activity.friend;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.brabetix.bitmapfetch.ImageCache;
import com.brabetix.bitmapfetch.ImageFetcher;
import com.brabetix.util.LogUtil;

import java.io.File;
import java.util.HashMap;

import waco.citylife.android.R;
import waco.citylife.android.bean.FriendChatBean;
import waco.citylife.android.bean.MsgBean;
import waco.citylife.android.bean.PrivacyBean;
import waco.citylife.android.bean.UserDetailBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.fetch.AddFriToBlackList;
import waco.citylife.android.fetch.CheckFrindFetch;
import waco.citylife.android.fetch.DeleteFriend;
import waco.citylife.android.fetch.GetUserDetailInfo;
import waco.citylife.android.fetch.PopularityLikeYouFetch;
import waco.citylife.android.fetch.PopulartyDisLikeYouFetch;
import waco.citylife.android.fetch.ShopsSearchFetch;
import waco.citylife.android.sqlite.SQLiterSyncFetcherImp;
import waco.citylife.android.table.UserRecentlyContantTable;
import waco.citylife.android.table.UserTable;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.ui.activity.account.MyDetailGalleryFragments;
import waco.citylife.android.ui.activity.account.MyDetailGiftFragment;
import waco.citylife.android.ui.activity.chat.ChatActivity;
import waco.citylife.android.ui.activity.newview.OverView;
import waco.citylife.android.ui.tools.WaitingView;
import waco.citylife.android.util.MMAlert;
import waco.citylife.android.util.SharePrefs;
import waco.citylife.android.util.StringUtil;

/**
 * One onClick method dispatches every registered button by view id. The pull-to-refresh callback
 * only ends the refresh gesture.
 */
public class FriDetailInfoActivity extends BaseActivity implements View.OnClickListener, OverView.RefreshListener
{
	private OverView mRefreshableView;	 
	private TextView mgifttv, maddfriendtv, mliketv;
	private ImageView mgiftiv, maddfriendiv, mlikeiv, msexiv;
	private LinearLayout mgiftll, maddfriendll, mlikell;
	private Button mback, medit;
	private ImageView mhead, mbackround;
	private TextView msextv; 
	private TextView mpopularity, mcity, mgold;
	private Bundle mBeanList;
	private Context mContext;
	private ShopsSearchFetch mFetcher = new ShopsSearchFetch();
	private UserDetailBean mbean;
	/**
	 * Path of the city database that getCityName opens directly on each call.
	 */
	private File f = new File("/data/data/waco.citylife.android/databases/mycity.db");

	/**
	 * Profile owner's id from the "UID" extra, 0 when absent; getDetailInfo reads it again before
	 * the request.
	 */
	private int uid = 0;
	/**
	 * Logged-in user's id from shared preferences, 0 when unset; it is compared with the loaded
	 * UID to block liking, gifting, chatting or adding oneself.
	 */
	private int mLogUid = 0;
	/**
	 * Position from the "Position" extra, -1 when absent; any other value makes sendChat reset the
	 * stored chat count.
	 */
	private int FriListPos = -1;
	/**
	 * isfov starts from LikeStatus == 1 and changes only after a successful like or unlike
	 * request; it is handed back to the caller as "backisfov".
	 */
	private boolean isfriend = false, isfov = false;
	private boolean isfrommsg = false;
	private GetUserDetailInfo fetcher = new GetUserDetailInfo();
	
	private int ok = 0;

	private PopularityLikeYouFetch mFetch;
	private PopulartyDisLikeYouFetch mdisFetch;

	private RadioGroup mRadioGroup;
	private FragmentTransaction ft;

	int diswidth = 0;
	int dishight = 0;
	/**
	 * Position from the "positions" extra; -2 means none, and it is put into the result only when
	 * it differs from -2.
	 */
	private int Pos = -2;
	private CheckFrindFetch mCheckFriFetch = new CheckFrindFetch();
	private MsgBean msgbean;
	private Fragment mpersonalindex;
	private Fragment mpsgallery;
	private Fragment mpsdynamic;
	private Fragment mpsgift;
	private ImageFetcher mImageFetcher;
	private int mImageThumbSize;
	private int mImageThumbSizes;
	PrivacyBean mPrivacyBean;
	private final String SEND_DETAIL_YORN_BOARD = "msg_from_detail_add_or_no";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The extras must be read before initview, because initview uses uid and isfriend to
		// decide which views are visible.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_detail_main);
		mContext = this; 
		uid = getIntent().getIntExtra("UID", 0);
		LogUtil.v(TAG, "oncreate uid" + uid);
		FriListPos = getIntent().getIntExtra("Position", -1);
		Pos = getIntent().getIntExtra("positions", -2);
		isfriend = getIntent().getBooleanExtra("isFriend", false);
		isfrommsg = getIntent().getBooleanExtra("frommsg", false);
		// msgbean exists only when "frommsg" is true; every later use of it is guarded by
		// isfrommsg.
		if (isfrommsg)
		{
			msgbean = (MsgBean) getIntent().getSerializableExtra("msgbean");
			LogUtil.v(TAG, "从消息模块获取的msg信息：" + msgbean.toString());
		}
		mLogUid = SharePrefs.get(mContext, "key_user_uid", 0);

		mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
		mImageThumbSizes = getResources().getDimensionPixelSize(R.dimen.image_gallery_item);
		// Thumbnail cache named "thumbs", with its memory part capped at a quarter of the memory
		// the helper sizes against.
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(mContext, "thumbs");
		cacheParams.setMemCacheSizePercent(mContext, 0.25f);
		mImageFetcher = new ImageFetcher(mContext, mImageThumbSize);
		mImageFetcher.setLoadingImage(R.drawable.image_launcher);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		// The blank 1x1 bitmap replaces the launcher drawable set just above, so images load over
		// an empty placeholder.
		Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		mImageFetcher.setLoadingImage(bitmap);

		Display display = getWindowManager().getDefaultDisplay();
		diswidth = display.getWidth();
		dishight = display.getHeight();
		// mgold is bound here rather than in initview; formatHideFlag later toggles its
		// visibility.
		mgold = (TextView) findViewById(R.id.personal_gold);
		initview();
		// The request starts last because its callback fills the views bound in initview.
		getDetailInfo();
	}
	private void initview()
	{
		mRefreshableView = (OverView) findViewById(R.id.refresh_root);
		mRefreshableView.setRefreshListener(this);
		mback = (Button) findViewById(R.id.personal_back_btn); 
		mback.setOnClickListener(this);
		medit = (Button) findViewById(R.id.personal_edit_btn);
		msexiv = (ImageView) findViewById(R.id.personal_sex_age_iv);
		msextv = (TextView) findViewById(R.id.personal_sex_age_tv);
		mcity = (TextView) findViewById(R.id.personal_location);
		// The edit (manage friend) button is shown only for friends whose uid is not 10000.
		if (isfriend == true && uid != 10000)
		{
			medit.setVisibility(View.VISIBLE);
		} else
			medit.setVisibility(View.GONE);
		
		ImageView vipIcon = (ImageView)findViewById(R.id.v_image);
		// The badge is shown only for uid 10000; 4 is View.INVISIBLE, so it keeps its layout
		// space.
		if (uid != 10000)
			vipIcon.setVisibility(4);
		else
			vipIcon.setVisibility(View.VISIBLE);
		mlikell = (LinearLayout) findViewById(R.id.personal_fov_ll);
		mlikeiv = (ImageView) findViewById(R.id.personal_fov_iv);
		mliketv = (TextView) findViewById(R.id.personal_fov_tv);
		mgiftll = (LinearLayout) findViewById(R.id.personal_gift_ll); 
		mgiftiv = (ImageView) findViewById(R.id.personal_gift_iv);
		mgifttv = (TextView) findViewById(R.id.personal_gift_tv);
		maddfriendll = (LinearLayout) findViewById(R.id.personal_addorchat_friend_ll);
		maddfriendiv = (ImageView) findViewById(R.id.personal_addorchat_friend_iv);
		maddfriendtv = (TextView) findViewById(R.id.personal_addorchat_friend_tv);
		mpopularity = (TextView) findViewById(R.id.personal_popularity);
		mbackround = (ImageView) findViewById(R.id.personal_backround_iv);
		mhead = (ImageView) findViewById(R.id.personal_headphoto_iv);
		mRadioGroup = (RadioGroup) findViewById(R.id.personal_radiogroup);

		// 用来初始化整个界面的fragment
		ft = getSupportFragmentManager().beginTransaction();
		mpersonalindex = PersonalIndexFragment.newinstance(uid);
		ft.replace(R.id.personal_fragment, mpersonalindex);
		ft.commitAllowingStateLoss();
	}
	private void initdata()
	{

		// The header is filled only when the detail fetch produced a bean; the action bar below is
		// labelled either way.
		if (mbean != null)
		{ 
			if (mbean.LikeStatus == 1)
			{
				isfov = true;
			} else
			{
				isfov = false;
			}
			initbarview(isfov);
			initTitle(((UserDetailBean) mbean).Nickname);
			// Negative counts are shown as 0; for example, PopularityNum -3 displays the
			// popularity label followed by 0. Wealth is handled the same way below.
			if (mbean.PopularityNum >= 0)
			{
				mpopularity.setText("人气:" + mbean.PopularityNum);
			} else
			{
				mpopularity.setText("人气:" + String.valueOf(0));
			}
			if (mbean.WealthNum >= 0)
			{
				mgold.setText("金币:" + mbean.WealthNum);
			} else
			{
				mgold.setText("金币:" + String.valueOf(0));
			}
			// Resolves ZoneID to a city name through the local city table, or an empty string when
			// there is no match.
			mcity.setText(getCityName());
			if (!StringUtil.isEmpty(((UserDetailBean) mbean).IconPicUrl))
			{
				mImageFetcher.loadImage(((UserDetailBean) mbean).IconPicUrl, mhead, 5);
			}
			else
			{
				mhead.setImageResource(R.drawable.head_launcher_little);
			}
				
			// Sex 1 gets the male background and icon; any other value, including 0, gets the
			// female ones.
			if (((UserDetailBean) mbean).Sex == 1)
			{
				mbackround.setBackgroundResource(R.drawable.male_picbg);
				msexiv.setImageResource(R.drawable.bg_male);
			} else
			{
				mbackround.setBackgroundResource(R.drawable.famale_picbg);
				msexiv.setImageResource(R.drawable.bg_famale);
			}
			
			// A background URL, when present, loads over the sex-based background set just above.
			if (!StringUtil.isEmpty(mbean.BackgroundImageURL))
			{
				mbackround.setScaleType(ImageView.ScaleType.FIT_XY);
				mImageFetcher.loadImage(mbean.BackgroundImageURL, mbackround, 0);
			}
		 
			msextv.setText(StringUtil.getFilterString(String.valueOf(mbean.Age)));
			msextv.setTextColor(getResources().getColor(R.color.white));
		}
		// Label priority: a message of MsgType 2 turns the gift and add buttons into agree and
		// refuse, otherwise a friend gets chat and anyone else gets add friend.
		if (isfrommsg == true && msgbean.MsgType == 2)
		{
			mgiftiv.setImageResource(R.drawable.btn_iconagree);
			mgifttv.setText("同意");
			maddfriendiv.setImageResource(R.drawable.btn_iconrefuse);
			maddfriendtv.setText("拒绝");
		} else if (isfriend == true)
		{
			maddfriendiv.setImageResource(R.drawable.btn_icontalk);
			maddfriendtv.setText("聊天");
		} else
		{
			maddfriendiv.setImageResource(R.drawable.btn_iconaddfriend);
			maddfriendtv.setText("加好友");
		}
		// These listeners are attached only here, after the profile has loaded, so the handlers
		// that read mbean run only once it is set.
		mgiftll.setOnClickListener(this);
		maddfriendll.setOnClickListener(this);
		mhead.setOnClickListener(this);
		medit.setOnClickListener(this);
		mlikell.setOnClickListener(this);
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// All three fragments are rebuilt on every tab change, using the privacy flags as
				// they stand at that moment.
				mpsdynamic = PersonalDynamicFragment.newinstance(uid, isShowDynamic);
				mpsgallery = MyDetailGalleryFragments.newinstance(uid, ((UserDetailBean) mbean).Nickname, isHidePhoto);
				mpsgift = MyDetailGiftFragment.newinstance(uid);
				if (checkedId == R.id.personal_radiobtn1)
				{
					ft = getSupportFragmentManager().beginTransaction();
					ft.replace(R.id.personal_fragment, mpersonalindex);
					ft.commitAllowingStateLoss();
				} else if (checkedId == R.id.personal_radiobtn2)
				{
					// A false isShowDynamic returns before any transaction, so the previous
					// fragment stays on screen.
					if (!isShowDynamic) {
						Toast.makeText(mContext, "非好友，动态不可见。", Toast.LENGTH_SHORT).show();
						return;
					}

					ft = getSupportFragmentManager().beginTransaction();
					ft.replace(R.id.personal_fragment, mpsdynamic);
					ft.commitAllowingStateLoss();
				} else if (checkedId == R.id.personal_radiobtn3)
				{
					// isHidePhoto is true when photos may be shown, so false blocks the gallery
					// tab.
					if (!isHidePhoto) {
						Toast.makeText(mContext, "非好友，相册不可见。", Toast.LENGTH_SHORT).show();
						return;
					}
					ft = getSupportFragmentManager().beginTransaction();
					ft.replace(R.id.personal_fragment, mpsgallery);
					ft.commitAllowingStateLoss();
				} else if (checkedId == R.id.personal_radiobtn4)
				{
					ft = getSupportFragmentManager().beginTransaction();
					ft.replace(R.id.personal_fragment, mpsgift);
					ft.commitAllowingStateLoss();
				}
			}
		});
	}
	/**
	 * Redraws only the like button. true shows the selected icon with the cancel-follow text, and
	 * false shows the normal icon with the like text.
	 */
	private void initbarview(boolean fov)
	{
		if (fov)
		{
			mlikeiv.setImageResource(R.drawable.btn_iconfav_selected);
			mliketv.setText("取消关注");
		} else
		{
			mlikeiv.setImageResource(R.drawable.btn_iconfav_normal);
			mliketv.setText("喜欢");
		}
	}
	@Override
	public void onResume()
	{
		super.onResume();
		// Lets image tasks finish normally again after onPause told them to stop early.
		mImageFetcher.setExitTasksEarly(false);
	}
	@Override
	public void onPause()
	{
		super.onPause();
		// Stops pending image work quickly and writes cached images out while the screen is
		// hidden.
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Closes the image cache at the end of the activity's life.
		mImageFetcher.closeCache();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean isdeal = true;
		// Only the first back press (repeat count 0) is handled, returning the same result as the
		// back button; all other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			Intent intent = new Intent();
			if (Pos != -2)
			{
				intent.putExtra("position", Pos);
			}
			intent.putExtra("backisfov", isfov);
			intent.putExtra("backuid", uid);
			setResult(1, intent);
			finish();
		} else
		{
			isdeal = super.onKeyDown(keyCode, event);
		}
		return isdeal;
	}
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.personal_back_btn)
		{
			Intent intent = new Intent();
			intent.putExtra("backisfov", isfov);
			intent.putExtra("backuid", uid);
			if (Pos != -2)
			{
				intent.putExtra("position", Pos);
			}
			setResult(1, intent);
			finish();
		} else if (id == R.id.personal_edit_btn)
		{
			managerFriend();
		} else if (id == R.id.personal_fov_ll)
		{
			LogUtil.v(TAG, "是否已关注" + mLogUid + ((UserDetailBean) mbean).UID);
			// Blocks liking one's own profile. Otherwise the current isfov picks between the
			// unlike and the like request.
			if (mLogUid == ((UserDetailBean) mbean).UID)
			{
				Toast.makeText(mContext, "不能喜欢自己。", Toast.LENGTH_SHORT).show();
			} else
			{
				if (isfov)
				{
					DislikeU();
				} else
				{
					likeU();
				}
			}
		} else if (id == R.id.personal_gift_ll)
		{
			// From a message, the gift slot means agree and sends 1 to the friend check request.
			if (isfrommsg)
			{
				responseCheckInfo(msgbean.FromUID, 1, msgbean);
			} else
			{
				sendGift();
			}
		} else if (id == R.id.personal_addorchat_friend_ll)
		{
			if (isfrommsg)
			{
				// Refuse always sends 0.
				responseCheckInfo(msgbean.FromUID, 0, msgbean);
			} else if (isfriend)
			{
				// 交谈
				sendChat();
			} else
			{
				// 加为好友
				addfriend();
			}
		} else if (id == R.id.personal_headphoto_iv)
		{
			// width and height hold the head view's on-screen x and y. Dividing by the display
			// size gives fractions; for example, x = 90 on a 720-pixel-wide display gives 0.125.
			// The image popup uses these as its origin.
			int loc[] = new int[2];
			mhead.getLocationOnScreen(loc);
			int width = loc[0];
			int height = loc[1];
			float privoX = (float) width / diswidth;
			float privoY = (float) height / dishight;
			LogUtil.v(TAG, "相对位置" + loc + " 宽=" + width + " 高" + height);
			MMAlert.showImageAlert(mContext, ((UserDetailBean) mbean).IconPicUrl, mbean.BigPicUrl, mImageFetcher, getSupportFragmentManager(), privoX, privoY);
		}
	}

	/**
	 * Sends an accept (1) or refuse (0) answer for a friend request. The final ok parameter lets
	 * the handler see the answer and hides the field of the same name.
	 */
	private void responseCheckInfo(int fromUID, final int ok, MsgBean bean)
	{
		mCheckFriFetch.addParams(fromUID, ok);
		WaitingView.show(mContext);
		mCheckFriFetch.request(new Handler()
		{
			public void handleMessage(android.os.Message msg)
			{
				WaitingView.hide();
				if (msg.what == 0)
				{
					// An accept builds the new friend row from the msgbean field, saves it to
					// UserTable and broadcasts a friend-list refresh.
					if (ok == 1)
					{
						// 同意后变为好友
						FriendChatBean mBean = new FriendChatBean();
						mBean.IconPicUrl = msgbean.IconPicUrl;
						mBean.UID = msgbean.FromUID;
						mBean.Nickname = msgbean.Nickname;
						mBean.Sex = msgbean.Sex;
						mBean.WealthNum = msgbean.WealthNum;
						mBean.PopularityNum = msgbean.PopularityNum;
						UserTable.insert(mContext, mBean);
						SystemConst.appContext.sendBroadcast(new Intent("WACO.CITYLIFE.ANDROID.FRIEND.NEWLIST"));
					}
					// 处理完成后，需要在db中删除此条数据
					deletemsg(msgbean);
					// Both accept and refuse delete the handled message and close the screen.
					// Failures leave the screen open: -1 adds a retry hint, and other codes show
					// only the server's description.
					finish();
				} else if (msg.what == -1)
				{
					Toast.makeText(mContext, mCheckFriFetch.getErrorDes() + ",请重试。", Toast.LENGTH_SHORT).show();
				} else
				{
					Toast.makeText(mContext, mCheckFriFetch.getErrorDes(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * Deletes the one T_MSG row with the message's ID, then closes the helper database.
	 */
	private void deletemsg(MsgBean bean)
	{
		SQLiteDatabase imp = SQLiterSyncFetcherImp.getHelper();
		imp.delete("T_MSG", "ID = ?", new String[] { String.valueOf(bean.ID) });
		imp.close();
	}
	public String getCityName()
	{
		// Opens the city database on each call and closes it before returning.
		SQLiteDatabase db1 = SQLiteDatabase.openOrCreateDatabase(f, null);
		Cursor cursor = db1.query("mycity", null, "city_num=" + mbean.ZoneID, null, null, null, null);
		String CityName = "";
		// When several rows share the city_num, the name from the last row wins; with no rows the
		// empty string is returned.
		while (cursor.moveToNext())
		{
			CityName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
		}
		cursor.close();
		db1.close();
		return CityName;
	}
	private void getDetailInfo()
	{
		// Reads uid and isfriend from the intent again, so the request and the table updates use
		// the values the screen was opened with.
		uid = getIntent().getIntExtra("UID", 0);
		isfriend = getIntent().getBooleanExtra("isFriend", false);
		WaitingView.show(mContext);
		fetcher.setParams(uid);
		fetcher.request(new Handler()
		{
			public void handleMessage(android.os.Message msg)
			{
				WaitingView.hide();
				// Only code 0 loads data. Any other code just hides the waiting view, leaving the
				// header empty and the action buttons without listeners.
				if (msg.what == 0)
				{
					mbean = fetcher.getUserDetailInfo();
					if (isfriend)
					{ 
						// For a friend, the fresh nickname, icon and signature are written back to
						// the local friend table.
						UserTable.UpdateFriendInfo(mContext, ((UserDetailBean) mbean).Nickname, ((UserDetailBean) mbean).IconPicUrl, ((UserDetailBean) mbean).Signature, String.valueOf(((UserDetailBean) mbean).UID));
					}

					// A nonzero result means the user is a recent contact; that row is refreshed
					// and a broadcast tells the recent-contacts list to reload.
					int RET = UserRecentlyContantTable.IsRecentlyFriend(mContext, String.valueOf(((UserDetailBean) mbean).UID));
					if (RET != 0)// 是聊天好友
					{
						LogUtil.i(TAG, "IS RECENTLY　FRIEND");
						UserRecentlyContantTable.UpdataInfo(mContext, ((UserDetailBean) mbean).Nickname, ((UserDetailBean) mbean).IconPicUrl, ((UserDetailBean) mbean).Signature, String.valueOf(((UserDetailBean) mbean).UID));
						mContext.sendBroadcast(new Intent("WACO.CITYLIFE.ANDROID.MESSAGE.RECETENTL.CONTANT.CHANGED"));
					} else
					{
						LogUtil.e(TAG, "IS RECENTLY　FRIEND");
					}
					// The privacy map is stored and turned into flags before initdata, because the
					// tab listener and the gold view read those flags.
					privacyMap = fetcher.getPrivacyMap();
					formatHideFlag();
					initdata();
				}
			}
		});
	}
	/**
	 * Privacy settings from the detail response, keyed 1 for gold, 2 for dynamics and 3 for
	 * photos; it stays empty until a fetch succeeds.
	 */
	HashMap<Integer, String> privacyMap = new HashMap<Integer, String>();

	final int ACTION_RESET_WEALTH_VIEW = 101;

	/**
	 * Applies the gold visibility through a posted message; formatHideFlag sends it after setting
	 * isShowWealth.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == ACTION_RESET_WEALTH_VIEW)
			{
				if (!isShowWealth)
					mgold.setVisibility(View.GONE);
				else
					mgold.setVisibility(View.VISIBLE);
			}
		};
	};

	/**
	 * All three flags stay false until formatHideFlag runs after the first successful fetch.
	 */
	boolean isShowWealth = false;
	boolean isShowDynamic = false;
	boolean isHidePhoto = false;

	// 隐私设置键：1 金币，2 动态，3 照片
	private void formatHideFlag() {

		// Gold is hidden only when key 1 holds exactly "N"; friendship does not matter here,
		// unlike the other two settings.
		String value = privacyMap.get(1);
		if (StringUtil.isEmpty(value))
			isShowWealth = true;
		else if (value.equals("N"))
			isShowWealth = false;
		else
			isShowWealth =true;

		isShowDynamic = Str2Boolean(privacyMap.get(2));
		isHidePhoto = Str2Boolean(privacyMap.get(3));
		mHandler.sendEmptyMessage(ACTION_RESET_WEALTH_VIEW);
	}

	private boolean Str2Boolean(String value) {
		// Access is allowed unless the value is exactly "N" and the viewer is not a friend. For
		// example, "N" with isfriend false gives false, "N" with isfriend true gives true, and
		// null gives true.
		return StringUtil.isEmpty(value) || !value.equals("N") || isfriend;
	}

	private void likeU()
	{
		// Each call creates a new request object, so the handler reads the error text of this
		// request only.
		mFetch = new PopularityLikeYouFetch();
		WaitingView.show(mContext);
		mFetch.setParamters(uid);
		mFetch.request(new Handler()
		{
			public void handleMessage(android.os.Message msg)
			{
				WaitingView.hide();
				LogUtil.v(TAG, "likeu是否已关注" + isfov + msg.what);
				// Any non-negative code counts as success and marks the user as liked. On a
				// negative code the like state is kept and the button is redrawn. For -1, a retry
				// toast appears before the plain description.
				if (msg.what >= 0)
				{
					isfov = true;
					initbarview(isfov);
					Toast.makeText(mContext, "" + mFetch.getErrorDes(), Toast.LENGTH_SHORT).show();

				} else
				{
					if (msg.what == -1)
					{
						Toast.makeText(mContext, mFetch.getErrorDes() + ",请重试。", Toast.LENGTH_SHORT).show();
					}
					initbarview(isfov);
					Toast.makeText(mContext, "" + mFetch.getErrorDes(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	private void DislikeU()
	{
		mdisFetch = new PopulartyDisLikeYouFetch();
		WaitingView.show(mContext);
		LogUtil.v(TAG, "dislikeu  " + uid);
		mdisFetch.setParamters(uid);
		mdisFetch.request(new Handler()
		{
			public void handleMessage(android.os.Message msg)
			{
				WaitingView.hide();
				LogUtil.v(TAG, "dislike是否已关注" + isfov + msg.what);
				// Mirrors likeU: a non-negative code clears the like state, and negative codes
				// keep it.
				if (msg.what >= 0)
				{
					isfov = false;
					initbarview(isfov);
					Toast.makeText(mContext, "" + mdisFetch.getErrorDes(), Toast.LENGTH_SHORT).show();
				} else
				{
					if (msg.what == -1)
					{
						Toast.makeText(mContext, mdisFetch.getErrorDes() + ",请重试。", Toast.LENGTH_SHORT).show();
					}
					initbarview(isfov);
					Toast.makeText(mContext, "" + mdisFetch.getErrorDes(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	private void sendGift()
	{
		// Blocks gifting oneself. Otherwise it opens the gift list with this profile's uid and
		// nickname.
		if (mLogUid == ((UserDetailBean) mbean).UID)
		{
			Toast.makeText(mContext, "不能送自己礼物。", Toast.LENGTH_SHORT).show();
		} else
		{ 
			Intent intent = new Intent(mContext, GiftsListActivity.class);
			intent.putExtra("UID", uid);
			intent.putExtra("toUserName", ((UserDetailBean) mbean).Nickname);
			startActivity(intent);
		}
	}
	private void sendChat()
	{
		// Opened from the friend list, the stored chat count for this user is reset to 0, and this
		// happens before the self-check.
		if (FriListPos != -1)
		{
			UserTable.UpdataChatCount(mContext, 0, String.valueOf(((UserDetailBean) mbean).UID));
		}
		if (mLogUid == ((UserDetailBean) mbean).UID)
		{
			Toast.makeText(mContext, "不能和自己聊天。", Toast.LENGTH_SHORT).show();
		} else
		{
			// Starts the chat with the loaded user's id, icon and nickname.
			Intent intent = new Intent(mContext, ChatActivity.class);
			intent.putExtra("ID", ((UserDetailBean) mbean).UID);
			intent.putExtra("Icon", ((UserDetailBean) mbean).IconPicUrl);
			intent.putExtra("NickName", ((UserDetailBean) mbean).Nickname);
			mContext.startActivity(intent);
		}
	}
	private void addfriend()
	{
		// Instead of sending a request from here, this opens the screen where the friend request
		// message is written.
		if (mLogUid == ((UserDetailBean) mbean).UID)
		{
			Toast.makeText(mContext, "不能加自己为好友。", Toast.LENGTH_SHORT).show();
		} else
		{
			Intent intent = new Intent(mContext, SendCheckInfoActivity.class);
			intent.putExtra("ID", ((UserDetailBean) mbean).UID);
			startActivity(intent);
		}
	}

	protected void managerFriend() {
		int x = 0;
		int y = -1000;
		// The menu order maps to the switch below: index 0 deletes the friend and index 1
		// blacklists them.
		String[] str = {"删除好友","添加到黑名单"};
		MMAlert.showAlert(this, null, str, null, new MMAlert.OnAlertSelectId()
		{
			@Override
			public void onClick(int whichButton)
			{
				switch (whichButton)
				{
				case 0:
					deleteFri();
					break;
				case 1:
					addFriToBlackList();
				default:
					break;
				}
			}
		}, x, y);
		
	}

	protected void addFriToBlackList() {
		// Confirms by nickname before anything is sent; cancelling only dismisses the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("提示").setMessage("确定要将该好友("+((UserDetailBean) mbean).Nickname+")加入黑名单?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				doAddFriToBlackList();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	private void doAddFriToBlackList() {
		// true is passed along with the UID to the blacklist request. No waiting view is shown
		// during this request.
		blackListFetch.setParams(((UserDetailBean) mbean).UID, true);
		blackListFetch.request(new Handler() {
			public void handleMessage(android.os.Message msg) {
				// On success the local chat log goes first, then the friend row and the
				// recent-contact entry, each change broadcast so other lists reload, and the
				// screen closes.
				if (msg.what == 0) {
					DeleteChatLog();
					Toast.makeText(mContext, "已成功加入黑名单",
							Toast.LENGTH_SHORT).show();

					sendBroadcast(new Intent(
							"WACO.CITYLIFE.ANDROID.FRIEND.NEWLIST"));
					UserTable.DeleteFriends(mContext, String
							.valueOf(((UserDetailBean) mbean).UID));
					UserRecentlyContantTable.DeleteFriendMsg(mContext, String
							.valueOf(((UserDetailBean) mbean).UID));
					mContext.sendBroadcast(new Intent()
							.setAction("WACO.CITYLIFE.ANDROID.MESSAGE.RECETENTL.CONTANT.CHANGED"));
					finish();
				} else if (msg.what == -1) {
					Toast.makeText(
							mContext,
							blackListFetch.getErrorDes() + ",请重试。",
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(mContext, blackListFetch.getErrorDes(),
							Toast.LENGTH_LONG).show();
				}
			};
		});
		
	}

	/**
	 * Request object reused by every blacklist attempt from this screen.
	 */
	AddFriToBlackList blackListFetch = new AddFriToBlackList();

	/**
	 * Request object reused by every delete attempt from this screen.
	 */
	DeleteFriend deleteFriFetch = new DeleteFriend();

	protected void deleteFri() {
		// Confirms the deletion by nickname; only the positive button sends the request.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("提示").setMessage("确定要删除该好友("+((UserDetailBean) mbean).Nickname+")?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				doDeleteRequest();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	protected void doDeleteRequest() {
		deleteFriFetch.addParams(((UserDetailBean) mbean).UID);
		deleteFriFetch.request(new Handler() {
			public void handleMessage(android.os.Message msg) {
				// Same clean-up as the blacklist path: clear the chat log, drop the local friend
				// and recent-contact data, broadcast both changes, then finish.
				if (msg.what == 0) {
					DeleteChatLog();
					Toast.makeText(mContext, "删除友好成功", Toast.LENGTH_SHORT).show();
					sendBroadcast(new Intent("WACO.CITYLIFE.ANDROID.FRIEND.NEWLIST"));
					UserTable.DeleteFriends(mContext, String.valueOf(((UserDetailBean) mbean).UID));
					UserRecentlyContantTable.DeleteFriendMsg(mContext, String.valueOf(((UserDetailBean) mbean).UID));
					mContext.sendBroadcast(new Intent().setAction("WACO.CITYLIFE.ANDROID.MESSAGE.RECETENTL.CONTANT.CHANGED"));
					finish();
				} else if (msg.what == -1) {
					Toast.makeText(mContext, deleteFriFetch.getErrorDes() + ",请重试。", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(mContext, deleteFriFetch.getErrorDes(), Toast.LENGTH_LONG).show();
				}
			}
		});
	};

	/**
	 * Removes type-1 messages in both directions between the logged-in user and this user. The
	 * callers run this only after the server request succeeds. Errors are only printed, and the
	 * helper is always closed.
	 */
	protected void DeleteChatLog() {
		SQLiteDatabase imp = SQLiterSyncFetcherImp.getHelper();
		try {
			imp.delete(
					"T_MSG",
					"((UID=? AND FROME_UID=?) OR (UID=? AND FROME_UID=?)) AND MSGTYPE=1",
					new String[] { String.valueOf(UserSessionManager.UserInfo.UID),
							String.valueOf(((UserDetailBean) mbean).UID),
							String.valueOf(((UserDetailBean) mbean).UID),
							String.valueOf(UserSessionManager.UserInfo.UID) });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			imp.close();
		}
	}

	@Override
	public void onRefresh(OverView view) {
		// Refreshing reloads nothing; the gesture is just ended at once.
		mRefreshableView.finishRefresh();
	}
}
