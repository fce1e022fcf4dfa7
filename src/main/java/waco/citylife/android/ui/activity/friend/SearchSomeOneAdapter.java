/*
 * Turns the rows of an SQL query on the local user table into list items. doRequest shows a
 * waiting view and runs the SQL given to the constructor through sfetcher. On result code 0 it
 * appends the sorted beans, and it shows a toast when no rows came back. setViewContent fills a
 * UserViewHolder from each FriendChatBean: name with UID, sex icon, avatar, filtered signature,
 * and an avatar click that opens FriDetailInfoActivity.
 */
package waco.citylife.android.ui.activity.friend;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brabetix.util.LogUtil;

import waco.citylife.android.R;
import waco.citylife.android.bean.FriendChatBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.ui.adapter.BaseListViewAdapter;
import waco.citylife.android.ui.emojipase.ParseMsgUtil;
import waco.citylife.android.ui.tools.WaitingView;
import waco.citylife.android.util.SharePrefs;
import waco.citylife.android.util.StringUtil;

public class SearchSomeOneAdapter extends
		BaseListViewAdapter<UserViewHolder,FriendChatBean> {

	String mSql = ""; 

	/**
	 * The fetcher's list is the source of every row this adapter appends.
	 */
	public SFriendListFetch sfetcher = new SFriendListFetch();

	public SearchSomeOneAdapter(Context context, String SQLStr) {
		super(context);

		mImageThumbSize = context.getResources().getDimensionPixelSize(R.dimen.trends_image_size);
		
		mSql  = SQLStr;
	}

	@Override
	protected void setViewContent(UserViewHolder holder,
			final FriendChatBean bean, final int position) {

		// Nickname Li with UID 42 gives "Li(42)". A null nickname shows as "null(42)" because of
		// String.valueOf.
		String nameText = new StringBuilder(String.valueOf(bean.Nickname)).append("(").append(bean.UID).append(")").toString();
		holder.name.setText(ParseMsgUtil.convetToHtml(nameText, context));
		
		// Sex 1 shows the boy icon, and every other value, including 0, shows the girl icon.
		if(bean.Sex == 1){
			holder.sex.setImageResource(R.drawable.boy);
		}else{
			holder.sex.setImageResource(R.drawable.girl);
		}

		final String url = bean.IconPicUrl;
		holder.icon.setTag(url);
		
		int rect = 8;
		// Both branches set the same placeholder, so an empty URL gives the default head image
		// whatever the sex.
		if (StringUtil.isEmpty(url)) { 
			if (bean.Sex == 2) {
				holder.icon.setImageResource(R.drawable.head_launcher_little);
			} else {
				holder.icon.setImageResource(R.drawable.head_launcher_little);
			}

		} else {

			mImageFetcher.loadImage(url, holder.icon, rect);
		}

		//不显示数字
		holder.chatCount.setVisibility(View.GONE);

		holder.signature.setText(ParseMsgUtil.convetToHtml(StringUtil.getFilterString(bean.Signature),context));
		
		holder.icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,FriDetailInfoActivity.class);
				intent.putExtra("Position", position);
				intent.putExtra("UID", bean.UID);
				// Always passes isFriend true, without checking the user table.
				intent.putExtra("isFriend", true);
				context.startActivity(intent);
			}
		});
		 
	}

	protected View createItem() {
		return View.inflate(context, R.layout.user_item, null);
	}

	protected UserViewHolder initHolder(View view) {
		UserViewHolder holder = new UserViewHolder();

		holder.icon = (ImageView) view.findViewById(R.id.icon);
		holder.sex = (ImageView)view.findViewById(R.id.sex);
		holder.name = (TextView) view.findViewById(R.id.name);
		holder.signature = (TextView) view.findViewById(R.id.signature);
		holder.chatCount = (TextView) view.findViewById(R.id.chat_count);
		return holder;
	}

	@Override
	protected void doRequest() {

		LogUtil.v("SearchSomeOne  doRequest", "do request");
		SharePrefs.get(SystemConst.appContext, "key_user_uid", 0);
		WaitingView.show(context);
	
	        sfetcher.request(new Handler() {
			public void handleMessage(Message msg) {
				// The waiting view is hidden before the code is checked, so it also closes when
				// the query fails.
				WaitingView.hide();
				if (msg.what == 0) {
					 appendData( sfetcher.getShopList());
					 // Reads the fetcher's list again, so the toast appears exactly when the query
					 // returned no rows.
					 if(sfetcher.getShopList().size()==0){
						 Toast.makeText(context,"暂时没有搜索到相关信息！",Toast.LENGTH_SHORT).show();
						
					 }
				}
			};

		}, mSql,null);
	}

	public void clear(){
		// Only empties the backing list; the caller must call notifyDataSetChanged for the list
		// view to update.
		mBeanList.clear();
	}
	
	@Override
	protected View createFooter() {
		// Returning null gives this list no footer view.
		return null;
	}

}
