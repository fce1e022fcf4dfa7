/*
 * Shows a friends home screen as a single list row that combines a newest-dynamic avatar, a
 * recommended-dynamic avatar, up to three popularity thumbnails and links to other screens. Three
 * network requests fill shared state. The newest and recommended requests each copy the first
 * returned item's icon URL into one reused FriendsMainPicBean. The popularity request rebuilds
 * piclist and posts ACTION_TO_REFRESH_ADAPTER_LIST, and the handler then appends the two dynamic
 * beans and hands the list to the adapter, whose getView picks each entry's slot by its flag. A
 * city-change broadcast reruns all three requests through the handler, and the lifecycle methods
 * pause, flush and close the image fetcher's cache.
 */
package waco.citylife.android.ui.activity.friend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.plus.DensityUtil;
import com.brabetix.bitmapfetch.ImageCache;
import com.brabetix.bitmapfetch.ImageFetcher;
import com.brabetix.util.LogUtil;
import com.brabetix.util.UrlParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import waco.citylife.android.R;
import waco.citylife.android.bean.FriendBean;
import waco.citylife.android.bean.FriendsMainPicBean;
import waco.citylife.android.bean.UserDynamicBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.net.FetcherParams;
import waco.citylife.android.net.NewNetFetcher;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.util.SharePrefs;

public class FriendsActivity extends BaseActivity {
    /**
     * Holds the row's child views so that getView looks them up only when it inflates a new row;
     * later binds read them back from the view tag.
     */
    public class FriendHolder {
        ImageView itemimage;
        ImageView image1;
        ImageView image2;
        TextView itemname;
        ViewGroup imagegroup;
        View mnewdynamic;
        View mrecommenddynamic;
        View maddfriend;
        View mpopfriend;
        View massetlist;
    }

    /**
     * Message codes for mHandler: 10 pushes piclist into the adapter, and 11 reruns all three
     * network requests.
     */
    protected static final int ACTION_TO_REFRESH_ADAPTER_LIST = 10;
    protected static final int ACTION_TO_GET_CHANAGEDINFO_REFRESH = 11;
    private FriendmainAdapter mAdapter;
    private ListView listview;

    private Context mContext;

    /**
     * Filled only by getTopFour's callback, with parsed users from response indices 0 to 2, and
     * cleared at the start of each getTopFour call, so it stays empty until a response parses.
     */
    List<FriendBean> topPopularityList = new ArrayList<FriendBean>();
    /**
     * Both getNewestUserInfo and getrecommenddynamic write this field, so it holds the item from
     * whichever of those responses was parsed last.
     */
    UserDynamicBean mNewestUserDynamic;

    boolean isFirst = true;

