/*
 * Shows a short list of one user's posts and links out to that user's full post list. newinstance
 * packs a uid and a show flag into the arguments. onCreate reads them and derives sizes from the
 * screen width, and onCreateView inflates the layout and calls initview, which builds the adapter
 * and, only when the flag is set, starts the first fetch. The fetch callback appends results,
 * records their count in listSize and posts RESET_ASLISTVIEW_ALL_VIEWS to mHandler, which resets
 * the list and shows the "more" footer only when a full page of five came back. The adapter's
 * image fetcher follows the fragment's resume, pause and destroy.
 */
package waco.citylife.android.ui.activity.friend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import waco.citylife.android.R;
import waco.citylife.android.bean.PicBean;
import waco.citylife.android.bean.UserDynamicBean;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.ui.activity.account.LoginActivity;
import waco.citylife.android.ui.activity.newview.AsListView;
import waco.citylife.android.ui.adapter.BaseListViewAdapter;
import waco.citylife.android.ui.emojipase.ParseMsgUtil;
import waco.citylife.android.ui.weibotrends.DynamicDetailActivity;
import waco.citylife.android.ui.weibotrends.GetUserDynamicMsgListFetch;
import waco.citylife.android.ui.weibotrends.UserDynamicListActivity;
import waco.citylife.android.util.StringUtil;
import waco.citylife.android.util.TimeUtil;

public class PersonalDynamicFragment extends Fragment{
    private Context mContext;
     TextView emptyMsgTv;
    private MyDetailDynamicAdapter madapter;
    private int muid;
    /**
     * Gap used in the thumbnail size; onCreate overwrites it with a twenty-fifth of the display
     * width.
     */
    private int spacing=10;
    /**
     * Pixel size of the detail_image_unit_spacing dimension, read in onCreate; ten of these are
     * added to each thumbnail side.
     */
    private int unitDip2Pix=0;
    LinearLayout footer;
    /**
     * Set from the "flag" argument; when false, initview never calls doRequest, so the list stays
     * empty.
     */
    boolean isShowDynimic=false;
    private int diswidth;
    AsListView mList;
    private View emptyview;
    String AlertMsg="";
    protected static final int RESET_ASLISTVIEW_ALL_VIEWS = 0x00000;
    /**
     * Handles the message posted at the end of each successful fetch, so the list is reset only
     * after the adapter has been told about the new rows.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RESET_ASLISTVIEW_ALL_VIEWS:
                    mList.resetView();
                    // listSize holds the size of the last fetched page, not the total; exactly 5
                    // matches PageSize, so more posts may exist and the footer is shown, while 3
                    // or 0 hides it.
                    if (listSize==5) {
                    	footer.setVisibility(View.VISIBLE);
					}else {
						footer.setVisibility(View.GONE);
					}
                    break;
                default:
                    break;
            }
        }
    };

    public void onCreate(final Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        mContext=getActivity();
        // getArguments() must be non-null here, so the fragment has to be created through
        // newinstance or with the same keys.
        muid=getArguments().getInt("uid");
        isShowDynimic=getArguments().getBoolean("flag");
        Display display = getActivity().getWindowManager().getDefaultDisplay();
         diswidth=display.getWidth();
        // Example: a 1000-pixel-wide display gives spacing 40.
        this.spacing=diswidth/25;
        unitDip2Pix= getResources().getDimensionPixelSize(R.dimen.detail_image_unit_spacing);;
    }

    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState){
        View dyview = inflater.inflate(R.layout.personal_dynamic_fragment,container,false);
        mList=(AsListView) dyview.findViewById(R.id.list);
        emptyview = (RelativeLayout) dyview.findViewById(R.id.list_empty);
        AlertMsg =getActivity().getResources().getString(R.string.no_dynamic);
        emptyMsgTv = (TextView) dyview.findViewById(R.id.empty_msg_tv);
        // initview must run after mList, emptyview and emptyMsgTv are bound, because doRequest
        // writes to them.
        initview(dyview);
        return dyview;
    }
    private void initview(View v) {
    	footer = (LinearLayout) v.findViewById(R.id.foot_ly);
    	TextView more = (TextView) footer.findViewById(R.id.textView_b);
    	more.setText("点击查看更多");
    	// Opens the full post list for the same uid, with a page size matching the five rows shown
    	// here.
    	footer.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			Intent intent= new Intent(mContext,UserDynamicListActivity.class);
    			intent.putExtra("DynamicType", 3);
    			intent.putExtra("ShopID", muid);
    			intent.putExtra("PageSize", 5);
    			startActivity(intent);
    		}
    	});
    	madapter=new MyDetailDynamicAdapter(mContext);
        // The adapter needs its image fetcher before any row is drawn, since getView calls
        // mImageFetcher.loadImage.
        madapter.setImageFetcher(getActivity().getSupportFragmentManager());
        mList.setAdapter(madapter);
        if (isShowDynimic) {
        	madapter.doRequest();
		}
	}

    /**
     * Factory that stores the uid and show flag under the keys onCreate reads back.
     */
    public static Fragment newinstance(int uid,boolean flag) {
        PersonalDynamicFragment pf = new PersonalDynamicFragment();
        Bundle bd = new Bundle();
        bd.putInt("uid", uid);
        bd.putBoolean("flag", flag);
        pf.setArguments(bd);
        return pf;
    }

