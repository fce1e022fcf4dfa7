/*
 * Runs a one-to-one chat screen with the peer whose ID comes in the "ID" extra. It creates that
 * pair's message table, marks it read and shows its messages through a ChatAdapter bound to the
 * list, and sends text, voice, location and picture messages. Each send adds a MsgBean to the
 * adapter at once. When the server answers, the send status is stored in ChatToSingleUserTable and
 * the adapter reloads from storage. Hold-to-talk recording runs on touch events plus a Timer whose
 * ticks reach the main thread through mHandler, and the static toID and a broadcast receiver are
 * live only from onResume to onPause.
 */
package waco.citylife.android.ui.activity.chat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brabetix.util.LogUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import waco.citylife.android.R;
import waco.citylife.android.bean.MsgBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.fetch.AddFriToBlackList;
import waco.citylife.android.fetch.DeleteFriend;
import waco.citylife.android.fetch.SendMsgFetch;
import waco.citylife.android.fetch.SendMsgFileFetch;
import waco.citylife.android.sqlite.SQLiteHelper;
import waco.citylife.android.sqlite.SQLiterSyncFetcherImp;
import waco.citylife.android.table.ChatToSingleUserTable;
import waco.citylife.android.table.UserRecentlyContantTable;
import waco.citylife.android.table.UserTable;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.ui.activity.chat.voice.MyRecoder;
import waco.citylife.android.ui.activity.friend.GiftsListActivity;
import waco.citylife.android.ui.tools.WaitingView;
import waco.citylife.android.util.BitmapCompUtil;
import waco.citylife.android.util.CheckSDUtil;
import waco.citylife.android.util.FileUtil;
import waco.citylife.android.util.MMAlert;
import waco.citylife.android.util.StringUtil;

public class ChatActivity extends BaseActivity {

    /**
     * Read from the "isfirstadd" extra (false when absent) and passed to the ChatAdapter
     * constructor in initView.
     */
    public	boolean isfirstadd;// 是否为第一次搭讪


	String name ;
	/**
	 * Last trimmed text taken by the send button; it stays empty until the first send and is
	 * reused as the text of location messages.
	 */
	String msgString   = "";
	String Icon        = "";
	LinearLayout  mActionBar;
	/**
	 * Upward finger travel in pixels beyond which a held recording is paused; onCreate replaces
	 * the 80 default with the voice_motion_hight dimension.
	 */
	int mVoiceMotion = 80;
	
	HashMap<String, Integer> mFaceIDMap = new HashMap<String, Integer>();


	/**
	 * Peer user ID from the "ID" extra, 0 when absent; it names the chat table and the voice
	 * folder and is the target of every server request here.
	 */
	int mID;
	Button showVoBtn;
	Button voiceButton;

	public TextView textView_msgs;
	/**
	 * Current user's UID, copied only when logged in; otherwise it stays 0 and table names are
	 * built from (mID, 0).
	 */
	private int UserID;
	private ChatAdapter mAdapter;
	private ListView mListView;