    private ImageCache.ImageCacheParams cacheParams;
    private int mImageThumbSize;
    protected ImageFetcher fethcer;
    /**
     * Working list that getTopFour's callback clears and refills with popularity entries; the
     * handler then appends the two dynamic beans before copying it into the adapter.
     */
    private List<FriendsMainPicBean> piclist = new ArrayList<FriendsMainPicBean>();
    /**
     * These two beans are created once and changed in place by the dynamic requests. The adapter
     * list holds the same references, so a URL that arrives after the adapter was filled shows on
     * the next rebind, such as the one in onResume.
     */
    private FriendsMainPicBean friendpicbean = new FriendsMainPicBean();
    private FriendsMainPicBean recommendpicbean = new FriendsMainPicBean();
    /**
     * Display width read in onCreate; it is only written to the log in getView.
     */
    private int diswight = 0;
    BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action triggers a refresh; the other action registered in onCreate reaches
            // onReceive but matches no branch. The refresh is posted to mHandler instead of
            // running inline.
            if (intent.getAction().equals("WACO.CITYLIFE.ANDROID.SHOPINTRODUCTION.FROMOTHER.CITYCHANGED")) {
                mHandler.sendEmptyMessage(ACTION_TO_GET_CHANAGEDINFO_REFRESH);

            }
        }
    };
    /**
     * Created with the no-argument constructor while the activity is built, so it is bound to that
     * thread's looper, and adapter updates run there whichever thread the network callbacks use.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == ACTION_TO_REFRESH_ADAPTER_LIST) {
                LogUtil.v(TAG, "ACTION_TO_REFRESH_ADAPTER_LIST");
                // Appending after the popularity entries keeps those entries at the front. For
                // example, three users give [pop, pop, pop, newest, recommended], so getView's i <
                // 3 check matches exactly the thumbnails. The beans may still lack URLs if their
                // requests have not answered yet.
                piclist.add(friendpicbean);
                piclist.add(recommendpicbean);

                initdata();

            }
            // Separate if instead of else-if; the codes differ, so at most one branch runs per
            // message.
            if (msg.what == ACTION_TO_GET_CHANAGEDINFO_REFRESH) {
                // The popularity request ends by posting ACTION_TO_REFRESH_ADAPTER_LIST, which
                // rebuilds the adapter list for the new zone.
                getrecommenddynamic();

                getNewestUserInfo();

                TopPopuSelectRule();

            }
        }
    };

    /**
     * Seventeen zone IDs that isInHotCity compares with SystemConst.CURRENT_ZONE_ID to choose the
     * popularity DateFlag.
     */
    final int[] mHotCity = {
            110100, 310100, 510100, 440100, 350200, 500100, 120100, 330100, 320500, 320200, 320100, 440300, 440400,
            441900, 420100, 210200, 210100
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.friends_main);
        mContext = this;
        // Falls back to 320 when the preference key is missing.
        diswight = SharePrefs.get(mContext, "key_display_width", 320);
        initTitle("朋友们");
        initViews();
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("WACO.CITYLIFE.ANDROID.SHOPINTRODUCTION.CITYCHANGED");
        intentFilter.addAction("WACO.CITYLIFE.ANDROID.SHOPINTRODUCTION.FROMOTHER.CITYCHANGED");
        registerReceiver(mReceiver, intentFilter);
    }

    private void initViews() {

        // The fetcher must exist before the requests start, because getView and the runnables load
        // every image through it; its cache is attached through the fragment manager.
        this.cacheParams = new ImageCache.ImageCacheParams(this, "thumbs");
        this.mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        fethcer = new ImageFetcher(this, mImageThumbSize);
        fethcer.addImageCache(getSupportFragmentManager(), cacheParams);

        // A 1x1 ARGB bitmap serves as the placeholder shown while an image loads.
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        fethcer.setLoadingImage(bitmap);
        mAdapter = new FriendmainAdapter(mContext);
        listview = (ListView) findViewById(R.id.friend_main_list);
        listview.setAdapter(mAdapter);

        // All three requests start without waiting on each other. Only the popularity response
        // refreshes the adapter, so the other two race with it.
        getNewestUserInfo();
        getrecommenddynamic();
        TopPopuSelectRule();

    }

    /**
     * Replaces the adapter's contents with piclist's current references and redraws the single
     * row.
     */
    private void initdata() {
        mAdapter.appendData(piclist);
        mAdapter.notifyDataSetChanged();

    }

    /**
     * Zones in mHotCity query popularity with DateFlag 2; every other zone uses DateFlag 1.
     */
    public void TopPopuSelectRule() {

        if (isInHotCity()) {
            getTopFour(2);

        } else {
            getTopFour(1);
        }
    }

    /**
     * Linear scan; for example, zone 310100 matches the second entry and returns true, and any ID
     * not in the array returns false.
     */
    private boolean isInHotCity() {
        int len = mHotCity.length;
        for (int i = 0; i < len; i++) {
            int zoneid = SystemConst.CURRENT_ZONE_ID;
            if (zoneid == mHotCity[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps four zone IDs to their 0000-ending form, for example 110100 to "110000" and 500100 to
     * "500000". Every other ID, including the hot city 510100, comes back unchanged as a string.
     * Only the popularity query uses this; the newest-dynamic query sends the raw ID.
     */
    private String resetCurrentCity() {
        String mCity = String.valueOf(SystemConst.CURRENT_ZONE_ID);
        if (mCity.equals("110100")) {
            mCity = "110000";
        } else if (mCity.equals("310100")) {
            mCity = "310000";
        } else if (mCity.equals("500100")) {
            mCity = "500000";
        } else if (mCity.equals("120100")) {
            mCity = "120000";
        }
        return mCity;
    }

    /**
     * 获取前三个人气榜人物
     */
    void getTopFour(int dateFlag) {
        // Cleared before the request is sent, so until the response parses, a popularity click
        // starts its screen with no extras.
        topPopularityList.clear();
        UrlParse url = new UrlParse("http://api.service.example/API/").appendRegion("User").appendRegion(
                "GetUserPopularitybyDate");// 接口名称
        FetcherParams params = new FetcherParams(url);

        params.put("ZoneID", resetCurrentCity()); // 城市ID
        // Asks for three users, matching the three thumbnail slots and the three extras passed on
        // click.
        params.put("RNum", 3);
        params.put("DateFlag", dateFlag);

        NewNetFetcher.INetFetcher fetchHandler = new NewNetFetcher.INetFetcher() {

            @Override
            public void sendSuccessMessage(String messageStr) {

                try {
                    JSONObject msgobj = new JSONObject(messageStr);
                    // A missing Code reads as -1 and is handled like any failure: no message is
                    // posted and the adapter keeps its previous list.
                    int code = msgobj.optInt("Code", -1);
                    if (code == 0) {

                        JSONArray msglist = msgobj.getJSONArray("UserList");

                        int len = msglist.length();

                        // Cleared only on success, so a failed request leaves the previous
                        // entries. Clearing also drops the two dynamic beans added by the last
                        // refresh, and the handler appends them again.
                        piclist.clear();
                        for (int i = 0; i < len; i++) {
                            JSONObject items = msglist.getJSONObject(i);
                            FriendBean friendbean = FriendBean.get(items);
                            if (null != friendbean) {
                                // This checks the index, not a count, so a null bean at index 1
                                // leaves only two stored users.
                                if (i < 3) {
                                    topPopularityList.add(friendbean);
                                }
                                FriendsMainPicBean friperson = new FriendsMainPicBean();
                                friperson.IconPicUrl = friendbean.IconPicUrl;
                                // Flag 1 marks a popularity thumbnail; getView sends any entry
                                // whose flag is not 0 or 2 to the thumbnail branch.
                                friperson.flag = 1;
                                piclist.add(friperson);
                            }
                        }
                        LogUtil.v("朋友们模块", piclist.size() + "");

                        // The adapter is updated in the handler, not in this callback.
                        Message popmsg = new Message();
                        popmsg.what = ACTION_TO_REFRESH_ADAPTER_LIST;
                        mHandler.sendMessage(popmsg);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // Errors are ignored; the screen keeps whatever it showed before.
            @Override
            public void sendErrorMessage(Throwable error) {

            }

        };
        NewNetFetcher newNetFetcher = new NewNetFetcher();
        newNetFetcher.request(params.toString(), fetchHandler);

    }

    /**
     * 最新动态
     */
    private void getNewestUserInfo() {

        UrlParse url = new UrlParse("http://api.service.example/API/").appendRegion("User").appendRegion(
                "GetUserDynamicMsgList");
        FetcherParams params = new FetcherParams(url);
        // The raw zone ID, not the resetCurrentCity form used by the popularity query.
        params.put("ZoneID", String.valueOf(SystemConst.CURRENT_ZONE_ID));
        params.put("PageIndex", 0);
        params.put("PageSize", 1);
        NewNetFetcher.INetFetcher fetchHandler = new NewNetFetcher.INetFetcher() {

            @Override
            public void sendSuccessMessage(String messageStr) {
                try {
                    JSONObject msgobj = new JSONObject(messageStr);
                    int code = msgobj.optInt("Code", -1);
                    if (code == 0) {
                        JSONArray msglist = msgobj.getJSONArray("MsgList");

                        int len = msglist.length();
                        // Only the first item is used, since PageSize is 1; an empty list leaves
                        // friendpicbean unchanged.
                        if (len > 0) {
                            JSONObject items = msglist.getJSONObject(0);
                            mNewestUserDynamic = UserDynamicBean.get_2(items);

                            friendpicbean.IconPicUrl = mNewestUserDynamic.IconPicUrl;
                            // Flag 0 sends this bean's URL to image1 in getView.
                            friendpicbean.flag = 0;

                        }
                    } else {
                        // Non-zero codes and parse errors both go to sendErrorMessage, which does
                        // nothing, so the bean keeps its earlier URL.
                        sendErrorMessage(null);
                    }
                } catch (JSONException e) {
                    sendErrorMessage(e);
                }
            }

            @Override
            public void sendErrorMessage(Throwable error) {
            }
        };
        NewNetFetcher neFetch = new NewNetFetcher();
        neFetch.request(params.toString(), fetchHandler);
    }

    /**
     * 推荐动态
     */
    private void getrecommenddynamic() {

        UrlParse url = new UrlParse("http://api.service.example/API/").appendRegion("User").appendRegion(
                "GetUserDynamicMsgList");
        FetcherParams params = new FetcherParams(url);
        // No ZoneID is sent here. Action 5 matches the typedynamic value 5 passed when the
        // recommended section is clicked.
        params.put("PageIndex", 0);
        params.put("PageSize", 1);
        params.put("Action", 5);
        NewNetFetcher.INetFetcher fetchHandler = new NewNetFetcher.INetFetcher() {

            @Override
            public void sendSuccessMessage(String messageStr) {
                try {
                    JSONObject msgobj = new JSONObject(messageStr);
                    int code = msgobj.optInt("Code", -1);
                    if (code == 0) {
                        JSONArray msglist = msgobj.getJSONArray("MsgList");

                        int len = msglist.length();
                        if (len > 0) {
                            JSONObject items = msglist.getJSONObject(0);
                            mNewestUserDynamic = UserDynamicBean.get_2(items);

                            recommendpicbean.IconPicUrl = mNewestUserDynamic.IconPicUrl;
                            // Flag 2 sends this bean's URL to image2 in getView.
                            recommendpicbean.flag = 2;

                        }
                    } else {
                        sendErrorMessage(null);
                    }
                } catch (JSONException e) {
                    sendErrorMessage(e);
                }
            }

            @Override
            public void sendErrorMessage(Throwable error) {
            }
        };
        NewNetFetcher neFetch = new NewNetFetcher();
        neFetch.request(params.toString(), fetchHandler);

    }

    Runnable GetTopHandler = new Runnable() {

        @Override
        public void run() {
            // Looks the container up by ID in the activity's view tree.
            ViewGroup img_container = (ViewGroup) findViewById(R.id.pop_img_layout);
            Context mContext = img_container.getContext();
            for (FriendBean b : topPopularityList) {
            }
        }

        /**
         * Add items into horizontal linear layout.
         *
         * @param container
         *            Horizontal linear layout.
         */
        public void initItems(Context mContext, ViewGroup container, String imageurl) {
            // Builds a square 40dp image with a 6dp left gap and appends it to the container, so
            // items line up in call order.
            int width = DensityUtil.dip2px(mContext, 40);
            int height = DensityUtil.dip2px(mContext, 40);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
            layoutParams.leftMargin = DensityUtil.dip2px(mContext, 6);
            ImageView item = new ImageView(mContext);
            item.setScaleType(ImageView.ScaleType.FIT_CENTER);

            container.addView(item, layoutParams);
            fethcer.loadImage(imageurl, item, 10);
        }
    };

    private Runnable GetNewestDynamicHandler = new Runnable() {
        public void run() {
        	// Skips the load until a dynamic has been parsed, since the icon URL is read from
        	// mNewestUserDynamic.
        	if(mNewestUserDynamic!=null) {
                ImageView image = (ImageView) findViewById(R.id.newest_dynamic_user); // 最新动态
                image.setScaleType(ImageView.ScaleType.FIT_XY);
                fethcer.loadImage(mNewestUserDynamic.IconPicUrl, image, 7);
        	}
        }
    };

    /**
     * Single-row adapter; mlist is its own list, which appendData replaces in full.
     */
    public class FriendmainAdapter extends BaseAdapter {
        private Context context;
        private List<FriendsMainPicBean> mlist = new ArrayList<FriendsMainPicBean>();

        public FriendmainAdapter(Context cxt) {
            super();
            context = cxt;
        }

        /**
         * Clears and then copies references, so repeated calls replace the contents and never add
         * to them.
         */
        public void appendData(List<FriendsMainPicBean> list) {
            mlist.clear();
            mlist.addAll(list);
        }

        @Override
        public int getCount() {
            // Always one row; every section lives inside it and is driven by mlist.
            return 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Position 0 gives 0, and any position of 1 or more also gives 0; for example,
            // position 2 is at least getCount() of 1, so it gives 0.
            return position == 0 || position >= getCount() ? 0 : position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FriendHolder holder = null;
            if (convertView == null) {
                holder = new FriendHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.friends_main_item, null, false);
                holder.itemname = (TextView) convertView.findViewById(R.id.textView_b);
                holder.itemimage = (ImageView) convertView.findViewById(R.id.imageView1);
                holder.imagegroup = (ViewGroup) convertView.findViewById(R.id.pop_img_layout);
                holder.image1 = (ImageView) convertView.findViewById(R.id.newest_dynamic_user);
                holder.image2 = (ImageView) convertView.findViewById(R.id.newest_recommenddynamic_user);
                // These casts need the layout to declare these IDs as RelativeLayout, or a
                // ClassCastException is thrown.
                holder.mnewdynamic = (RelativeLayout) convertView.findViewById(R.id.fri_trend_layout);
                holder.mrecommenddynamic = (RelativeLayout) convertView.findViewById(R.id.fri_trendrecommend_layout);
                holder.maddfriend = (RelativeLayout) convertView.findViewById(R.id.find_fri_layout);
                holder.mpopfriend = (RelativeLayout) convertView.findViewById(R.id.pop_people_layout);
                holder.massetlist = (RelativeLayout) convertView.findViewById(R.id.asset_fri_layout);
                convertView.setTag(holder);
            } else {
                holder = (FriendHolder) convertView.getTag();
            }
            LogUtil.v(TAG, "默认的布局高度" + diswight + "   " + holder.mrecommenddynamic.getHeight() + "   " + holder.image2.getHeight()
                    + "  " + holder.image1.getHeight());
            // Login state is checked on each bind, so a rebind such as onResume's reflects a login
            // or logout.
            if (!UserSessionManager.isLogin()) {
                holder.mnewdynamic.setVisibility(View.GONE);
                holder.maddfriend.setVisibility(View.GONE);
            } else {
                holder.mnewdynamic.setVisibility(View.VISIBLE);
                holder.maddfriend.setVisibility(View.VISIBLE);
            }

            // Thumbnails are added again on every bind, so clearing first stops them piling up on
            // rebinds.
            holder.imagegroup.removeAllViews();

            for (int i = 0; i < mlist.size(); i++) {
                // With [pop, pop, pop, newest, recommended], indices 0 to 2 become thumbnails, 3
                // loads into image1 and 4 into image2.
                if (mlist.get(i).flag == 0) {
                    fethcer.loadImage(mlist.get(i).IconPicUrl, holder.image1, 7);
                } else if (mlist.get(i).flag == 2) {
                    fethcer.loadImage(mlist.get(i).IconPicUrl, holder.image2, 7);
                } else {
                    // At most three thumbnails; the URL comes from the flag-1 entry itself, which
                    // sits at the front of mlist in top-list order.
                    if (i < 3) {
                        // Square thumbnail whose side comes from the friends_pic_size dimension.
                        int width = mContext.getResources().getDimensionPixelSize(R.dimen.friends_pic_size);

                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width);
                        layoutParams.leftMargin = DensityUtil.dip2px(context, 6);
                        ImageView item = new ImageView(context);
                        item.setScaleType(ImageView.ScaleType.FIT_CENTER);

                        holder.imagegroup.addView(item, layoutParams);
                        fethcer.loadImage(mlist.get(i).IconPicUrl, item, 7);
                    }
                }
            }

            // Listeners are set again on each bind and replace the previous ones, so each view
            // keeps exactly one.
            holder.mnewdynamic.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent duanimaintent = new Intent(FriendsActivity.this, TrendFragmentActivity.class);
                    duanimaintent.putExtra("typedynamic", 0); // 0为最新动态
                    startActivity(duanimaintent);
                }
            });

            holder.mrecommenddynamic.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent duanimaintent = new Intent(FriendsActivity.this, TrendFragmentActivity.class);
                    duanimaintent.putExtra("typedynamic", 5); // 推荐动态
                    startActivity(duanimaintent);
                }
            });

            holder.maddfriend.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent phoneintent = new Intent(FriendsActivity.this, FindFriActivity.class);
                    startActivity(phoneintent);
                }
            });

            holder.mpopfriend.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent repopularycation = new Intent(FriendsActivity.this, PopularityListActivity.class);
                    // all three top entries are passed, so all three must exist
                    if (topPopularityList.size() >= 3) {
                        // These putExtra calls take FriendBean through the Serializable or
                        // Parcelable overload, so FriendBean implements one of them; "isfirst" is
                        // set only together with the list.
                        repopularycation.putExtra("poplist0", topPopularityList.get(0));
                        repopularycation.putExtra("poplist1", topPopularityList.get(1));
                        repopularycation.putExtra("poplist2", topPopularityList.get(2));
                        repopularycation.putExtra("isfirst", true);
                    }
                    // Starts the popularity screen even when fewer than three users are known,
                    // then without any extras.
                    startActivity(repopularycation);
                }
            });

            holder.massetlist.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(FriendsActivity.this, RichListActivity.class);
                    startActivity(intent);
                }
            });

            return convertView;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes image work and rebinds the row, picking up bean URLs or login changes that
        // arrived since the last bind.
        fethcer.setExitTasksEarly(false);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops pending image tasks and flushes the cache while the screen is hidden.
        fethcer.setExitTasksEarly(true);
        fethcer.flushCache();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the cache attached in initViews; unregistering pairs with the registerReceiver
        // call in onCreate.
        fethcer.closeCache();
        unregisterReceiver(mReceiver);
    }
}