    /**
     * Row view holder; getView and initHolder fill only mmsg, mCommentCount, mtime and dImage.
     */
    public class frienddynamicholder{
        public ImageView mhead;
        public ImageView mtophot;
        public TextView mname;
        public TextView mmsg;
        public TextView mtime;
        public ImageView dImage;

        public TextView mCommentCount;
       
        
    }
    /**
     * Lets the adapter's image fetcher resume loading after a pause.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MyDetailDynamicAdapter)madapter).mImageFetcher.setExitTasksEarly(false);
    }
    
    /**
     * While paused, the fetcher is told to stop work early and its cache is flushed; onResume
     * undoes the first step.
     */
    @Override
    public void onPause() {
        super.onPause();
        ((MyDetailDynamicAdapter)madapter).mImageFetcher.setExitTasksEarly(true);
        ((MyDetailDynamicAdapter)madapter).mImageFetcher.flushCache();
    }
    
    /**
     * Closes the adapter fetcher's cache when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ((MyDetailDynamicAdapter)madapter).mImageFetcher.closeCache();
    }
    /**
     * Written by doRequest's callback and read by mHandler; it is the size of the most recent page
     * only.
     */
    int listSize =0;
    private class MyDetailDynamicAdapter extends BaseListViewAdapter<frienddynamicholder, UserDynamicBean>{

    	/**
    	 * Zero-based page counter sent to the fetch; doRequest advances it after each successful
    	 * response, so a second call asks for the next page.
    	 */
    	int PageIndex = 0;
        int PageSize = 5;
        public MyDetailDynamicAdapter(Context ctx) {
            super(ctx);
        }
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            final frienddynamicholder holder;
            // A recycled row keeps its tagged holder; only a fresh row is inflated and has its
            // views looked up.
            if(convertView==null){
                convertView=LayoutInflater.from(context).inflate(R.layout.personal_dynamic_item, null);
                holder=new frienddynamicholder();
                holder.mmsg=(TextView)convertView.findViewById(R.id.persoanl_msg_tv);
                holder.mCommentCount =(TextView)convertView.findViewById(R.id.personal_comment_counts);
                holder.mtime=(TextView)convertView.findViewById(R.id.personal_time_or_location);
                holder.dImage=(ImageView)convertView.findViewById(R.id.personal_image);
                convertView.setTag(holder);
            }else{
                holder=(frienddynamicholder) convertView.getTag();
            }
           final UserDynamicBean bean=(UserDynamicBean) getItem(position);
            // An empty message clears the text so a reused row does not keep the previous post's
            // message.
            if (StringUtil.isEmpty(bean.Msg)) {
            	holder.mmsg.setText("");
			}else {

				holder.mmsg.setText(ParseMsgUtil
						.MsgConvetToHtml(bean.Msg, context));
			}
            holder.mCommentCount.setText("评论:"+bean.ReviewNUm);
            // Action 1 rows show a source label joined with the Sina time; any other action shows
            // the formatted CreateDate.
            if (bean.Action==1) {///新浪微博
				String comeFromStr="来自:新浪微博" +"|"+TimeUtil.getWeiboTimeFormStrOnlyHours(bean.SinaCreateTime);
				holder.mtime.setText(comeFromStr);
			}else {
				holder.mtime.setText(""+TimeUtil.getTimeStrSimple( bean.CreateDate));
			}
           
