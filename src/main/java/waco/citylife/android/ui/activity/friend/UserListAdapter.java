/*
 * Fills a friend list with FriendChatBean rows: first from the local UserTable when the adapter is
 * built, then from a query that doRequest runs. Each row shows the nickname and UID, a sex icon,
 * the avatar, the signature, and a letter header taken from sortKey whenever that letter differs
 * from the previous row's. Tapping the avatar opens FriDetailInfoActivity for that friend. When
 * the query returns no rows, the list is cleared and a background task fetches the full friend
 * list, then sends a broadcast announcing it.
 */
package waco.citylife.android.ui.activity.friend;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brabetix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import waco.citylife.android.R;
import waco.citylife.android.bean.FriendChatBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.fetch.GetFriListAsyncFetch;
import waco.citylife.android.table.TableSQL;
import waco.citylife.android.table.UserTable;
import waco.citylife.android.ui.adapter.BaseListViewAdapter;
import waco.citylife.android.ui.emojipase.ParseMsgUtil;
import waco.citylife.android.ui.tools.WaitingView;
import waco.citylife.android.util.SharePrefs;
import waco.citylife.android.util.StringUtil;

public class UserListAdapter extends BaseListViewAdapter<UserViewHolder, FriendChatBean>
{
	GetFriListAsyncFetch fetcher;
	/**
	 * Set to true before each result is filtered and to false once the first row with the special
	 * nickname is kept; any later row with that nickname is dropped.
	 */
	private boolean firest = true;

	public SFriendListFetch sfetcher = new SFriendListFetch();
	/**
	 * Index strings from the last non-empty query result, returned by getStrArray; empty until
	 * such a result arrives.
	 */
	String[] mSc = new String[0];
	int regetCount = 0;
	GetFriendListAsyncTask mTask = null;
	
	public UserListAdapter(Context ctx)
	{
		super(ctx);
        mImageThumbSize = context.getResources().getDimensionPixelSize(R.dimen.trends_image_size);
        // Rows come from the local table at once, so the list has content before doRequest
        // answers.
        mBeanList.addAll(UserTable.searchFriendList(ctx));
	}

