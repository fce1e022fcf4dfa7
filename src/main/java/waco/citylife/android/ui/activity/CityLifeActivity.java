/*
 * Builds the main screen's bottom tab bar from four parallel arrays and hosts each tab's page
 * activity inside a LocalActivityManager, moving that activity's window into the content frame.
 * preTab records the selected tag so that both first creation and onNewIntent reopen the right
 * tab. On creation it also marks the app as running in SharePrefs, pulls messages missed while
 * offline and reschedules the three-day reminder alarm. The lifecycle overrides forward resume,
 * pause, stop and destroy to the hosted pages.
 */
package waco.citylife.android.ui.activity;

import android.app.AlarmManager;
import android.app.LocalActivityManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import waco.citylife.android.R;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.ui.activity.account.MsgUtil;
import waco.citylife.android.ui.activity.friend.FriendsActivity;
import waco.citylife.android.ui.activity.message.MsgFragmentActivity;
import waco.citylife.android.ui.activity.more.MoreActivity;
import waco.citylife.android.util.SharePrefs;

/**
 * 主界面：底部四个标签(商户、朋友、消息、更多)，每个标签页是一个Activity，
 * 由LocalActivityManager启动后把它的窗口放进内容区。
 */
public class CityLifeActivity extends BaseActivity {

	/**
	 * 当前(或下次要显示)的标签。"shop"为商户页，"tab4"为消息页(MyReceiver收到新消息时设置)。
	 */
	public static String preTab = "shop";

	/**
	 * TAB_TAGS, TAB_NAMES, TAB_ICONS and TAB_PAGES are read by the same index, so they must keep
	 * the same length and order.
	 */
	static final String[] TAB_TAGS = { "shop", "friend", "tab4", "more" };
	static final String[] TAB_NAMES = { "商户", "朋友", "消息", "更多" };
	static final int[] TAB_ICONS = { R.drawable.tab1_spec_icon, R.drawable.tab2_spec_icon,
			R.drawable.tab3_spec_icon, R.drawable.tab4_spec_icon };
	static final Class<?>[] TAB_PAGES = { IntroductionFragActivity.class, FriendsActivity.class,
			MsgFragmentActivity.class, MoreActivity.class };

	LocalActivityManager mLocalManager;
	FrameLayout mContent;
	LinearLayout mTabs;

	@Override
	protected void OnCreateAfter() {
		setContentView(R.layout.main_menu);
		// The second argument turns on single mode, where only the page currently shown stays
		// resumed.
		mLocalManager = new LocalActivityManager(this, true);
		// dispatchCreate must run before startActivity can start any page.
		mLocalManager.dispatchCreate(null);
		mContent = (FrameLayout) findViewById(android.R.id.tabcontent);
		mTabs = (LinearLayout) findViewById(android.R.id.tabs);
		for (int i = 0; i < TAB_TAGS.length; i++) {
			View item = View.inflate(mContext, R.layout.tab_item, null);
			((ImageView) item.findViewById(R.id.icon)).setImageResource(TAB_ICONS[i]);
			((TextView) item.findViewById(R.id.title)).setText(TAB_NAMES[i]);
			// Copied into a final local because the click listener needs a fixed index for each
			// item.
			final int index = i;
			item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setCurrentTab(index);
				}
			});
			// Width 0 with weight 1 gives the four tabs equal shares of the bar.
			mTabs.addView(item, new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		// Runs after the tab items exist, because setCurrentTab marks their selected state.
		setCurrentTabByTag(preTab);
		// 主界面启动后，新消息才出通知(MyReceiver)
		SharePrefs.set(mContext, "key_background_run", true);

		// 已登录时取一次离线期间的新消息
		if (UserSessionManager.isLogin()) {
			new MsgUtil(mContext).getMsg();
		}
		// 3天没打开主界面时提醒(AlarmReceiver)，每次进入重新计时
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		// The same request code and intent give the same PendingIntent, so this alarm replaces the
		// one set on the previous entry.
		PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, new Intent(mContext,
				AlarmReceiver.class), PendingIntent.FLAG_IMMUTABLE);
		// RTC does not wake the device; the broadcast is delivered at the next wake after the
		// deadline.
		am.set(AlarmManager.RTC, System.currentTimeMillis() + 3 * AlarmManager.INTERVAL_DAY, pi);
	}

	private void setCurrentTabByTag(String tag) {
		// An unknown tag falls back to index 0, the shop tab.
		int index = 0;
		for (int i = 0; i < TAB_TAGS.length; i++) {
			if (TAB_TAGS[i].equals(tag)) {
				index = i;
			}
		}
		setCurrentTab(index);
	}

	private void setCurrentTab(int index) {
		// Saved before switching so onNewIntent and later launches reopen this tab.
		preTab = TAB_TAGS[index];
		for (int i = 0; i < mTabs.getChildCount(); i++) {
			// Only the chosen item is marked selected; the others are cleared.
			mTabs.getChildAt(i).setSelected(i == index);
		}
		// Each page is started under its tag as the id, and its window's decor view is what gets
		// shown.
		View page = mLocalManager.startActivity(TAB_TAGS[index],
				new Intent(mContext, TAB_PAGES[index])).getDecorView();
		// Removing first keeps exactly one page's view in the frame.
		mContent.removeAllViews();
		mContent.addView(page, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * 通知(新消息等)再次打开主界面时，切到preTab指定的标签
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent() return the newest intent instead of the one that created the
		// activity.
		setIntent(intent);
		setCurrentTabByTag(preTab);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mLocalManager.dispatchResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// isFinishing tells the hosted pages whether this activity is going away for good.
		mLocalManager.dispatchPause(isFinishing());
	}

	@Override
	protected void onStop() {
		super.onStop();
		mLocalManager.dispatchStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mLocalManager.dispatchDestroy(isFinishing());
	}
}
