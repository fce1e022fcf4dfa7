/*
 * Fills a conversation list whose rows mix chats with fixed entries for FromUID 0, 3 and 11.
 * doRequest runs the mix-dialogue query through MixDialogueSearchFetch and replaces mBeanList with
 * the result; setViewContent then binds each row, taking a missing nickname, icon, sex and age
 * from the local friend table. Tapping a row opens the matching message screen or ChatActivity. A
 * horizontal swipe toggles a delete panel whose button removes the recent contact, runs an UPDATE
 * that sets Read to 0 and broadcasts a chat-count change. When the friend table lacks a sender, a
 * one-time background friend-list download runs and then calls doRequest again.
 */
package waco.citylife.android.ui.activity.message;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brabetix.bitmapfetch.ImageFetcher;
import com.brabetix.util.LogUtil;

import java.util.List;

import waco.citylife.android.R;
import waco.citylife.android.bean.FriendChatBean;
import waco.citylife.android.bean.MixDialoguBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.fetch.GetFriListAsyncFetch;
import waco.citylife.android.sqlite.SQLiteHelper;
import waco.citylife.android.sqlite.SQLiterSyncFetcherImp;
import waco.citylife.android.table.ChatToSingleUserTable;
import waco.citylife.android.table.MsgTable;
import waco.citylife.android.table.TableSQL;
import waco.citylife.android.table.UserRecentlyContantTable;
import waco.citylife.android.table.UserTable;
import waco.citylife.android.ui.activity.chat.ChatActivity;
import waco.citylife.android.ui.activity.friend.FriDetailInfoActivity;
import waco.citylife.android.ui.adapter.BaseListViewAdapter;
import waco.citylife.android.ui.emojipase.ParseMsgUtil;
import waco.citylife.android.ui.tools.WaitingView;
import waco.citylife.android.util.SharePrefs;
import waco.citylife.android.util.StringUtil;
import waco.citylife.android.util.TimeUtil;

/**
 * 混合会话列表Adapter
 */
public class MixDialogueListAdapter extends BaseListViewAdapter<MixDialogueViewHolder,MixDialoguBean>{
    private static final String  TAG ="MixDialogueListAdapter";
	/**
	 * Shared between doRequest and its handler: the handler ignores the Message and reads the rows
	 * back from this fetcher with getList.
	 */
	MixDialogueSearchFetch mFetcher = new MixDialogueSearchFetch();
	boolean showCheckBox = false;
	/**
	 * Reloaded from preferences on every bind, so the delete button and read-marking use the
	 * latest stored uid.
	 */
	int mUserID = 0;
	/**
	 * Set when a swipe toggles the delete panel during a gesture; ACTION_UP returns it so the
	 * touch is consumed and the row click does not fire after a swipe.
	 */
	private boolean closeOnclick = false;
	/**
	 * Lets only one toggle happen per gesture; ACTION_DOWN resets it to true and a toggle sets it
	 * to false.
	 */
	private boolean isOpen = true;
	/**
	 * Kept on the adapter rather than the holder, so every row shares one set of touch
	 * coordinates.
	 */
	private float down_x;
	private float up_x;
	private float move_x;
	
	/**
	 * Limits the friend-list reload in searchFriendInfo to once per adapter instance.
	 */
	private boolean isRefresh = true;
	
	final int ACTION_READ_CHAT_MSG = 1; // 读取聊天消息
	final int ACTION_DELE_RECENTLYCONTACT = 2;//删除最近联系人和聊天记录
	
	public MixDialogueListAdapter(Context ctx){
		super(ctx);
	}
	public MixDialogueListAdapter(Context ctx, ImageFetcher imageFetcher){
		super(ctx);
		mImageFetcher = imageFetcher;
	}
	
	@Override
	protected  View createItem(){
		return View.inflate(context, R.layout.dialogue_item, null);
	} 
	   @Override
	    protected  View createFooter(){
		   return null;
	}

