/*
 * Backs the liked-users list: doRequest sends one GetMyLikeListFetch request with the action value
 * and, on success, appends the returned beans, keeps the fetcher's index letters and calls the
 * ResetFragment hook. Each row shows "nickname(UID)", a sex icon, an avatar, a chat-count badge,
 * the signature and a letter header that appears where a row's first-letter group differs from the
 * row above. A separate AsyncTask path fetches the friend list in the background and sends a
 * broadcast when it finishes.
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

import java.util.regex.Pattern;

import waco.citylife.android.R;
import waco.citylife.android.bean.FriendChatBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.fetch.GetFriListAsyncFetch;
import waco.citylife.android.fetch.GetMyLikeListFetch;
import waco.citylife.android.ui.adapter.BaseListViewAdapter;
import waco.citylife.android.ui.emojipase.ParseMsgUtil;
import waco.citylife.android.ui.tools.WaitingView;
import waco.citylife.android.util.SharePrefs;
import waco.citylife.android.util.StringUtil;

public class FriendLikeListAdapter extends BaseListViewAdapter<UserViewHolder, FriendChatBean> {

    /**
     * Passed to the fetcher through setParams on every request.
     */
    int mAction=0;

    public FriendLikeListAdapter(Context ctx,int Action){
        super(ctx);
        mAction = Action;
        // Thumbnail size is read from a dimension resource into the base-class field.
        mImageThumbSize = context.getResources().getDimensionPixelSize(R.dimen.trends_image_size);
    }

    public GetMyLikeListFetch sfetcher = new GetMyLikeListFetch();

    @Override
    protected void setViewContent(UserViewHolder holder, FriendChatBean bean, int position) {
        // A Nickname "Ann" with UID 42 gives "Ann(42)".
        String nameText =bean.Nickname + "("+bean.UID + ")";

        holder.name.setText(ParseMsgUtil.convetToHtml(nameText,context));
        // Only Sex 1 shows the boy icon; any other value, including 0, shows the girl icon.
        if(bean.Sex ==1){
            holder.sex.setImageResource(R.drawable.boy);
        }else{
            holder.sex.setImageResource(R.drawable.girl);
        }

        if(StringUtil.isEmpty(bean.IconPicUrl)){
            holder.icon.setImageResource(R.drawable.head_launcher_little);
        }
        else{
            mImageFetcher.loadImage(bean.IconPicUrl, holder.icon, 8);
        }
        // The badge is hidden for a zero count and shows the number otherwise.
        if(bean.ChatCount == 0){
            holder.chatCount.setVisibility(View.GONE);
        }else{
            holder.chatCount.setVisibility(View.VISIBLE);
            holder.chatCount.setText(bean.ChatCount + "");
        }

        holder.signature.setText(ParseMsgUtil.convetToHtml(StringUtil.getFilterString(bean.Signature),context));
        String currentStr =  getAlpha(bean.sortKey);
        // The first row compares against " ", which getAlpha never returns, so row 0 always shows
        // its header.
        String previewStr = (position - 1) >= 0 ? getAlpha(mBeanList.get(position - 1).sortKey) : " ";
        // Previous "bob" and current "Bill" both give "B", so the header is hidden; a current
        // "carl" gives "C" and shows it. Groups read correctly only when rows sharing a letter are
        // adjacent.
        if (!previewStr.equals(currentStr)) {
            holder.indexV.setVisibility(View.VISIBLE);
            holder.indexV.setText(currentStr);
        } else {
            holder.indexV.setVisibility(View.GONE);
        }
    }
    /**
     * Maps a sort key to its group letter: null or blank gives "$", a leading Latin letter gives
     * that letter in upper case (" alice" gives "A"), and any other first character, such as a
     * digit or CJK character, gives "$".
     */
    private String getAlpha (String str) {  
    	String newstr = "$";
    	if (str == null) {  
	        return newstr;  
	    } else {  
	        String tmpstr = str.trim();  
	        if (tmpstr.length() == 0) {
	        	return newstr;
	        } else {
		        char a = str.trim().substring(0,1).charAt(0);
		        // 正则表达式，判断首字母是否是英文字母
		        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		        if (pattern.matcher(a+"").matches()) {
		        	newstr = (a+"").toUpperCase(); 
		        } 
		        return newstr; 
	        }  
	    }  
   	}  
    
    @Override
    protected View createItem() {
        return View.inflate(context, R.layout.user_index_item,null);
    }

    @Override
    protected UserViewHolder initHolder(View view) {
        // The holder caches the row's child views so binding does not look them up again.
        UserViewHolder holder = new UserViewHolder();
        holder.icon = (ImageView)view.findViewById(R.id.icon);

        holder.sex = (ImageView)view.findViewById(R.id.sex);

        holder.name =(TextView)view.findViewById(R.id.name);

        holder.signature =(TextView)view.findViewById(R.id.signature);
        holder.indexV = (TextView) view.findViewById(R.id.pinyin_index);
        holder.chatCount =(TextView)view.findViewById(R.id.chat_count);
        return holder;
    }

    @Override
    protected void doRequest() {
        LogUtil.v("UserList doRequest","do request");
        SharePrefs.get(SystemConst.appContext,"key_user_uid",0);
        // The waiting view is hidden first thing in the handler, so it closes on error, empty and
        // success alike.
        WaitingView.show(context);

        sfetcher.setParams(mAction);
        // new Handler() binds to the calling thread's Looper, so doRequest must run on a thread
        // with one, such as the UI thread, and the callback runs there.
        sfetcher.request(new Handler(){
            @Override
            public void handleMessage(Message msg) {
                WaitingView.hide();
                // A nonzero what is treated as failure and shows the fetcher's error text.
                if(msg.what != 0 ){
                    Toast.makeText(context, sfetcher.getErrorDes(), Toast.LENGTH_SHORT).show();
                }
                else{
                    // An empty result also shows the error text and leaves the list and index
                    // letters unchanged.
                    if(sfetcher.getShopList().size() > 0){
                        appendData(sfetcher.getShopList());
                        indexLetters = sfetcher.getStrArray();

                        ResetFragment();
                    }else{
                        Toast.makeText(context, sfetcher.getErrorDes(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

        });



    }

    /**
     * Empty hook, called after each successful load with data; subclasses override it to react to
     * new index letters.
     */
    public void ResetFragment(){

    }

    GetFriListAsyncFetch fetcher;

    /**
     * Starts empty so callers before the first load with data get no letters rather than null.
     */
    String[] indexLetters = new String[0];

    public String[] getStrArray(){
        LogUtil.v("UserListAdapter", "INDEX TO STRING: "+indexLetters.toString());
        return indexLetters;
    }
    public void getFriendList(){
        // A new task is created on each call because an AsyncTask instance can be executed only
        // once.
        mTask=new GetFriendListAsyncTask();
        mTask.execute("");
    }

    public void clear(){
        mBeanList.clear();
    }

    int regetCount=0;

    GetFriendListAsyncTask mTask=null;

    /**
     * Fetches the friend list off the UI thread; onPostExecute runs on the UI thread and can touch
     * the context.
     */
    class GetFriendListAsyncTask extends AsyncTask<String,Integer,Integer>{


        @Override
        protected void onPostExecute(Integer res) {
            regetCount++;
            // A result of 0 announces the new friend list through a broadcast with this action
            // string.
            if(res == 0){
                Intent intent = new Intent();
                context.
                        sendBroadcast(intent.
                                setAction("WACO.CITYLIFE.ANDROID.FRIEND.NEWLIST"));
                LogUtil.v("UserListAdapter", "这是新的好友列表");
            }
            else{
                Toast.makeText(context, "当前没有网络", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Replaces the fetcher field on each run.
            fetcher = new GetFriListAsyncFetch();
            LogUtil.v("UserListAdapter", "AsyncTask do in background");
            fetcher.getFriendList();
            return 0;
        }
    };

    @Override
    protected View createFooter() {
        return null;
    }
}
