/*
 * Lists review notifications kept in the local message store and lets the user act on each one.
 * doRequest loads rows through a search fetch. Its handler records the current time, empties the
 * list and appends the fetched beans. setViewContent binds one bean per row and wires four
 * actions: the avatar opens a profile, the review button opens a reply dialog that posts through a
 * send fetch, the details button fetches the dynamic and opens its page, and the ignore button
 * deletes the row from the T_MSG table and sends a count-changed broadcast.
 */
package waco.citylife.android.ui.activity.message;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brabetix.util.LogUtil;

import waco.citylife.android.R;
import waco.citylife.android.bean.MsgBean;
import waco.citylife.android.bean.UserDynamicBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.fetch.CheckFrindFetch;
import waco.citylife.android.fetch.sql.MsgSearchFetch;
import waco.citylife.android.sqlite.SQLiterSyncFetcherImp;
import waco.citylife.android.table.MsgTable;
import waco.citylife.android.table.TableSQL;
import waco.citylife.android.ui.activity.account.DetailInfoActivity;
import waco.citylife.android.ui.activity.friend.FriDetailInfoActivity;
import waco.citylife.android.ui.adapter.BaseListViewAdapter;
import waco.citylife.android.ui.emojipase.ParseMsgUtil;
import waco.citylife.android.ui.tools.EditContentDailog;
import waco.citylife.android.ui.tools.WaitingView;
import waco.citylife.android.ui.weibotrends.DynamicDetailActivity;
import waco.citylife.android.ui.weibotrends.GetUserDynamicFetch;
import waco.citylife.android.ui.weibotrends.SendUserDynamicReviewFetch;
import waco.citylife.android.util.FriendUtil;
import waco.citylife.android.util.MMAlert;
import waco.citylife.android.util.SharePrefs;
import waco.citylife.android.util.StringUtil;
import waco.citylife.android.util.TimeUtil;

public class ReviewMsgListAdapter extends  BaseListViewAdapter<ReviewMsgViewHold, MsgBean>{

	/**
	 * One fetcher is shared by every doRequest call, and the callback reads getList() back from
	 * this same instance.
	 */
	MsgSearchFetch mFetcher = new MsgSearchFetch();
	
	public ReviewMsgListAdapter(Context ctx) {
		super(ctx);
		
	}

	@Override
	protected View createItem() {
		return View.inflate(context, R.layout.review_msg_item, null);
	}

	@Override
	protected View createFooter() {
		return null;
	}

