/*
 * Shows the signed-in user's latest posts as a short list, with a footer link to the full list.
 * onCreate takes the user ID from the session and works out pixel sizes from the screen width.
 * onCreateView inflates the page, and initview wires the footer, builds the adapter and calls
 * doRequest for a page of five. The fetch callback appends that page to the adapter, stores its
 * size in listSize and posts RESET_ASLISTVIEW_ALL_VIEWS to mHandler. mHandler then rebuilds the
 * AsListView and shows the footer only after a full page. The lifecycle methods pause, flush and
 * close the adapter's image fetcher.
 */
package waco.citylife.android.ui.activity.account;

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
import waco.citylife.android.ui.activity.newview.AsListView;
import waco.citylife.android.ui.adapter.BaseListViewAdapter;
import waco.citylife.android.ui.emojipase.ParseMsgUtil;
import waco.citylife.android.ui.weibotrends.DynamicDetailActivity;
import waco.citylife.android.ui.weibotrends.GetUserDynamicMsgListFetch;
import waco.citylife.android.ui.weibotrends.UserDynamicListActivity;
import waco.citylife.android.util.StringUtil;
import waco.citylife.android.util.TimeUtil;

public class MyDetailDynamicFragment extends Fragment {

    // 更新view
    protected static final int RESET_ASLISTVIEW_ALL_VIEWS = 0;

    private String TAG;
    private int muid;
    private Context mContext;

    private int diswidth;

    private int width = 0;
    private int spacing = 10;
    private int unitDip2Pix = 0; // 单位workitem间距

    private MyDetailDynamicAdapter madapter;
    AsListView mList;

    private int OPEN_DETAIL_DYNAMIC = 64;

    LinearLayout footer;

    private View emptyview;
    TextView emptyMsgTv;

