/*
 * Lists the users who liked one dynamic, whose ID comes in the "dynamicid" intent extra. The inner
 * adapter requests pages of pagesize entries at currpage. When the Handler gets what == 0 it
 * appends the rows; on any other value it shows the fetch's error text. Its load-more click moves
 * currpage forward and requests again. Tapping a row or a head icon opens the friend detail screen
 * with an isFriend flag. The lifecycle methods resume, pause, flush and close the adapter's image
 * fetcher, so mAdapter must be built in onCreate before any of them run.
 */
package waco.citylife.android.ui.weibotrends;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brabetix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import waco.citylife.android.R;
import waco.citylife.android.bean.GetLoveListFromDynamicBean;
import waco.citylife.android.bean.GetLoveListFromDynamicdetailBean;
import waco.citylife.android.fetch.GetLoveListFromDynamicFetch;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.ui.activity.friend.FriDetailInfoActivity;
import waco.citylife.android.ui.adapter.BaseListViewAdapter;
import waco.citylife.android.ui.emojipase.ParseMsgUtil;
import waco.citylife.android.util.FriendUtil;
import waco.citylife.android.util.StringUtil;

public class DynamicGetLovePeopleActivity extends BaseActivity{
	private int diswidth = 0;
	private int currpage = 1;
	private int pagesize = 7;
	private String TAG;
	private ListView mListView;
	private LoveThisDynamicUserAdapter mAdapter;
	private GetLoveListFromDynamicFetch lovepeoplefetch = new GetLoveListFromDynamicFetch();
	private int dynamicid;
	private Context mContext;
	private List<GetLoveListFromDynamicdetailBean> detaillist = new ArrayList<GetLoveListFromDynamicdetailBean>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dynamic_love_people_list);
		mContext = this;
		TAG = this.getClass().getSimpleName();
		Intent intent = this.getIntent();
		// A missing extra gives 0, and that value is passed to the fetch unchanged.
		dynamicid = intent.getIntExtra("dynamicid", 0);
		initview();
	}

	private void initview() {
		initTitle("喜欢列表");
		
		Button backbtn = (Button)findViewById(R.id.back_btn);
		backbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((DynamicGetLovePeopleActivity)mContext).finish();
			}
		});
		
		mListView = (ListView)findViewById(R.id.people_lsit);
		mListView.setDivider(this.getResources().getDrawable(
				R.drawable.list_hr));
		mAdapter = new LoveThisDynamicUserAdapter(mContext);
		mAdapter.setImageFetcher(getSupportFragmentManager());
		mAdapter.initListView(mListView);
		// The first page is fetched right away, with currpage at 1.
		mAdapter.doRequest();
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int uid = ((GetLoveListFromDynamicdetailBean)mAdapter.getItem(position)).UID;
				IsFriend(uid);
				
			}

		});
		
	}
	
	@Override
	protected void initTitle(String text) {
		TextView title = (TextView)findViewById(R.id.title);
		
		title.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		
		title.setText(text);
	}
	
	/**
	 * 判断是否为好友
	 */
	protected void IsFriend(int uid) {
		// The two branches differ only in the isFriend flag passed to the detail screen.
		if(FriendUtil.isInFriendMap(uid)){	
			LogUtil.v("","isInFriendMap "+FriendUtil.isInFriendMap(uid));
			Intent intent = new Intent(mContext,FriDetailInfoActivity.class);
			intent.putExtra("UID", uid);
			intent.putExtra("isFriend", true);
			startActivity(intent);
		}else{
			Intent intent = new Intent(mContext,FriDetailInfoActivity.class);
			intent.putExtra("UID", uid);
			intent.putExtra("isFriend", false);
			startActivity(intent);
		}
	}
	
	public class LoveDynamicUserHolder {
		ImageView mhead;
		/**
		 * 年龄与性别
		 */
		ImageView msex;
		TextView mage;
		/**
		 * 昵称与签名
		 */
		TextView mname;
		TextView msignature;
	}
	
	public class LoveThisDynamicUserAdapter extends
	BaseListViewAdapter<LoveDynamicUserHolder, GetLoveListFromDynamicdetailBean> {

		public LoveThisDynamicUserAdapter(Context ctx) {
			super(ctx);
		}
		@Override
		protected View createItem() {
			return View.inflate(mContext, R.layout.love_dynamic_people_item, null);
		}

		/**
		 * 找到所需的控件即可
		 */
		@Override
		protected LoveDynamicUserHolder initHolder(View view) {
			LoveDynamicUserHolder holder = new LoveDynamicUserHolder();
			holder.mhead = (ImageView) view.findViewById(R.id.people_icon);
			holder.mage = (TextView) view.findViewById(R.id.people_sex_tv);
			holder.msex = (ImageView) view.findViewById(R.id.people_sex_iv);
			holder.mname = (TextView) view.findViewById(R.id.people_name);
			holder.msignature = (TextView) view.findViewById(R.id.people_signature);
			
			return holder;
		}
		
		/**
		 * 在继承时候将BaseListViewAdapter绑定上去，继承上去的实现该方法
		 */
		@Override
		protected void setViewContent(LoveDynamicUserHolder holder,
				final GetLoveListFromDynamicdetailBean bean, final int position) {
			
			holder.mname.setText(bean.Nickname);
			holder.msignature.setText(ParseMsgUtil.convetToHtml(
					String.valueOf(bean.Signature),mContext));
			// A null or empty URL falls back to the bundled default head image.
			if(bean.IconPicUrl!=null&&!bean.IconPicUrl.equals("")){
				mImageFetcher.loadImage(bean.IconPicUrl, holder.mhead, 7);
			}else{
				holder.mhead.setImageResource(R.drawable.head_launcher_little);
			}
			// Only a Sex value of 1 shows the male icon; every other value, 0 included, shows the
			// female icon.
			if(bean.Sex==1){
				holder.msex.setImageResource(R.drawable.bg_male);
			}
			else{
				holder.msex.setImageResource(R.drawable.bg_famale);
			}
			
			holder.mage.setText(StringUtil.getFilterString(String.valueOf(bean.Age)));
			holder.mage.setTextColor(getResources().getColor(R.color.white));
			
			// The listener is set again on every bind, so a recycled row's icon always opens the
			// bean it currently shows.
			holder.mhead.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					IsFriend(bean.UID);
				}
			});
			
		}

		@Override
		protected void doRequest() {
			// Arguments go in the order dynamic ID, page size, page. The first load sends (id, 7,
			// 1); after one load-more click it sends (id, 7, 2).
			lovepeoplefetch.setParams(dynamicid, pagesize, currpage);
			lovepeoplefetch.request(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 0) {
						GetLoveListFromDynamicBean lovebean = new GetLoveListFromDynamicBean();
						lovebean = lovepeoplefetch.get();
						// detaillist holds only the page just received, and appendData adds it to
						// the adapter's rows.
						detaillist = lovebean.get();
						appendData(detaillist);
						notifyDataSetChanged();
					} else {
						// The fetch's own error description is shown, followed by a retry prompt.
						Toast.makeText(mContext,
								lovepeoplefetch.getErrorDes() + "，请重试。",
								Toast.LENGTH_SHORT).show();
					}
				}
			});
			
		}
		
		@Override
		protected View.OnClickListener getOnClickListener() {
			return new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// currpage must increase before request() so that doRequest asks for the next
					// page, for example moving from 1 to 2.
					currpage = currpage + 1;
					request();
					notifyDataSetChanged();
				}
			};
		}

		protected void initfriendimage() {
			
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Allows image loads to run to completion again after onPause stopped them early.
		mAdapter.mImageFetcher.setExitTasksEarly(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pending image loads stop early while the screen is hidden, and the cache is written out
		// before the activity may be killed.
		mAdapter.mImageFetcher.setExitTasksEarly(true);
		mAdapter.mImageFetcher.flushCache();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The cache is closed only here, after the last pause has already flushed it.
		mAdapter.mImageFetcher.closeCache();
	}
	
}