	@Override
	protected void doRequest() {
			mFetcher.request(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// The handler does not check msg.what, so the load time is saved under
					// key_new_message_time and the list rebuilt on every reply.
					SharePrefs.set(context, "key_new_message_time", TimeUtil.getCurrentTime());
					// Clearing and notifying before appendData means the fetched rows replace the
					// old ones instead of being added after them.
					mBeanList.clear();
					notifyDataSetChanged();
					appendData(mFetcher.getList());
				}
			},TableSQL.SEARCHE_SYS_REVIEW_MSG);
	}

	@Override
	protected ReviewMsgViewHold initHolder(View view) {
		ReviewMsgViewHold holder = new ReviewMsgViewHold();
		holder.icon = (ImageView) view.findViewById(R.id.icon);
		holder.name = (TextView) view.findViewById(R.id.name);
		holder.content = (TextView) view.findViewById(R.id.content);
		holder.time = (TextView) view.findViewById(R.id.time);
		holder.toReviewText = (TextView) view.findViewById(R.id.to_review_text);
		holder.reviewBtn = (Button) view.findViewById(R.id.review_button);
		holder.btn1 = (Button) view.findViewById(R.id.button1);
		holder.btn2 = (Button) view.findViewById(R.id.button2);
		return holder;
	}

	@Override
	protected void setViewContent(ReviewMsgViewHold holder, final MsgBean bean,
			int position) {
		// 图标
		holder.icon.setTag(bean.IconPicUrl);
		// With no avatar URL a bundled default head is shown; otherwise the image fetcher loads
		// the URL into the view, whose tag holds that same URL.
		if (StringUtil.isEmpty(bean.IconPicUrl)) {
			if (bean.Sex == 2) {
				holder.icon.setImageResource(R.drawable.head_launcher_little);
			} else {
				holder.icon.setImageResource(R.drawable.head_launcher_little);
			}
		} else {
			mImageFetcher.loadImage(bean.IconPicUrl, holder.icon, 7);
		}
		holder.icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Tapping one's own avatar, where FromUID equals the logged-in UID, opens the own
				// detail page with no extras. Any other sender opens the friend page with the UID
				// and an isFriend flag looked up in the local friend map.
				if (bean.FromUID == UserSessionManager.UserInfo.UID) {
					Intent intent = new Intent(context, DetailInfoActivity.class);
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(context, FriDetailInfoActivity.class);
					intent.putExtra("UID", bean.FromUID);
					if(FriendUtil.isInFriendMap(bean.FromUID))
						intent.putExtra("isFriend", true);
					else
						intent.putExtra("isFriend", false);
					context.startActivity(intent);
				}
				
			}
		});
		// 昵称
		holder.name.setText(String.valueOf(bean.Nickname));
		// 消息内容
		if (StringUtil.isEmpty(bean.Msg)) {
			// An empty message shows a single space; otherwise ParseMsgUtil converts the text
			// before display.
			holder.content.setText(" ");
		} else {
			holder.content.setText(ParseMsgUtil.MsgConvetToHtml(bean.Msg, context));
		}
		// 时间
		holder.time.setText(TimeUtil.getTimeStr(bean.CreateDate));
		// Both action buttons are made visible on every bind, so any earlier visibility on a
		// reused row is reset.
		holder.btn1.setVisibility(View.VISIBLE);
		holder.btn2.setVisibility(View.VISIBLE);
		// 要回复的消息
		if (StringUtil.isEmpty(bean.ToReviewMsg)) {
			holder.toReviewText.setText(" ");
		} else {
			holder.toReviewText.setText(ParseMsgUtil.MsgConvetToHtml(bean.ToReviewMsg, context));
		}
		//评论
		holder.reviewBtn.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View arg0) {
				ToSendReviewMsg(bean);
			}
		});
		// The labels are details (详情) and ignore (忽略).
		holder.btn1.setText("详情");
		holder.btn2.setText("忽略");
		//动态详情
		holder.btn1.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				// DynamicID is turned into a string because the detail fetch takes string params.
				String longid = String.valueOf(bean.DynamicID);
				//获得DynamicID 为获得动态详情做准备
				LogUtil.i("评论", "dynamicId = " + longid);
				getDynamicDetail(longid);					
			}
		});
		//忽略
		holder.btn2.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				deleteMsg(bean);						
			}
		});
		
	}
	/**
	 * Holds the last dynamic fetched for the details button; the fetch callback replaces it.
	 */
	UserDynamicBean mDyBean = new UserDynamicBean();
	/**
	 * 获取动态详情
	 * @param DynamicID
	 */
	private UserDynamicBean getDynamicDetail(String DynamicID){
		// A new fetcher is made per call. On code 0 the first entry of its list is kept, passed as
		// its toString form in the DynamicData extra with JumpFlag 3, and the detail page is
		// started.
		final GetUserDynamicFetch fetcher = new GetUserDynamicFetch();
		fetcher.setParams(DynamicID);
		fetcher.request(new Handler(){			
			public void handleMessage(Message msg) {
				if (msg.what==0) {
					mDyBean = (UserDynamicBean) fetcher.GetFetchList().get(0);
					Intent intent = new Intent(context,DynamicDetailActivity.class);
					intent.putExtra("JumpFlag", 3);
					//传递数据
					intent.putExtra("DynamicData", mDyBean.toString());	             
					context.startActivity(intent);
				}
			};
		});		
		return mDyBean;
	}
	/**
	 * dlg keeps the current reply dialog so its click listener can find the edit field and dismiss
	 * it; each ToSendReviewMsg call replaces it.
	 */
	Dialog dlg;
	EditContentDailog mEditDialog;
	//发送给评论回复动态
	private void ToSendReviewMsg(final MsgBean msgBean ) {
		// The dialog message is the sender's nickname followed by a colon.
		String dlgMsg = msgBean.Nickname+":";
		dlg = MMAlert.ToSendReviewMsg(context, 
				"评论回复", dlgMsg, "确定", 
							new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										 EditText mEdit = (EditText)dlg.findViewById(R.id.editText1);
										 String msg = mEdit.getText().toString();
										 msg.equals("");
										 SendUserDynamicReviewFetch mSendFetch = new SendUserDynamicReviewFetch();
										 // The posted text is 回复 plus the nickname, a colon and
										 // the typed text, e.g. nickname abc and input hi give
										 // 回复abc:hi.
										 StringBuffer mBuffer = new StringBuffer();
										 mBuffer.append("回复"+msgBean.Nickname);
										 mBuffer.append(":");
										 mBuffer.append(msg);
										 msg = mBuffer.toString();
										 // The reply is sent against the review's ReviewID inside
										 // the dynamic DynamicID.
										 mSendFetch.setParams(String.valueOf(msgBean.ReviewID),
												 String.valueOf(msgBean.DynamicID),
												 msg);
										 mSendFetch.request(new Handler(){
											 public void handleMessage(Message msg) {
												 // The callback hides the waiting view and shows a
												 // success toast only for code 0; other codes show
												 // nothing.
												 WaitingView.hide();
												 if(msg.what==0){
												 Toast.makeText(context, "回复成功", Toast.LENGTH_SHORT).show();		
												 }
											 };
										 });
										 // The dialog closes right after the request starts,
										 // without waiting for the reply.
										 dlg.dismiss();
									}
				});
		

	}
	
	/**
	 * 删除消息
	 * @param bean
	 */
	private void deleteMsg(MsgBean bean) {
		SQLiteDatabase db = SQLiterSyncFetcherImp.getHelper();
		boolean result= false;
		try{
			// Deletes the T_MSG row whose ID matches the bean. A non-zero count marks success, and
			// an exception leaves result false.
			int s = db.delete("T_MSG","ID = ?", new String[]{String.valueOf(bean.ID)});
			if(s!=0)
				result =true;
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			// 删除缓存
			if (result) {
				mBeanList.remove(bean);
				notifyDataSetChanged();
				Intent intent = new Intent();
				context.sendBroadcast(intent.setAction("WACO.CITYLIFE.ANDROID.MESSAGE.CHATCOUNT.CHANGED"));
			}
			db.close();
		}	
	}
	protected void SetChatCount() {
		// UID stays 0 when no user is logged in, and the conversation count is then queried for ID
		// 0.
		int ID = 0; 
		if(UserSessionManager.isLogin()) 			
			ID = UserSessionManager.getUserInfo().UID;
		MsgTable.getMsgConversationCount(SystemConst.appContext
				, String.valueOf(ID));
	
		
	}
	private CheckFrindFetch mCheckFriFetch = new CheckFrindFetch();
	/*** 处理在线请求，好友请求 ***/
	private void responseCheckInfo(int fromUID, int ok) {
		// Params go into the shared fetcher on each call. A waiting view covers the request, and
		// any non-zero code shows the fetcher's error text.
		mCheckFriFetch.addParams(fromUID, ok);
		WaitingView.show(context);
		mCheckFriFetch.request(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				WaitingView.hide();
				if (msg.what != 0)
					Toast.makeText(context, mCheckFriFetch.getErrorDes(),
							Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Empties the backing list without notifyDataSetChanged, so rows stay on screen until the next
	 * notify.
	 */
	public void clear() {		
		mBeanList.clear();
		
	}
	
	

	

}