	@Override
	protected void setViewContent(final UserViewHolder holder, final FriendChatBean bean,
			final int position)
	{
		// The nickname is followed by the UID in parentheses, and the whole text is converted to
		// styled text by ParseMsgUtil.
		String nameText = bean.Nickname + "(" + bean.UID + ")";
		holder.name.setText(ParseMsgUtil.convetToHtml(nameText, this.context));
		
		// Any Sex other than 1, including 0, shows the girl icon.
		if (bean.Sex == 1)
		{
			holder.sex.setImageResource(R.drawable.boy);
		}
		else
		{
			holder.sex.setImageResource(R.drawable.girl);
		}
		
		if(!StringUtil.isEmpty(bean.IconPicUrl)){
			mImageFetcher.loadImage(bean.IconPicUrl, holder.icon,8);
		}else{
			holder.icon.setImageResource(R.drawable.head_launcher_little);
		}
		
		if(StringUtil.isEmpty(bean.Signature)){
			holder.signature.setText("这个家伙很懒什么都没留下！");
		}else{
			holder.signature.setText(ParseMsgUtil.convetToHtml(StringUtil.getFilterString(bean.Signature)
					, this.context));
		}
		
		// The listener captures this binding's position and bean, and it is set again each time a
		// recycled view is rebound, so it always opens the friend currently shown.
		holder.icon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(UserListAdapter.this.context, FriDetailInfoActivity.class);
				intent.putExtra("Position", position);
				intent.putExtra("UID", bean.UID);
				intent.putExtra("isFriend", true);
				UserListAdapter.this.context.startActivity(intent);
			}
		});

		// A header shows only on the first row of each letter group. Row 0 compares against a
		// space, which getAlpha never returns, so it always gets a header. For example, sort keys
		// "an", "bo", "bi" give header A, header B, and no header on the third row.
		String currentStr = getAlpha(bean.sortKey);
		String previewStr = (position - 1) >= 0 ?
				getAlpha(mBeanList.get(position - 1).sortKey) : " ";
		if (!previewStr.equals(currentStr))
		{
			holder.indexV.setVisibility(View.VISIBLE);
			holder.indexV.setText(currentStr);
		}
		else
		{
			holder.indexV.setVisibility(View.GONE);
		}		
	}

	/**
	 * Returns the upper-cased first non-blank character when it is an ASCII letter, else "$". For
	 * example, " li" gives "L", "9x" gives "$", and null or blank gives "$".
	 */
	private String getAlpha(String str)
	{
		String tmp;
		if (str == null)
		{
			return "$";
		}
		if (str.trim().length() == 0)
		{
			return "$";
		}
		char c = str.trim().substring(0, 1).charAt(0);
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		if (pattern.matcher(c + "").matches())
		{
			tmp = (c + "").toUpperCase();
		}
		else
		{
			tmp = "$";
		}
		return tmp;
	}

	@Override
	protected View createItem()
	{
		return View.inflate(context, R.layout.user_index_item, null);
	}

	@Override
	protected View createFooter()
	{
		return null;
	}

	@Override
	protected UserViewHolder initHolder(View view)
	{
		UserViewHolder holder = new UserViewHolder();
		
		holder.icon = (ImageView) view.findViewById(R.id.icon);
		holder.sex = (ImageView) view.findViewById(R.id.sex);
		holder.name = (TextView) view.findViewById(R.id.name);
		holder.signature = (TextView) view.findViewById(R.id.signature);
		holder.indexV = (TextView) view.findViewById(R.id.pinyin_index);
		holder.chatCount = (TextView) view.findViewById(R.id.chat_count);

		return holder;
	}
    @Override
	protected void doRequest(){
		LogUtil.v("UserList doRequest", "do request");
		// The current user's UID from preferences, or 0 if none is stored, is the only argument of
		// the friend-list query.
		int userid = SharePrefs.get(SystemConst.appContext, "key_user_uid", 0);
		WaitingView.show(this.context);

		sfetcher.request(new Handler(){
			@Override
			public void handleMessage(Message msg) {
				WaitingView.hide();
				
				if (msg.what == 0) {

					List<FriendChatBean> shopList = sfetcher.getShopList();
					List<FriendChatBean> shopLists = new ArrayList<FriendChatBean>();
					firest = true;
					// The rows are replaced by the result. An empty result clears them and falls
					// back to a full friend-list fetch in the background.
					if(shopList.size()>0){
						
						// Each row is copied in order. A repeat of the special nickname is added
						// and then removed again at once, so only its first occurrence stays.
						for(int i=0; i<shopList.size(); i++){
							FriendChatBean bean = shopList.get(i);
							shopLists.add(bean);
							
							if(bean.Nickname.equals("夜都市小秘书")){
								if(firest){
									firest = false;
								}else{
									shopLists.remove(shopLists.size() - 1);
								}
							}
						}
						clear();
						appendData(shopLists);
						// Index strings are taken only from a non-empty result; an empty one
						// leaves the previous mSc in place.
						mSc = sfetcher.getStrArray();
						ResetFragment();
					}else{
						clear();
						getFriendList();
					}
				}
			}
			
		}, TableSQL.SEARCHE_FRIENDLIST, new String[]{String.valueOf(userid)});
	}
    public void ResetFragment(){
    	
    }
    
    public String[] getStrArray(){
    	LogUtil.v("UserListAdapter", "INDEX TO STRING: "+ mSc.toString());
		return mSc;
	}
    /**
     * Each call starts a new task; an earlier task is not cancelled.
     */
    public void getFriendList(){
    	mTask = new GetFriendListAsyncTask();
    	mTask.execute("");
    }
    public void clear(){
    	this.mBeanList.clear();
    	notifyDataSetChanged();
    }
    
    class GetFriendListAsyncTask extends AsyncTask<String,Integer,Integer>
	{
		@Override
		protected Integer doInBackground(String... params)
		{
			// Runs off the main thread, so the network fetch does not block the UI.
			fetcher = new GetFriListAsyncFetch();
			LogUtil.v("UserListAdapter", "AsyncTask do in background");
			fetcher.getFriendList();
			return 0;
		}
		@Override
		protected void onPostExecute(Integer res)
		{
			regetCount++;
			if(res == 0)
			{
				// Announces the new friend list with a broadcast; receivers of this action decide
				// what to reload.
				Intent intent = new Intent();
				context.sendBroadcast(intent.setAction("WACO.CITYLIFE.ANDROID.FRIEND.NEWLIST"));
				LogUtil.v("UserListAdapter", "这是新的好友列表");
			}
			else
			{
				Toast.makeText(context, "当前没有网络", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