    String AlertMsg = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        TAG = getClass().getSimpleName();
        // The user comes from the session, not from fragment arguments, so this page always shows
        // the signed-in account.
        muid = UserSessionManager.UserInfo.UID;
        // 获取宽高
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        diswidth = display.getWidth();
        // Example: on a 1080-pixel screen, spacing is 43 and width is (1080 - 215) / 4 = 216;
        // getView reuses this spacing for its own six-column size.
        spacing = diswidth / 25;
        width = (diswidth - spacing * 5) / 4;
        unitDip2Pix = getResources().getDimensionPixelSize(R.dimen.detail_image_unit_spacing);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dyview = inflater.inflate(R.layout.my_detail_dynamic_page, container, false);
        AlertMsg = getActivity().getResources().getString(R.string.no_dynamic);
        mList = (AsListView) dyview.findViewById(R.id.list);
        emptyview = (RelativeLayout) dyview.findViewById(R.id.list_empty);
        emptyMsgTv = (TextView) dyview.findViewById(R.id.empty_msg_tv);
        initview(dyview);
        return dyview;
    }

    private void initview(View v) {
        footer = (LinearLayout) v.findViewById(R.id.foot_ly);
        // 底部加载更多
        TextView bextview = (TextView) footer.findViewById(R.id.textView_b);
        bextview.setText("点击查看更多");
        // Opens the full list for the same user, with the same type 3 and page size of five that
        // doRequest uses.
        footer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, UserDynamicListActivity.class);
                intent.putExtra("DynamicType", 3);
                intent.putExtra("ShopID", muid);
                intent.putExtra("PageSize", 5);
                startActivity(intent);
            }
        });

        madapter = new MyDetailDynamicAdapter(mContext);
        madapter.setImageFetcher(getActivity().getSupportFragmentManager());
        mList.setAdapter(madapter);
        // madapter must exist before onResume, onPause and onDestroy run, because they reach its
        // image fetcher directly.
        madapter.doRequest();
    }

    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // A full page of five means more posts may exist, so only then is the footer shown; a
            // shorter or empty page hides it.
            if (msg.what == RESET_ASLISTVIEW_ALL_VIEWS) {
                mList.resetView();
                if (listSize == 5) {
                    footer.setVisibility(View.VISIBLE);
                } else {
                    footer.setVisibility(View.GONE);
                }
            }
        }
    };
    /**
     * Written by the fetch callback in doRequest and read by mHandler after the reset message;
     * both handlers are created on the main thread.
     */
    int listSize = 0;

    private class MyDetailDynamicAdapter extends BaseListViewAdapter<frienddynamicholder, UserDynamicBean> {

        public MyDetailDynamicAdapter(Context ctx) {
            super(ctx);
        }

        /**
         * PageIndex goes up by one after each successful fetch, so a later doRequest would ask for
         * the next page.
         */
        int PageIndex = 0;
        int PageSize = 5;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            frienddynamicholder holder = null;
            // Recycled rows reuse the holder stored in their tag; new rows inflate
            // personal_dynamic_item and build a holder once.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.personal_dynamic_item, null);
                holder = new frienddynamicholder();

                holder.mmsg = (TextView) convertView.findViewById(R.id.persoanl_msg_tv);
                holder.mCommentCount = (TextView) convertView.findViewById(R.id.personal_comment_counts);
                holder.mtime = (TextView) convertView.findViewById(R.id.personal_time_or_location);
                holder.dImage = (ImageView) convertView.findViewById(R.id.personal_image);

                convertView.setTag(holder);
            } else {
                holder = (frienddynamicholder) convertView.getTag();
            }

            final UserDynamicBean bean = (UserDynamicBean) getItem(position);

            if (StringUtil.isEmpty(bean.Msg)) {
                holder.mmsg.setText("");
            } else {
                holder.mmsg.setText(ParseMsgUtil.MsgConvetToHtml(bean.Msg, context));
            }
            holder.mCommentCount.setText("评论:" + bean.ReviewNUm);
            // When Action is 1, the time comes from SinaCreateTime with a source prefix; any other
            // value uses CreateDate.
            if (bean.Action == 1) {
                String comeFromStr = "来自:新浪微博|" + TimeUtil.getWeiboTimeFormStrOnlyHours(bean.SinaCreateTime);
                holder.mtime.setText(comeFromStr);
            } else {
                holder.mtime.setText("" + TimeUtil.getTimeStrSimple(bean.CreateDate));
            }

            // Example: diswidth 1080 and spacing 43 give (1080 - 301) / 6 = 129, so with
            // unitDip2Pix of 3 the thumbnail is 30 + 129 = 159 pixels square.
            int itemwidth = (diswidth - spacing * 7) / 6;

            // Only the first picture is shown. With no list, an empty list or a blank SmallPicUrl,
            // the image view is hidden so a recycled row does not show an earlier picture.
            if (bean.PicList != null && !bean.PicList.isEmpty()) {
                PicBean picBean = bean.PicList.get(0);
                if (StringUtil.isEmpty(picBean.SmallPicUrl)) {
                    holder.dImage.setVisibility(View.GONE);
                } else {
                    holder.dImage.setVisibility(View.VISIBLE);
                    holder.dImage.setTag(picBean.SmallPicUrl);
                    mImageFetcher.loadImage(picBean.SmallPicUrl, holder.dImage, 0);
                    holder.dImage.getLayoutParams().height = unitDip2Pix * 10 + itemwidth;
                    holder.dImage.getLayoutParams().width = unitDip2Pix * 10 + itemwidth;
                }
            } else {
                holder.dImage.setVisibility(View.GONE);
            }

            // 设置点击事件
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Logged-out users go to LoginActivity instead of the detail page.
                    if (UserSessionManager.isLogin()) {
                        Intent intent = new Intent(mContext, DynamicDetailActivity.class);
                        intent.putExtra("DynamicAction", bean.Action);
                        // The whole bean travels as its toString text, so the detail screen
                        // depends on that string's format.
                        intent.putExtra("DynamicData", bean.toString());
                        intent.putExtra("JumpShopFlag", 1);
                        intent.putExtra("IsNeedGetLikeStatus", true);
                        intent.putExtra("flag", 3);
                        startActivityForResult(intent, OPEN_DETAIL_DYNAMIC);
                    } else {
                        startActivity(new Intent(mContext, LoginActivity.class));
                    }
                }
            });
            return convertView;
        }

        @Override
        protected void setViewContent(frienddynamicholder holder, UserDynamicBean bean, int position) {
            if (StringUtil.isEmpty(bean.Msg)) {
                holder.mmsg.setText("");
            } else {
                holder.mmsg.setText(ParseMsgUtil.MsgConvetToHtml(bean.Msg, context));
            }
            holder.mCommentCount.setText("评论:" + bean.ReviewNUm);
            holder.mtime.setText("" + TimeUtil.getTimeStrSimple(bean.CreateDate));

            int itemwidth = (diswidth - spacing * 7) / 6;

            if (bean.PicList != null && !bean.PicList.isEmpty()) {
                PicBean picBean = bean.PicList.get(0);
                if (StringUtil.isEmpty(picBean.SmallPicUrl)) {
                    holder.dImage.setVisibility(View.GONE);
                } else {
                    holder.dImage.setVisibility(View.VISIBLE);
                    holder.dImage.setTag(picBean.SmallPicUrl);
                    mImageFetcher.loadImage(picBean.SmallPicUrl, holder.dImage, 0);
                    holder.dImage.getLayoutParams().height = unitDip2Pix * 10 + itemwidth;
                    holder.dImage.getLayoutParams().width = unitDip2Pix * 10 + itemwidth;
                }
            } else {
                holder.dImage.setVisibility(View.GONE);
            }

        }

        @Override
        protected View createItem() {
            View convertView = View.inflate(context, R.layout.personal_dynamic_item, null);
            return convertView;
        }

        @Override
        protected frienddynamicholder initHolder(View view) {
            frienddynamicholder holder = new frienddynamicholder();

            holder.mmsg = (TextView) view.findViewById(R.id.persoanl_msg_tv);
            holder.mCommentCount = (TextView) view.findViewById(R.id.personal_comment_counts);
            holder.mtime = (TextView) view.findViewById(R.id.personal_time_or_location);
            holder.dImage = (ImageView) view.findViewById(R.id.personal_image);

            return holder;
        }

        @Override
        protected void doRequest() {

            // This text stays in the empty view until the fetch reports success; on any other
            // result it is left as it is.
            emptyMsgTv.setText("加载中...");

            final GetUserDynamicMsgListFetch mDynamicFetch = new GetUserDynamicMsgListFetch();
            mDynamicFetch.setParams(muid, 3, PageIndex, PageSize, 0, 3);
            // A new fetch is made on each call, and its list is cleared before the request so the
            // callback sees only this page.
            mDynamicFetch.GetFetchList().clear();

            mDynamicFetch.request(new Handler() {

                public void handleMessage(Message msg) {

                    // Only what == 0 is handled; appendData adds the page to what the adapter
                    // already holds rather than replacing it.
                    if (msg.what == 0) {
                        madapter.appendData(mDynamicFetch.GetFetchList());
                        PageIndex++;
                        listSize = mDynamicFetch.GetFetchList().size();
                        // The empty view follows this page's count alone, not the adapter's total.
                        if (listSize <= 0) {
                            emptyview.setVisibility(View.VISIBLE);
                            emptyMsgTv.setText(AlertMsg);
                        } else {
                            emptyview.setVisibility(View.GONE);
                        }
                        madapter.notifyDataSetChanged();
                        // The reset goes through mHandler after notifyDataSetChanged, so
                        // AsListView rebuilds from the updated adapter and the footer check reads
                        // the listSize just stored.
                        mHandler.sendEmptyMessage(RESET_ASLISTVIEW_ALL_VIEWS);

                    }
                }
            });
        }
    }

    public class frienddynamicholder {
        public ImageView dImage;
        public ImageView mhead, mtophot;
        public TextView mname, mmsg, mCommentCount;
        public TextView mtime;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets image loads run again after onPause stopped them early, then rebinds the visible
        // rows.
        madapter.mImageFetcher.setExitTasksEarly(false);
        madapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops pending image tasks early and writes the cache out while the page is hidden;
        // onDestroy then closes it.
        madapter.mImageFetcher.setExitTasksEarly(true);
        madapter.mImageFetcher.flushCache();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        madapter.mImageFetcher.closeCache();
    }

}
