/*
 * Hosts the chat screen's row of extra actions: a grid whose items open the face panel, pick a
 * gallery photo, take a photo, share the user's location or send a gift to the chat partner. The
 * partner's id and name arrive as fragment arguments that newInstance sets and onCreate reads. The
 * view is inflated in onCreateView and wired in onActivityCreated, and SetGridViewOnClickListener
 * routes each grid tap by its position. The face action reaches into the host activity's views and
 * swaps ChatFaceFragment into the host's actionbar_ly container.
 */
package waco.citylife.android.ui.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.brabetix.util.LogUtil;

import waco.citylife.android.R;
import waco.citylife.android.ui.activity.friend.GiftsListActivity;
import waco.citylife.android.ui.tools.TakePictureUtil;

public class ChatActionFragment  extends Fragment {
	 private static final String TAG = "ChatActionFragment";
	 /**
	  * Request code for the location picker; the result goes to the host activity, because that
	  * activity starts the picker.
	  */
	 private final int GET_LOCATION_REQUEST_CODE = 12355;
	 View view;
	 Context mContext;
	 //跳转的附加参数
	 int toID = 0;
	 String name = "";
	 TakePictureUtil mPicFetch;
	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
	    	mContext = getActivity();
			view  = inflater.inflate(R.layout.chat_action_page, container, false);
		      return view;
		}
	    /**
			 * 
			 * @param uid 跳转的id
			 * @param UserName  用户名
			 */
			public static final ChatActionFragment newInstance(int uid,String UserName)
			{
				ChatActionFragment f = new ChatActionFragment();
				Bundle bdl = new Bundle();
	    		bdl.putInt("toUid", uid);
	    		bdl.putString("toUserName", UserName);
				f.setArguments(bdl);
				return f;
			}
		    @Override
		    public void onCreate(Bundle savedInstanceState) {
		        super.onCreate(savedInstanceState);
		        mContext = getActivity();
		        // Missing keys give 0 for the id and null for the name, which replace the field
		        // defaults.
		        toID =getArguments().getInt("toUid");
		        name =getArguments().getString("toUserName");
		    }
		    /**
		     * 初始化一系列的界面元素
		     */
		    private void initViews(View rootView){
		    	//bottom nav
		    	 LogUtil.v(TAG,"onCreateView");
		      
	            // Uses the view field inflated in onCreateView rather than the parameter; when
	            // called from onActivityCreated, both are the same object.
	            GridView mGridView = (GridView) view.findViewById(R.id.navigation_list);
	            int disWidth = mContext.getResources().getDimensionPixelSize(R.dimen.chat_nav_image_hight);
	            
	            NavChatActionAdapter mAdapter = new NavChatActionAdapter(mContext,disWidth);
	            mGridView.setAdapter(mAdapter);
	            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	                @Override
	                public void onItemClick(@SuppressWarnings("rawtypes") AdapterView<?> parent, View view, int position, long id) {
	                	SetGridViewOnClickListener(parent, view,position, id);
	                   
	                }
	            });
	            // The picture helper is created only here, so the photo actions work only after
	            // onActivityCreated has run.
	            mPicFetch = new TakePictureUtil(getActivity(),false," ",false);
		    }
		    @Override
		    public void onActivityCreated(Bundle savedInstanceState) {
		        super.onActivityCreated(savedInstanceState);
		         LogUtil.v(TAG,"onactivitycreated");
		        // Wiring is done here rather than in onCreateView, so the host activity is
		        // available through getActivity() when the picture helper is built.
		        initViews(view);
		    }
		    
		    /**
             * gridview点击的事件
             */
            public void SetGridViewOnClickListener(final AdapterView<?> parent, View itemView,int pos, long id){
            	// Positions follow the adapter's item order; any position outside 0 to 4 does
            	// nothing.
            	switch(pos){
            		//表情
            		case 0:
            			initFaceFragment();
            			break;
            		//相册
            		case 1:
            			mPicFetch.doPickPhotoFromGallery();
            			break;
            		//拍照
            		case 2:
            			 mPicFetch. doTakePhoto();
            			break;
            		case 3:
            			//位置
            			SendMyLocation();
            			break;
            		case 4:
            			//我要送礼物
            			SendGiftToSomeOne();
            			break;
            	}
            	
            	
            }
            @Override 
            public void onActivityResult(int requestCode, int resultCode, Intent data) 
            {   super.onActivityResult(requestCode, resultCode, data); 
            	LogUtil.v(TAG," 聊天的拓展功能result" +resultCode+" requestcode "+requestCode);
            }
            private void initFaceFragment(){
            	// These views belong to the host activity's layout, so the fragment must sit in an
            	// activity that contains them; otherwise findViewById returns null and the calls
            	// below fail.
            	Button showVoBtn = (Button)getActivity().findViewById(R.id.show_vo_btn);
                Button mVoiceBtn = (Button)getActivity().findViewById(R.id.voice_button);
                RelativeLayout editVLy = (RelativeLayout)getActivity().findViewById(R.id.editv_ly);
                showVoBtn.setBackgroundResource(R.drawable.chatting_setmode_voice_btn_focused);
                mVoiceBtn.setVisibility(View.GONE);
        		editVLy.setVisibility(View.VISIBLE);
        		//替换聊天的fragment
        		Fragment newFragment = new ChatFaceFragment();
        		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        		ft.replace(R.id.actionbar_ly, newFragment);
        		// commitAllowingStateLoss lets the swap go through even after the activity has
        		// saved its state, at the cost of losing the change if that state is restored.
        		ft.commitAllowingStateLoss();
            }
            private void SendMyLocation(){
            	  Intent intent = new Intent(mContext,AddChatLocaMarkActivity.class);
    				intent.putExtra("IS_USER_LOC", true);
    	  			intent.putExtra("Title", "我的位置");
    	  			// The picker is started from the activity, so the result arrives in the
    	  			// activity's onActivityResult with this request code, not in this fragment's.
    	  			getActivity().startActivityForResult(intent,GET_LOCATION_REQUEST_CODE);
            }
//选择某人送礼物
    		public  void SendGiftToSomeOne(){
    			 // Opens the gift list for the current partner with UID and toUserName extras; no
    			 // result is expected.
    			 Intent intent = new Intent(getActivity(),GiftsListActivity.class);
    			 intent.putExtra("UID", toID);
    			 intent.putExtra("toUserName", name);
    			 getActivity().startActivity(intent);
    		}
            
}