	/**更新当前聊天窗的广播**/
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads the list and marks the conversation read. The receiver is registered in
			// onResume and unregistered in onPause, so new-chat broadcasts are handled only while
			// the screen is in front.
			mAdapter.request();
			ChatToSingleUserTable.readSomeBodyConversation(mContext,ChatToSingleUserTable.tableName(mID,UserID));
			LogUtil.i(TAG, "chatActivity中的广播的  消息标志已读  tableName = "+ChatToSingleUserTable.tableName(mID,UserID));
		}
	};

	/**
	 * Set to mID in onCreate and onResume and reset to -1 in onPause; sendVoiceFile and the
	 * attachment fragment take the recipient from it.
	 */
	public static int toID = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        try {
        	// Any exception from the base onCreate is printed and setup continues.
        	super.onCreate(savedInstanceState);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setContentView(R.layout.chat_page);
		m_NotificationManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mID = getIntent().getIntExtra("ID", 0);

		isfirstadd = getIntent().getBooleanExtra("isfirstadd", false);

		ChatActivity.toID = mID;
		mVoiceMotion = getResources().getDimensionPixelSize(R.dimen.voice_motion_hight);
		if (UserSessionManager.isLogin()) {
			UserID = UserSessionManager.UserInfo.UID;
		}
		// The pair table must exist before the next line marks it read and before the adapter
		// queries it in initView.
		createChatTable(mContext,mID,UserID);
		ChatToSingleUserTable.readSomeBodyConversation(mContext,ChatToSingleUserTable.tableName(mID,UserID));
		// Resets the stored chat count for this peer to 0 as the conversation opens.
		UserTable.UpdataChatCount(mContext, 0, String.valueOf(mID));
		Icon = getIntent().getStringExtra("Icon");
		name = getIntent().getStringExtra("NickName");
		Button backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		CreateSystemFile();
		initView();
		initTitle(name);
	}
	
	  /**
	   * Path parts of the voice folder, filled in by CreateSystemFile.
	   */
	  String mFileName = "";
	  String CityLife_file_Name = "CityLife";
	  String CityLife_File_Path ="";
	  String Voice_File_Name = "voice";
	  String Voice_File_Path = "";
	  
	  /**
	   * Builds <external storage>/CityLife/voice/<child folder for mID> and creates the whole
	   * directory chain when nothing exists at that path; the recorder in initVoiceButton is given
	   * the same child folder.
	   */
	  private void CreateSystemFile(){
		   mFileName = Environment.getExternalStorageDirectory().getPath();
		   CityLife_File_Path =mFileName + "/" + CityLife_file_Name;
		   Voice_File_Path = CityLife_File_Path+"/" + Voice_File_Name + "/"+SystemConst.getVoiceChildFolder(mID);
		   File f = new File(Voice_File_Path);
		   if(!f.isFile()&&!f.exists()){
			   Log.v("MainActivity", "Make a dir.:"+Voice_File_Path);
			   f.mkdirs();
			   Log.v("MainActivity", "Make a dir success? :"+f.mkdirs());
		   }
	  }
	
	private void initView(){
		mListView = (ListView) findViewById(R.id.table);
		textView_msgs = (TextView) findViewById(R.id.textView_msgs);
		editVLy = (RelativeLayout) findViewById(R.id.editv_ly);		
		
		mListView.setDivider(null);
		// The adapter holds the message list, image fetcher and media player used across this
		// class; onResume calls initView again only if it is still null.
		mAdapter = new ChatAdapter(this, mID,mListView,textView_msgs, isfirstadd);
		mAdapter.setImageFetcher(getSupportFragmentManager());
		((ChatAdapter) mAdapter).mImageFetcher.setLoadingImage(R.drawable.head_launcher_little);
		mAdapter.initListView(mListView);
		mActionBar = (LinearLayout) findViewById(R.id.actionbar_ly);
		
		Button send = (Button) findViewById(R.id.send);
		Button deleRecord =  (Button) findViewById(R.id.dele_record);
		Button sendGiftBtn = (Button) findViewById(R.id.send_gift_btn);
		edit = (EditText) findViewById(R.id.msg_content);
		// For peer ID 10000 the manage button is INVISIBLE, so it keeps its space but takes no
		// taps.
		if (mID != 10000) {
			deleRecord.setVisibility(View.VISIBLE);			
		}else {
			deleRecord.setVisibility(View.INVISIBLE);	
		}
		sendGiftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendGift();
			}
		});

		deleRecord.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				managerFriend();
			}
		});
		
		send.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				// The text is trimmed first, so input of only spaces counts as empty and shows a
				// toast instead of sending.
				msgString = edit.getText().toString().trim();
				if (StringUtil.isEmpty(msgString)) {
					Toast.makeText(mContext,"不能发送空信息。",Toast.LENGTH_SHORT).show();
				}else {
					// The field is cleared before sending; the text lives on in msgString.
					edit.setText("");
					edit.setHint("");
					sendChatText(msgString);
				}
			}
		});
		
		showVoBtn = (Button) findViewById(R.id.show_vo_btn );
		voiceButton = (Button)findViewById(R.id.voice_button );
		edit.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				LogUtil.e(TAG,"edit is onClick");
				// Clicking the input, like focusing it below, always hides the attachment bar.
				mActionBar.setVisibility(View.GONE);
			}
		});
		edit.setOnFocusChangeListener(new OnFocusChangeListener() {		
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				LogUtil.e(TAG,"edit is OnFocusChangeListener: "+ hasFocus);
				if (hasFocus) {		//如果有焦点	
					mActionBar.setVisibility(View.GONE);		
				}				
			}
		});
		mListView.setOnItemLongClickListener(new OnItemLongClickListener() {			
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				// DeleMsg only opens a confirmation; returning false leaves the long press
				// unconsumed.
				DeleMsg(pos);
				return false;
			}
		});
		// NORMAL transcript mode scrolls to new rows only when the list already shows its last
		// item.
		mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);

		// Both must run after edit, mActionBar and the voice buttons are found above, because
		// their listeners use these fields.
		initAttachmentAction(); // 图片，位置等功能的 主要代码；
		initVoiceButton(); // 语音按钮事件代码
	}
	
	SendMsgFetch fetch = new SendMsgFetch(); // 发送消息
	private void sendChatText(String msgString){//发送消息	
		// setParams builds the outgoing bean as type 1 with zero coordinates; it is listed before
		// the request, so it shows before the server answers.
		final MsgBean mBean = fetch.setParams(mID, msgString, name, Icon,null,0.0,0.0,1,false);		
		mAdapter.GetBeanList().add(mBean);
		mAdapter.notifyDataSetChanged();
		fetch.request(new Handler(){
			@Override
			public void handleMessage(Message msg) {
				WaitingView.hide();
				// On what 0 the row found by the bean's CreateDate gets status 0, otherwise status
				// 2. Either way the list is cleared and reloaded from storage, replacing the
				// listed bean; a what of -1 fails without a toast.
				if (msg.what == 0) {
					ChatToSingleUserTable.setSendStatus(mContext, String.valueOf(mBean.CreateDate),0,mBean);
					mAdapter.clear();
					mAdapter.request();
				} else {
					ChatToSingleUserTable.setSendStatus(mContext, String.valueOf(mBean.CreateDate),2,mBean);
					if (msg.what != -1) { 
						Toast.makeText(mContext, fetch.getErrorDes(), Toast.LENGTH_SHORT).show();
					}
					mAdapter.clear();
					mAdapter.request();
				}
			}
		});
	}
	
	/** 删除好友聊天记录***/
	private void DeleMsg(final int pos){
		new AlertDialog.Builder(mContext).setTitle("删除").setMessage("确认删除此信息？")	
		.setPositiveButton("确定",new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface arg0, int arg1) {
				int result = 0;
				// pos comes from the long click; the bean is read only after the user confirms.
				MsgBean mBean = (MsgBean) mAdapter.getItem(pos);
				if (mBean.MsgType == 7) { // 如果是声音，则将声音文件一起删除之
					FileUtil.delele(mBean.FileUrl);
				}
				// The row is deleted by its ID from the table named from the bean itself; the
				// toast shows only when a row was removed.
				result=ChatToSingleUserTable.DeleteOneMsg(mContext, String.valueOf(mBean.ID),ChatToSingleUserTable.tableName(mBean));
				LogUtil.i(TAG, "-----mBean.id = "+mBean.ID);
				if(result>0){
					Toast.makeText(mContext, "删除成功", 1*1000).show();
				}	
				// The list entry is removed even when no stored row matched.
				mAdapter.GetBeanList().remove(pos);
				mAdapter.notifyDataSetChanged();
			}	
		}).setNegativeButton("取消", new DialogInterface.OnClickListener(){	
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}	
		}).show();
	}
	
	/****************语音功能相关代码 **********************************************/
	EditText edit;
	/**
	 * isHide true hides the keyboard with v's window token; false makes edit focusable, focuses it
	 * and asks for the keyboard.
	 */
	private void ShowOrHideKeyboard(View v,boolean isHide) {
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(isHide){
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		} else{
			edit.setFocusable(true);
			edit.setFocusableInTouchMode(true);
			edit.requestFocus();
			edit.findFocus();
			imm.showSoftInput(edit, 0);
		}
	}
	
	/**
	 * Visible voice button means voice mode, so this switches to text by showing the input row;
	 * otherwise it shows the voice button and removes the input row with GONE.
	 */
	private void SetVoiceBtnStatus(){
		//在语音按钮与文字输入框之间切换
		if(voiceButton.getVisibility()==View.VISIBLE){
			showVoBtn.setBackgroundResource(R.drawable.chatting_setmode_voice_btn_focused);
			voiceButton.setVisibility(View.INVISIBLE);
			editVLy.setVisibility(View.VISIBLE);			
		}else{
			showVoBtn.setBackgroundResource(R.drawable.chatting_setmode_keyboard_btn_focused);
			voiceButton.setVisibility(View.VISIBLE);
			editVLy.setVisibility(View.GONE);			
		}
		// In both modes the attachment bar is emptied and hidden and the keyboard closed.
		mActionBar.removeAllViews();
		mActionBar.setVisibility(View.GONE);
		
		//隐藏键盘
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mActionBar.getWindowToken(), 0);
	}
	
	/**
	 * Created anew by each startTimerTask; cancelled on finger up or at the 60-second send.
	 */
	Timer timer; // 录音时 倒计时
	
	private final int FULL_TIME = 10;     // 录音将结束时，剩余多少秒时显示
	private final int MINUTE_FULL_TIME = 60;// 要录制的时间，单位，秒
	/**
	 * Reset to FULL_TIME whenever a recording ends by finger up or by the time limit.
	 */
	int second  = FULL_TIME;      // 当前倒计时剩余秒数
	private final int FULL_TIME_SEND_FILE = 60;
	private final int MSG_TIME_ALERT = 10;
	/**
	 * Created once in initVoiceButton; TimeTextDialog gives it a fresh TextView on each recording.
	 */
	Dialog dlg ;                  // 显示倒计时的对话框
	
	private void initVoiceButton(){
		dlg = new Dialog(mContext,R.style.Textdialog);
        showVoBtn.setOnClickListener(new OnClickListener() {		
    		@Override
    		public void onClick(View v) {
    			// Voice mode needs external storage, where the recorder writes its files.
    			if(CheckSDUtil.CheckSD()){
    				SetVoiceBtnStatus();
    			}else{
    				Toast.makeText(mContext, "没有SD卡,录音暂时不可用。", Toast.LENGTH_SHORT).show();
    			}
    		}
    	});         
  
        mRecoder = new MyRecoder(mContext,SystemConst.getVoiceChildFolder(mID));  
        voiceButton.setOnTouchListener(new OnTouchListener(){
			// Y of the initial touch, kept across the events of one gesture.
			int mDown=0;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				switch (event.getAction()){
				case MotionEvent.ACTION_DOWN:
					// Touch down pauses playback, clears the adapter's animated row and redraws,
					// then starts recording and the countdown timer.
					mDown = (int) event.getY();
					mAdapter.mediaPlay.SetOnPause();
					ChatAdapter.mAnimPos = -1;
					mRecoder.startRecording();
					startTimerTask();
					mAdapter.notifyDataSetChanged();
					break;
				case MotionEvent.ACTION_MOVE:
					//设置手指上移取消
					if(mDown-event.getY()>mVoiceMotion){
						mRecoder.PauseRecord();
					}
				    if(mDown-event.getY()<mVoiceMotion){
					   mRecoder.continueRecord();
				   }
					break;
				case MotionEvent.ACTION_UP:
					// Finger up dismisses the countdown, resets second and cancels the timer; a
					// finished recording is sent only if it lasts at most MINUTE_FULL_TIME (60)
					// seconds.
					dlg.dismiss();
					second  = FULL_TIME;
					timer.cancel();
					
					if(mRecoder.finishRecord()){ // 录音成功
						int fileTime = mRecoder.getFileTime(); 
						if(fileTime<=MINUTE_FULL_TIME){ // 不超过60秒，则立即上传；
							sendVoiceFile(mRecoder.GetFileName(), mRecoder.getFileTime());
						}	
					}
					break;

				}
				
				if(event.getAction()==MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
					voiceButton.setBackgroundResource(R.drawable.chat_nav_audio_btn_normal);
				}
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					voiceButton.setBackgroundResource(R.drawable.chat_nav_audio_btn_pressed);
				}
				// Consuming every event, ACTION_DOWN included, keeps the MOVE and UP of the
				// gesture coming to this listener.
				return true;
			}       	
        });  
	}
	
	/**
	 * Builds a new TextView, makes it the dialog's full-size content and anchors the window at the
	 * bottom, raised by the image_trends_size dimension; a touch outside does not dismiss it.
	 */
	private void TimeTextDialog(){
		//2.设置dilag对话框主题样式，是否模态,等       
       mTimetext=new TextView(mContext);
       mTimetext.setPadding(10, 10, 10, 10);
       mTimetext.setBackgroundColor(android.R.color.black);
       mTimetext.setTextSize(mContext.getResources().getDimensionPixelOffset(R.dimen.middle_text_size));
       dlg.setContentView(mTimetext,new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT));
       Window w = dlg.getWindow();
       WindowManager.LayoutParams lp =w.getAttributes();
       lp.x = 0; //设置X坐标偏移
       lp.y = mContext.getResources().getDimensionPixelSize(R.dimen.image_trends_size); //设置Y坐标偏移,负值时,上移
       lp.gravity = Gravity.BOTTOM; 
       LogUtil.v(TAG, "X:"+lp.x+" Y:"+lp.y+" width:");
       dlg.setCanceledOnTouchOutside(false);
       w.setAttributes(lp);
	}
	
	private void startTimerTask(){		

		TimerTask timerTask = new TimerTask(){
			@Override
			public void run() {	
				LogUtil.v(TAG, "开启记时线程:"+second);
				//进行定时录音控制。剩余不足FULL_TIME秒时给出提醒，倒计到0自动发送
				if(second<FULL_TIME && second >0){									
					Message msg2Handler = new Message();
					msg2Handler.what = FULL_TIME;		
					mHandler.sendMessage(msg2Handler);
				}
				if(second==0){
					Message msg2Handler = new Message();
					msg2Handler.what = MINUTE_FULL_TIME;		
					mHandler.sendMessage(msg2Handler);				
				}
				second--;
			}		
		};
		
		timer = new Timer();
		// First run is (60-10)*1000 = 50000 ms after the press, then every second. With second at
		// 10 the first tick posts nothing; ticks at 51 to 59 s (second 9 to 1) post FULL_TIME, and
		// the tick at 60 s (second 0) posts MINUTE_FULL_TIME.
		timer.schedule(timerTask, (MINUTE_FULL_TIME-FULL_TIME)*1000, 1000);		
		// The content is prepared here, but the dialog shows only on the first FULL_TIME message.
		TimeTextDialog();
	}
	  
	 /**
	  * Created with the activity on the main thread, so Timer messages run there; the codes 60 and
	  * 10 reuse MINUTE_FULL_TIME and FULL_TIME.
	  */
	 Handler mHandler  = new Handler(){
	   @Override
	   public void handleMessage(Message msg) {
		//判断消息来源
	       //此消息来自于定时器的time task
		   //判断剩余时间，给出文本框提示，并且实施自动上传处理
		   if(msg.what==MINUTE_FULL_TIME){
			   // At the limit the recording is finished and sent without the length check used on
			   // finger up, then the countdown is reset and the list reloaded.
			   if(mRecoder.finishRecord()){ // 录音成功
					sendVoiceFile(mRecoder.GetFileName(), mRecoder.getFileTime());
			   }	
			   second = FULL_TIME;
			   timer.cancel();
			   dlg.dismiss();
			   mAdapter.doRequest();
			   mAdapter.notifyDataSetChanged();
		   }
		   
		   //3.显示dilalog(在需要的地方设置，符合初始化时不显示)           
		   if(msg.what==FULL_TIME){
			   if(!dlg.isShowing()){
				   dlg.show();
			   }				  
			   mTimetext.setText("录音结束还有"+second+"秒");
		   }
	   }
	 };
	  
	 TextView mTimetext;	  

    /********语音功能 录音 start************/
       
    MyRecoder mRecoder = null;
	 /**
	  * Nothing happens if the recorded file is missing. The recipient is the static toID, 7 is the
	  * type DeleMsg treats as voice, and the bean is listed at once as text sends are.
	  */
	 private void sendVoiceFile(String filePath,int fileLen){
		 SendMsgFileFetch mFetcher = new SendMsgFileFetch();
		 File file = new File(filePath);
		 if(file.exists()){
			 final MsgBean mBean =mFetcher.addParams(null, toID, 1, 7, fileLen, name, Icon, filePath, filePath,false);
			 LogUtil.v(TAG, "语音写入数据库，-准备上传----mbean.create="+mBean.CreateDate);
			 LogUtil.v(TAG, "FromUID: "+mBean.FromUID+"  ToUID: "+mBean.ToUID);
			 mAdapter.GetBeanList().add(mBean);
			 mAdapter.notifyDataSetChanged();
			 mFetcher.request(new Handler(){
					@Override
					public void handleMessage(Message msg) {	
						// Unlike text sends, every failure shows a toast; both outcomes store the
						// status by CreateDate and reload the list.
						if(msg.what==0){
							LogUtil.i(TAG, "语音发送成功-----------");
							ChatToSingleUserTable.setSendStatus(mContext, String.valueOf(mBean.CreateDate),0,mBean);
							mAdapter.clear();
							mAdapter.request();
						}else{
							ChatToSingleUserTable.setSendStatus(mContext, String.valueOf(mBean.CreateDate),2,mBean);
							Toast.makeText(mContext, "发送失败。", Toast.LENGTH_SHORT).show();
							mAdapter.clear();
							mAdapter.request();
						}
					}
			});
		}
	 }
	 /********语音功能 录音 end************/
	 
	private RelativeLayout editVLy;
	private void initAttachmentAction(){
		Button addButton = (Button)findViewById(R.id.add_button);
		addButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {			
				// The add button toggles the attachment bar; opening it hides the keyboard and
				// rebuilds the fragment, and exceptions there are printed and ignored.
				if(mActionBar.getVisibility() == View.VISIBLE){
					mActionBar.setVisibility(View.GONE);		
				}else{
					mActionBar.setVisibility(View.VISIBLE);
					ShowOrHideKeyboard(v, true);
					try {
						intitChatActionFragment();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Clears the container, then puts a new ChatActionFragment for toID and name in it;
	 * commitAllowingStateLoss lets the commit run even after state was saved, and the change can
	 * then be lost on restore.
	 */
	private void intitChatActionFragment(){
		LinearLayout mLy = (LinearLayout) findViewById(R.id.actionbar_ly);
		mLy.removeAllViews();
		Fragment newFragment = null;
		newFragment = ChatActionFragment.newInstance(toID, name);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.actionbar_ly, newFragment);
		ft.commitAllowingStateLoss();
	}

	private void deleteDialog(){
		new AlertDialog.Builder(mContext).setTitle("确定删除聊天信息？")
		.setPositiveButton("确定", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Confirm deletes the stored chat with mID, empties the list, drops the
				// recent-contact entry and broadcasts a chat-count change with BroadFlag 0.
				ChatToSingleUserTable.deleteChatRecord(mID);
				mAdapter.clear();
				mListView.setStackFromBottom(true);
				//然后，修改最新消息状态
				UserRecentlyContantTable.DeleteFriendMsg(SystemConst.appContext, String.valueOf(mID));
				//发送广播，通知首页刷新
				Intent intent = new Intent();
				intent.setAction("WACO.CITYLIFE.ANDROID.MESSAGE.CHATCOUNT.CHANGED");
				intent.putExtra("BroadFlag", 0);
				sendBroadcast(intent);
				// With UID 5 and mID 42 the path is <external storage><voice_file_path>/5to42,
				// removed last.
				String mFileName = Environment.getExternalStorageDirectory().getAbsolutePath() + SystemConst.voice_file_path
						+ "/" + UserSessionManager.UserInfo.UID + "to"
						+ mID;
				FileUtil.delele(mFileName);
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}		
		}).show();
	}
	
	/**
	 * Options map by index: 0 clears the chat, 1 deletes the friend, 2 blacklists; each asks for
	 * confirmation first.
	 */
	protected void  managerFriend(){
		int x = 0;
		int y = -1000;
		String[] str = { "删除聊天信息", "删除好友", "添加到黑名单" };
		  MMAlert.showAlert(mContext, null, str,
				 null, new MMAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {
						case 0:
							deleteDialog();
							break;
						case 1:
							deleteFri();
							break;
						case 2:
							addFriToBlackList();
							break;
						}
					}
				}, x, y);
	}	
	
	protected void addFriToBlackList() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("提示").setMessage("确定要将该好友(" + name + ")加入黑名单?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				doAddFriToBlackList();
			}		
		}).setNegativeButton("取消", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}		
		});
		// Inside this method the local dlg hides the countdown field of the same name, as in
		// deleteFri.
		AlertDialog dlg = builder.create();
		dlg.show();
	}

	AddFriToBlackList blackListFetch = new AddFriToBlackList();
	private void doAddFriToBlackList(){
		// Local history is deleted only once the server has answered with success.
		blackListFetch.setParams(mID,true);
		blackListFetch.request(new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// what 0 removes the local log, friend row and recent-contact entry, broadcasts a
				// friend-list refresh and closes the screen; what -1 adds a retry hint to the
				// error text; other codes show the error alone.
				if (msg.what == 0) {
					DeleteChatLog();
					Toast.makeText(mContext, "已成功加入黑名单", Toast.LENGTH_SHORT).show();			
					sendBroadcast(new Intent("WACO.CITYLIFE.ANDROID.FRIEND.NEWLIST"));
					//从好友那张表中，删除该好友数据
					UserTable.DeleteFriends(mContext, String.valueOf(mID));
					//然后，修改最新消息状态
					UserRecentlyContantTable.DeleteFriendMsg(mContext, String.valueOf(mID));
					finish();
				}else if (msg.what == -1) {
					Toast.makeText(mContext, blackListFetch.getErrorDes()+",请重试。", 1).show();			
				}else {
					Toast.makeText(mContext, blackListFetch.getErrorDes(), 1).show();
				}
				
			}
		});
	}

	DeleteFriend deleteFriFetch = new DeleteFriend();
	protected void deleteFri() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("提示").setMessage("确定要删除该好友(" + name + ")?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				doDeleteRequest();
			}		
		}).setNegativeButton("取消", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}		
		});
		AlertDialog dlg = builder.create();
		dlg.show();
	}
	
	protected void  doDeleteRequest(){
		// As with blacklisting, local history is deleted only after a successful answer.
		deleteFriFetch.addParams(mID);
		deleteFriFetch.request(new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Same reply handling as doAddFriToBlackList, with its own texts.
				if (msg.what == 0) {
					DeleteChatLog();
					Toast.makeText(mContext, "删除友好成功", 0).show();		
					sendBroadcast(new Intent("WACO.CITYLIFE.ANDROID.FRIEND.NEWLIST"));
					//从好友那张表中，删除该好友数据
					UserTable.DeleteFriends(mContext, String.valueOf(mID));
					//然后，修改最新消息状态
					UserRecentlyContantTable.DeleteFriendMsg(mContext, String.valueOf(mID));
					finish();
				}else if (msg.what == -1) {
					Toast.makeText(mContext, deleteFriFetch.getErrorDes()+",请重试.", 1).show();			
				}else {
					Toast.makeText(mContext, deleteFriFetch.getErrorDes(), 1).show();
				}
			
			}
		});
	}	
	
	/**
	 * Removes the peer's file folder, then every T_MSG row between the user and mID in either
	 * direction whose MSGTYPE is 1, 6, 7, 8 or 10; the database is closed even when delete throws.
	 */
	protected void DeleteChatLog() {
		FileUtil.delele(SystemConst.getAbsolutyFilePath(mID));
		SQLiteDatabase imp = (SQLiteDatabase) SQLiterSyncFetcherImp.getHelper();
		try {
			int result = imp.delete("T_MSG",
					"((UID=? AND FROME_UID=?) OR (UID=? AND FROME_UID=?)) AND (MSGTYPE IN (1,6,7,8,10) )",
					new String[] {
							String.valueOf(UserSessionManager.UserInfo.UID),
							String.valueOf(mID),
							String.valueOf(mID),
							String.valueOf(UserSessionManager.UserInfo.UID) });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			imp.close();
		}
	}
	/**
	 * Like DeleteChatLog but for any peer Id and every message type; the list is emptied only when
	 * a row was deleted, and a failed delete leaves result at 0 when finally runs.
	 */
	private void deleteMsg(int Id){
		FileUtil.delele(SystemConst.getAbsolutyFilePath(Id));
		SQLiteDatabase imp = (SQLiteDatabase) SQLiterSyncFetcherImp.getHelper();
		int result = 0;
		try {
			result=imp.delete("T_MSG", "(UID = ? AND Frome_Uid=?) or(Frome_Uid=? AND UID = ? )", new String[]{String.valueOf(Id),String.valueOf(UserSessionManager.UserInfo.UID),String.valueOf(Id),String.valueOf(UserSessionManager.UserInfo.UID)});
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (result!=0) {
				mAdapter.clear();
				mAdapter.notifyDataSetChanged();
				mListView.setStackFromBottom(true);
			}
			imp.close();
		}
	}
	
	NotificationManager m_NotificationManager;
	
	private final int GET_LOCATION_REQUEST_CODE = 12355;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.v("ChatActivity", "is not data");
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Never set true here, so PhotoProcessActivity always receives false.
			boolean hasBitmapData = false;
			// A null data intent ends handling quietly for every request code.
			if (data == null) {
				LogUtil.v("TrendFragment", "is not data");
			} else {
				if (requestCode == 3021) {
					// Request 3021: the returned Uri is queried for the MediaStore DATA column,
					// and the first row's path goes to PhotoProcessActivity with the peer's ID,
					// nick and icon; this screen then finishes.
					Uri originalUri = data.getData();
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor cursor = managedQuery(originalUri, proj, null, null,
							null);
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String path = cursor.getString(column_index);
					String patha = path;
					LogUtil.v("", "PATH: " + path);
					Intent intent2 = new Intent(mContext, PhotoProcessActivity.class);
					intent2.putExtra("path", patha);
					intent2.putExtra("ToUID", mID);
					intent2.putExtra("ToNick", name);
					intent2.putExtra("ToIcon", Icon);
					intent2.putExtra("hasBitmapData", hasBitmapData);
					startActivity(intent2);
					finish();
				}
				if (requestCode == 3023) {
					// Request 3023: the bitmap in the "data" extra is compressed and passed in a
					// Bundle to CameraPhotoProcessActivity, then this screen finishes.
					Bundle extrasa = data.getExtras();
					Bitmap bitmaps = BitmapCompUtil.comp((Bitmap) extrasa.get("data"));
					Intent intent = new Intent(mContext, CameraPhotoProcessActivity.class);
					//将照片处理成bitmap直接传到下一个Activity
					Bundle bundle = new Bundle();
					bundle.putParcelable("bitmap", bitmaps);
					intent.putExtra("bundle", bundle);
					intent.putExtra("ToUID", mID);
					intent.putExtra("ToNick", name);
					intent.putExtra("ToIcon", Icon);
					startActivity(intent);
					finish();
				}	
				//位置回调
				if(resultCode == GET_LOCATION_REQUEST_CODE){
					double lat = data.getDoubleExtra("lat", 0);
					double lng = data.getDoubleExtra("lng", 0);
					String locationDesc = data.getStringExtra("LocDesc");
					SendLocation2SomeOne(locationDesc,lat,lng,10);
				}
			}
		} catch (Exception e) {
			// Any exception in the branches above ends here with the image-failure toast.
			e.printStackTrace();
			Toast.makeText(mContext, "图片获取失败！", Toast.LENGTH_SHORT).show();
		}
	}

	private void SendLocation2SomeOne(String locaDesc,double lat,double lng,int msgType){
		// Shares fetch with text sends and passes the last msgString as text along with the
		// description, coordinates and type; on failure the error toast always shows.
		final MsgBean mBean = fetch.setParams(mID, msgString, name, Icon,locaDesc,lat,lng,msgType,false);
		mAdapter.GetBeanList().add(mBean);
		mAdapter.notifyDataSetChanged();
		fetch.request(new Handler(){
			@Override
			public void handleMessage(Message msg) {				
				if (msg.what == 0) {
					ChatToSingleUserTable.setSendStatus(mContext, String.valueOf(mBean.CreateDate),0,mBean);
					mAdapter.clear();
					mAdapter.request();
				} else {
					ChatToSingleUserTable.setSendStatus(mContext, String.valueOf(mBean.CreateDate),2,mBean);
					if (msg.what != -1) { }
					Toast.makeText(mContext, fetch.getErrorDes(), Toast.LENGTH_SHORT).show();
					mAdapter.clear();
					mAdapter.request();
				}
			}
		});
	}


	private void sendGift() {
		// Opens the gift list for this peer; this screen stays open below it.
		Intent intent = new Intent(mContext, GiftsListActivity.class);
		intent.putExtra("UID", mID);
		intent.putExtra("toUserName", name);
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restores toID, builds the view if the adapter is missing, resumes image loading, reloads
		// messages and registers for new-chat broadcasts; onPause undoes each of these.
		ChatActivity.toID = mID;
		if (mAdapter == null) {
			initView();
		}
		((ChatAdapter) mAdapter).mImageFetcher.setExitTasksEarly(false);
		mAdapter.notifyDataSetChanged();
		mAdapter.request();

		registerReceiver(mReceiver, new IntentFilter("WACO.CITYLIFE.ANDROID.MESSAGE.GET.NEW.CHAT"));
	}

	@Override
	public void onPause() {
		// Clears toID and unregisters the receiver, then makes pending image work exit early,
		// flushes its cache and pauses recording and playback.
		ChatActivity.toID = -1;
		unregisterReceiver(mReceiver);
		super.onPause();
		ChatAdapter.mAnimPos = -1;
		((ChatAdapter) mAdapter).mImageFetcher.setExitTasksEarly(true);
		((ChatAdapter) mAdapter).mImageFetcher.flushCache();
		if(mRecoder!=null)
			mRecoder.SetOnPause();
		// 释放播放的音频所占资源
		if(mAdapter.mediaPlay!=null)
			mAdapter.mediaPlay.SetOnPause();
	}

	@Override
	public void onDestroy() {
		// Closes the image cache, marks the conversation read once more and broadcasts the
		// chat-count change with BroadFlag 0.
		super.onDestroy();
		((ChatAdapter) mAdapter).mImageFetcher.closeCache();
		//将该会话的消息标为已读
		ChatToSingleUserTable.readSomeBodyConversation(mContext,ChatToSingleUserTable.tableName(mID,UserID));
		//分发广播，改变首页主界面  消息状态
		Intent intent = new Intent("WACO.CITYLIFE.ANDROID.MESSAGE.CHATCOUNT.CHANGED");
		intent.putExtra("BroadFlag", 0);
		sendBroadcast(intent);
	}
	
	public void createChatTable(Context context,int uId,int fromId){
		// Opens a writable database, creates the table named from (uId, fromId), prints any
		// exception and always closes the database.
		SQLiteHelper helper=new SQLiteHelper(context);
		SQLiteDatabase db =helper.getWritableDatabase();
        try {
        	ChatToSingleUserTable.create(db, ChatToSingleUserTable.tableName(uId,fromId));	
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db!=null)
				db.close();
		}
	}
}
