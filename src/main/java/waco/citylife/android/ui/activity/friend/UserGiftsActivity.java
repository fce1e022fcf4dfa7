/*
 * A screen that lists gifts received by the user whose id arrives in the "ID" extra, with a
 * different title for your own gifts and someone else's. A UserGiftAdapter of type 2 asks for 30
 * gifts and fills the grid. Tapping a gift opens the giver's detail page, marked by whether the
 * giver is in the friend map.
 */
package waco.citylife.android.ui.activity.friend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import waco.citylife.android.R;
import waco.citylife.android.bean.UserGiftsBean;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.util.FriendUtil;

/**
 * 我的礼物
 */
public class UserGiftsActivity extends BaseActivity {

	GridView gridView;
	UserGiftAdapter mAdapter;
	
	private int uID;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_gift_page);
		Intent intent = getIntent();
		// A missing extra gives 0, which is then compared with the logged-in user's UID to pick
		// the title.
		uID =  intent.getIntExtra("ID",0);
		if (uID != UserSessionManager.getUserInfo().UID){
			initTitle(this.getResources().getString(R.string.gifts_to_someone));
		}else {
			initTitle(this.getResources().getString(R.string.my_gifts));
		}
		
		gridView = (GridView) findViewById(R.id.gridView1);
		Button backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	finish();
            }
        });
		initData();
	}
	
	public void initData() {
		// The image fetcher is set before the grid gets the adapter and before the request, since
		// binding loads pictures through it.
		mAdapter = new UserGiftAdapter(this, uID, 30, 2);//30个Gift
		mAdapter.setImageFetcher(this.getSupportFragmentManager());	
		gridView.setAdapter(mAdapter);
		mAdapter.doRequest();
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					UserGiftsBean bean = (UserGiftsBean) mAdapter.getItem(position);
					IsFriend(bean.FromUID);
			}
		});
	} 
	
	/**
	 * Both branches open the same detail screen; only the isFriend extra differs.
	 */
	protected void IsFriend(int UserID) {    // 查找用户点击是否是该登陆用户好友
		if(FriendUtil.isInFriendMap(UserID)){
			Intent intent = new Intent(mContext, FriDetailInfoActivity.class);
			intent.putExtra("UID", UserID);
			intent.putExtra("isFriend", true);
			startActivity(intent);
		} else {
			Intent intent = new Intent(mContext, FriDetailInfoActivity.class);
			intent.putExtra("UID", UserID);
			intent.putExtra("isFriend", false);
			startActivity(intent);
		}
        
    }
	
}