	@Override
	protected void doRequest() {
		
		//搜索混合会话的信息
		mFetcher.request(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				 
					SharePrefs.set(context, "key_new_message_time",TimeUtil.getCurrentTime());   ////SP 记录 新消息的时间
							
					// Clearing before appending keeps repeated refreshes from duplicating rows.
					mBeanList.clear();
					appendData(mFetcher.getList());
					notifyDataSetChanged();
			}
		}, TableSQL.SEARCHE_MIX_DIALOGUE_MSG);
	}
	
	@Override
	protected MixDialogueViewHolder initHolder(View view) {
		MixDialogueViewHolder holder = new MixDialogueViewHolder();
		
		holder.icon = (ImageView) view.findViewById(R.id.icon);
		holder.name = (TextView) view.findViewById(R.id.name);
		holder.content = (TextView) view.findViewById(R.id.content);
		holder.time = (TextView) view.findViewById(R.id.signature);
		holder.chatCount = (TextView) view.findViewById(R.id.chat_count);
		holder.age = (TextView)view.findViewById(R.id.friend_sex_tv);
		holder.sex = (ImageView)view.findViewById(R.id.friend_sex_iv);
		holder.genderRly = (RelativeLayout) view.findViewById(R.id.sex_rly);
		holder.deletBtn = (Button) view.findViewById(R.id.delete_btn);
		holder.deleteLy = (LinearLayout) view.findViewById(R.id.delete_ly);
		holder.msgItemRy = (RelativeLayout) view.findViewById(R.id.msg_item_ry);
		holder.animationLy = (LinearLayout) view.findViewById(R.id.animation_ly);
		

		return holder;
	}

	/**
	 * 生成将消息标记为已读的sql语句
	 * @param fromUID
	 * @param uid
	 */
	private String UpdataDBReadSatus(int fromUID,int uid){
		String sql = null;
		// Picks the UPDATE by sender: 0 covers t_msg rows of types 0, 2, 3, 4 and 9 for uid that
		// still have READ=1; 3 covers type 5; 11 covers type 11; any other id updates the whole
		// per-pair table. Example: fromUID 42, uid 7 gives "UPDATE <tableName(7, 42)> SET Read =
		// 0".
		if (fromUID == 0) {
			sql = "UPDATE  t_msg SET Read = 0 WHERE (MSGTYPE IN "
					+ "(0,2,3,4,9))" + "AND(UID=" + uid + ")"
					+ " AND  READ=1 ";
		} else if(fromUID == 3){
			sql = "UPDATE  t_msg SET Read = 0 WHERE UID = " + uid
					+ " AND (MsgType = 5 )";
		}else if(fromUID ==11){
			sql = "UPDATE  t_msg SET Read = 0 WHERE UID = " + uid
					+ " AND (MsgType = 11 )";
		}  else {
			sql = "UPDATE  " + ChatToSingleUserTable.tableName(uid, fromUID)
					+ " SET Read = 0 ";
		}
		
		
		return sql;
	}
	
	
	/**
	 * sql事物处理，用于删除聊天记录
	 * @param sqlList
	 */
	public void DeleSqliteTransaction(List<String> sqlList) {
		SQLiteDatabase db = null;
		try {
			
			SQLiteHelper mDBUtil = new SQLiteHelper(context);
			db = mDBUtil.getWritableDatabase();
			// All statements share one transaction. If any execSQL throws,
			// setTransactionSuccessful is skipped and endTransaction rolls back every earlier
			// statement. An empty list commits an empty transaction.
			db.beginTransaction();
			int count = sqlList.size();
			for (int i = 0; i < count; i++) {
				String sql = sqlList.get(i);
				db.execSQL(sql);
			}
			db.setTransactionSuccessful();
		} finally {
			
			db.endTransaction();
			
		}
		db.close();
	}

	/**
	 * sql事物处理，用于更新已读未读的状态处理
	 * @param sql
	 */
	public void updateSqliteTransaction(String sql) {
		SQLiteDatabase db = null;
		try {
			SQLiteHelper mDBUtil = new SQLiteHelper(context);
			db = mDBUtil.getWritableDatabase();
			// Same commit or roll-back pattern as DeleSqliteTransaction, for a single statement.
			db.beginTransaction();
			db.execSQL(sql);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		db.close();

	}
	

	@Override
	protected void setViewContent(final MixDialogueViewHolder holder, final MixDialoguBean bean, final int position){
		mUserID = SharePrefs.get(SystemConst.appContext,"key_user_uid", 0);
		
		// The lookup writes into the bean, so later binds of the same bean skip it once a nickname
		// has been found.
		if(StringUtil.isEmpty(bean.Nickname)){
			
			searchFriendInfo(bean, bean.FromUID);
			LogUtil.i(TAG,"搜索好友信息    bean。fromUId = " + bean.FromUID + "  nickname = " + bean.Nickname);
		}
		
		switch (bean.FromUID) {
		case 0:
			holder.icon.setImageResource(R.drawable.icons_massge);
			holder.genderRly.setVisibility(View.INVISIBLE);
			break;

		case 3:
			holder.icon.setImageResource(R.drawable.icon_comment);
			holder.genderRly.setVisibility(View.INVISIBLE);
			break;
			
		case 11:
			holder.icon.setImageResource(R.drawable.contact_icon_like);
			holder.genderRly.setVisibility(View.INVISIBLE);
			break;
			
		default:
	
			if (StringUtil.isEmpty(bean.IconPicUrl)) {
				// Only sender 10000 without an icon URL gets the app logo and a fixed age of 26;
				// other senders without an icon get the default head.
				if(bean.FromUID == 10000){
					bean.Age = 26;
					holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.logo));
				}else{
					holder.icon.setImageResource(R.drawable.head_launcher_little);
				}
				
				
			} else {
				// 配置图片框架
				mImageFetcher.loadImage(bean.IconPicUrl, holder.icon,
						7);
			}
			holder.genderRly.setVisibility(View.VISIBLE);
		
			break;
		} 
		// Any Sex value other than 1 shows the bg_famale drawable.
		if(bean.Sex == 1){
			holder.sex.setImageResource(R.drawable.bg_male);
		}else{
			holder.sex.setImageResource(R.drawable.bg_famale);
		}
		// Age is set on every row, but the fixed rows 0, 3 and 11 keep genderRly invisible.
		holder.age.setText(String.valueOf(bean.Age));
		
		
		holder.icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only senders above 30 open the profile screen, so the fixed rows ignore icon
				// taps.
				if(bean.FromUID > 30){
					Intent intent = new Intent(context,FriDetailInfoActivity.class);
					intent.putExtra("Position", position);
					intent.putExtra("UID",bean.FromUID);
			    	intent.putExtra("isFriend", true);
			    	intent.putExtra("IsRecentlyFriend", true);
					context.startActivity(intent);
				}
			}
		});

		// Runs after searchFriendInfo, so a nickname from the friend table takes precedence over
		// this fallback.
		if(bean.FromUID == 10000 && StringUtil.isEmpty(bean.Nickname)){
			bean.Nickname ="夜都市小秘书";
		}
		
		holder.name.setText(ParseMsgUtil.convetToHtml(String.valueOf(bean.Nickname),context));

		if(!StringUtil.isEmpty(bean.Msg)){
			// The fixed greeting text clears the unread badge and shows no preview. The click
			// handler checks the same text to pass isfirstadd true.
			if(bean.Msg.equals("我们已经是好友了，现在我们可以开始对话啦！")){
				bean.chatCount = 0;
				holder.content.setText("");
			}else{
				holder.content.setText(bean.Msg);
			}
			
		}else{
			// An empty message shows a single space rather than an empty preview.
			holder.content.setText(" ");
		}
		
		holder.time.setText(TimeUtil.getTimeStr(bean.CreateDate));
		
		// 消息的数量
		if(bean.chatCount == 0){
			holder.chatCount.setVisibility(View.GONE);
		}else{
			holder.chatCount.setVisibility(View.VISIBLE);
			holder.chatCount.setText(""+bean.chatCount);
		}
		
		//隐藏动画布局和删除布局
		holder.animationLy.setVisibility(View.INVISIBLE);
		// Recycled views may still show the panel from another row, so every bind starts with both
		// layouts hidden.
		holder.deleteLy.setVisibility(View.INVISIBLE);
		LogUtil.i(TAG, "setViewContent-----");
		//点击删除按钮   删除最近联系人并将消息标记为已读
		holder.deletBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LogUtil.i(TAG, "delet anniu1");
				// Reads the item at click time through getItem(position), then deletes the recent
				// contact before marking its messages with Read = 0.
				UserRecentlyContantTable.DeleteFriendMsg(context,String.valueOf(getItem(position).FromUID));
				updateSqliteTransaction(UpdataDBReadSatus(getItem(position).FromUID, mUserID));
				
				//更新TAB_MSG的chatCount
				Intent intent = new Intent();
				intent.setAction("WACO.CITYLIFE.ANDROID.MESSAGE.CHATCOUNT.CHANGED");
				// Receivers of this action recount unread messages; BroadFlag 0 is the only flag
				// sent here.
				intent.putExtra("BroadFlag", 0);
				context.sendBroadcast(intent);
				
			}
		});
		
		//条目点击：删除布局显示时将其关闭，否则打开对应的消息界面
		holder.msgItemRy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LogUtil.i(TAG,"onclick---------");
				// While the delete panel is showing, a tap only plays the closing animation and
				// hides both layouts at its end, instead of opening a screen.
				if(holder.deleteLy.getVisibility() == View.VISIBLE){
					Animation ani = AnimationUtils.loadAnimation(context, R.anim.scalegone);
					holder.animationLy.startAnimation(ani);
					ani.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							holder.animationLy.setVisibility(View.INVISIBLE);
							holder.deleteLy.setVisibility(View.INVISIBLE);
						}
					});
					
					holder.animationLy.setVisibility(View.VISIBLE);
					
					
					
				}else{
					MixDialoguBean bean = getItem(position);
					// Clears the in-memory badge before navigating. Only the comment and like
					// paths below also mark rows read in MsgTable.
					getItem(position).chatCount = 0;
					
					if(bean.FromUID == 0){//系统消息 跳转到系统消息界面
						LogUtil.i("ds", "fromuid ==0  msgType =" + bean.MsgType);
						Intent intent = new Intent(context, SystemMsgActivity.class);
						context.startActivity(intent);
						
					}else if(bean.FromUID == 3){//动态评论
						LogUtil.i("ds", "fromuid ==3  msgType =" + bean.MsgType);
						MsgTable.readReviewMsg(context,String.valueOf(mUserID));
						Intent intent = new Intent(context, DynamicReviewMsgActivity.class);
						context.startActivity(intent);
						
					}else if(bean.FromUID == 11){// 赞
						LogUtil.i("ds", "fromuid ==11  msgType =" + bean.MsgType);
						MsgTable.readAllLikeMsg(context,String.valueOf(mUserID));
						Intent intent = new Intent(context, SystemMsgActivity.class);
						// Type 1 makes SystemMsgActivity show likes, unlike the plain launch used
						// for sender 0.
						intent.putExtra("Type", 1);
						context.startActivity(intent);
					}else{// 聊天
						LogUtil.i("ds", "fromUid = " + bean.FromUID + "  msgType =" + bean.MsgType);
						Intent intent = new Intent(context,ChatActivity.class);
						intent.putExtra("ID", bean.FromUID);
						if(!StringUtil.isEmpty(bean.Msg)&&bean.Msg.equals("我们已经是好友了，现在我们可以开始对话啦！")){
							intent.putExtra("isfirstadd", true);
						}else{
							intent.putExtra("isfirstadd", false);
						}
						intent.putExtra("Icon", bean.IconPicUrl);
						intent.putExtra("NickName", bean.Nickname);
						context.startActivity(intent);
					} 
				}
			}
		});
		
		holder.msgItemRy.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 
				// Returning true consumes the event, so View.onTouchEvent is not called and no
				// click is raised for that event.
				boolean isonclick = false;
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					LogUtil.i(TAG, "action_down");
					down_x = event.getX();
					closeOnclick = false;
					isOpen = true;
					// ACTION_DOWN always returns false, so the view still tracks the press needed
					// for a normal click.
					isonclick = closeOnclick;
					break;
				case MotionEvent.ACTION_MOVE:
					move_x = event.getX();
					float distance = Math.abs(move_x - down_x);
					LogUtil.i(TAG, "action_move   getX() = " + move_x + "  distance = " + distance);
					// 横向滑动超过阈值时切换删除布局的显示状态
					if(distance > 20 && isOpen){
						
						if(holder.deleteLy.getVisibility() == View.INVISIBLE){
							Animation ani = AnimationUtils.loadAnimation(context, R.anim.scale);
							holder.animationLy.startAnimation(ani);
							ani.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {
									
								}
								
								@Override
								public void onAnimationRepeat(Animation animation) {
									
								}
								
								@Override
								public void onAnimationEnd(Animation animation) {
									holder.animationLy.setVisibility(View.INVISIBLE);
								}
							});
							
							holder.animationLy.setVisibility(View.VISIBLE);
								
							// The delete panel stays visible after the animation; animationLy is
							// shown only while the scale animation runs.
							holder.deleteLy.setVisibility(View.VISIBLE);
							
							closeOnclick = true;
							isOpen = false;
						}else{
							Animation ani = AnimationUtils.loadAnimation(context, R.anim.scalegone);
							holder.animationLy.startAnimation(ani);
							ani.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {
									
								}
								
								@Override
								public void onAnimationRepeat(Animation animation) {
									
								}
								
								@Override
								public void onAnimationEnd(Animation animation) {
									holder.animationLy.setVisibility(View.INVISIBLE);
									holder.deleteLy.setVisibility(View.INVISIBLE);
								}
							});
							
							holder.animationLy.setVisibility(View.VISIBLE);
							
							closeOnclick = true;
							isOpen = false;
						}
					}
					
						
					
					break;
					
				case MotionEvent.ACTION_UP:
					up_x = event.getX();
					LogUtil.i(TAG, "action_up isonclick = " + closeOnclick);
					// After a swipe toggle this returns true, which keeps the release from
					// counting as a row click.
					isonclick = closeOnclick;
					break;

				default:
					break;
				} 
				return isonclick;
			}
		});
	}
	
	/**
	 * Deletes type-1 messages in both directions between the logged-in user and UID. When not
	 * logged in, the user id is -1. Delete errors are printed, and the database is closed in every
	 * case.
	 */
	protected void DeleteChatLog(int UID) {
		int UserID = -1;
		if (UserSessionManager.isLogin() == true) {
			UserID = UserSessionManager.UserInfo.UID;
		}

		SQLiteDatabase db = SQLiterSyncFetcherImp.getHelper();
		try {
			db.delete("T_MSG",
					"((UID=? AND FROME_UID=?) OR (UID=? AND FROME_UID=?)) AND MSGTYPE=1",
					new String[] { String.valueOf(UserID), String.valueOf(UID),
							String.valueOf(UID), String.valueOf(UserID) });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}

	}
	
	/**
	 * Copies nickname, icon URL, sex and age from the local friend table into the bean that is
	 * being bound.
	 */
	public void searchFriendInfo(MixDialoguBean bean,int fromUid){
		
		
		FriendChatBean mInfo = UserTable.searchFriendInfo(SystemConst.appContext, String.valueOf(fromUid));
	
		bean.Nickname =  mInfo.Nickname;
		bean.IconPicUrl = mInfo.IconPicUrl;
		bean.Sex = mInfo.Sex;
		bean.Age = mInfo.Age;
		
		//如果好友信息数据库不存在，重新加载好友列表
		if(StringUtil.isEmpty(mInfo.Nickname) && isRefresh && UserSessionManager.isLogin()){
			WaitingView.show(SystemConst.appContext);
			getFriendList();
			isRefresh = false;
		}
		
	}
	
	public List<MixDialoguBean> getBeanList(){
		return mBeanList;
	}
	public void clear(){
	    mBeanList.clear();
   }
	
	
	
	GetFriListAsyncFetch fetcher;

	public void getFriendList() {
		mTask = new GetFriendListAsyncTask();
		// The string argument is ignored by doInBackground.
		mTask.execute("");
	}

	GetFriendListAsyncTask mTask = null;

	class GetFriendListAsyncTask extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			// Runs off the UI thread. The result is always 0, so onPostExecute always re-queries
			// the list through doRequest.
			fetcher = new GetFriListAsyncFetch();
			fetcher.getFriendList();
			return 0;
		}

		@Override
		protected void onPostExecute(Integer res) {
			if (res == 0) { // 成功获得基本信息

				// Runs on the UI thread after the download, so the new query can pick up the
				// friend data just fetched.
				doRequest();
				WaitingView.hide();
			}
		}

	}
}