            // Thumbnail side. Example: diswidth 1000 and spacing 40 give (1000 - 280) / 6 = 120,
            // and the image is then sized unitDip2Pix*10 + 120 on both sides.
            int itemwidth=(diswidth-spacing*7)/6;
            // Only the first picture is shown.
            if (bean.PicList!=null && !bean.PicList.isEmpty()) {
                PicBean picBean = bean.PicList.get(0);
	                if (!StringUtil.isEmpty(picBean.SmallPicUrl)) {
	                    holder.dImage.setVisibility(View.VISIBLE);
	                    // The URL is stored as the view's tag before loadImage, tying the request
	                    // to this view.
	                    holder.dImage.setTag(picBean.SmallPicUrl);
	                    mImageFetcher.loadImage(picBean.SmallPicUrl, holder.dImage, 0);
	                    holder.dImage.getLayoutParams().height=unitDip2Pix*10+itemwidth;
	                    holder.dImage.getLayoutParams().width=unitDip2Pix*10+itemwidth;
	                }else {
	                    // Both missing-picture branches hide the image, so a recycled row cannot
	                    // show a stale picture.
	                    holder.dImage.setVisibility(View.GONE);
	                }
			}else {
				holder.dImage.setVisibility(View.GONE);
			}
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only a logged-in user reaches the detail screen; others are sent to login.
                    if (UserSessionManager.isLogin()) {
                        Intent intent= new Intent(mContext,DynamicDetailActivity.class);
                        intent.putExtra("DynamicAction", bean.Action);
                        // The detail screen receives the post as the bean's toString() text
                        // together with its action.
                        intent.putExtra("DynamicData", bean.toString());
                        intent.putExtra("JumpShopFlag", 1);
                        startActivity(intent);
						
					}else {
						startActivity(new Intent(mContext,LoginActivity.class));
					}
                }
            });
            
            return convertView;
        }

	/**
	 * Same binding as getView, except the time line always uses CreateDate and has no Action 1
	 * branch.
	 */
	@Override
	protected void setViewContent(frienddynamicholder holder, UserDynamicBean bean,
			int position) {
		if (StringUtil.isEmpty(bean.Msg)) {
            holder.mmsg.setText("");
		}else {

			holder.mmsg.setText(ParseMsgUtil
					.MsgConvetToHtml(bean.Msg, context));
		}
            holder.mCommentCount.setText("评论:"+bean.ReviewNUm);
           
			holder.mtime.setText(""+TimeUtil.getTimeStrSimple( bean.CreateDate));
          int itemwidth=(diswidth-spacing*7)/6;
          if (bean.PicList!=null && !bean.PicList.isEmpty()) {
              PicBean picBean = bean.PicList.get(0);
	                if (!StringUtil.isEmpty(picBean.SmallPicUrl)) {
	                    holder.dImage.setVisibility(View.VISIBLE);
	                    holder.dImage.setTag(picBean.SmallPicUrl);
	                    mImageFetcher.loadImage(picBean.SmallPicUrl, holder.dImage, 0);
	                    holder.dImage.getLayoutParams().height=unitDip2Pix*10+itemwidth;
	                    holder.dImage.getLayoutParams().width=unitDip2Pix*10+itemwidth;
	                }else {
	                    holder.dImage.setVisibility(View.GONE);
	                }
			}else {
				holder.dImage.setVisibility(View.GONE);
			}
	}
	@Override
	protected View createItem() {
		return View.inflate(context, R.layout.personal_dynamic_item, null);
	}
	@Override
	protected frienddynamicholder initHolder(View view) {
		frienddynamicholder holder=new frienddynamicholder();
        holder.mmsg=(TextView)view.findViewById(R.id.persoanl_msg_tv);
        holder.mCommentCount =(TextView)view.findViewById(R.id.personal_comment_counts);
        holder.mtime=(TextView)view.findViewById(R.id.personal_time_or_location);
        holder.dImage=(ImageView)view.findViewById(R.id.personal_image);
		return holder;
	}
    	
	
    	  @Override
          protected void doRequest() {
    		  emptyMsgTv.setText("加载中...");
    		  final GetUserDynamicMsgListFetch mDynamicFetch=new GetUserDynamicMsgListFetch();
    		  mDynamicFetch.setParams(muid, 3, PageIndex, PageSize, 0, 3);
    		  // Clears the new fetch's result list before requesting, so only this response's
    		  // items get appended.
    		  mDynamicFetch.GetFetchList().clear();
              mDynamicFetch.request(new Handler(){
                  @Override
                  public void handleMessage(final Message msg) {
                      switch (msg.what) {
                          // Only message 0 is handled; any other code leaves the rows, PageIndex
                          // and the loading text unchanged.
                          case 0:
                              madapter.appendData(mDynamicFetch.GetFetchList());
                              PageIndex ++;
                              listSize = mDynamicFetch.GetFetchList().size();

	                          // An empty page shows the empty view with the no_dynamic text in
	                          // place of the loading text.
	                          if(listSize<=0){
	                        	  emptyview.setVisibility(View.VISIBLE);
	                        	  emptyMsgTv.setText(AlertMsg);
	                          }else{
	                              emptyview.setVisibility(View.GONE);
	                          }
	                          madapter.notifyDataSetChanged();
	                          // The reset is posted rather than called directly, so it runs on a
	                          // later pass of the message loop, after notifyDataSetChanged.
	                          mHandler.sendEmptyMessage(RESET_ASLISTVIEW_ALL_VIEWS);
                              break;
                          default:
                              break;
                      }
                  }
              });

          }

    }
}
