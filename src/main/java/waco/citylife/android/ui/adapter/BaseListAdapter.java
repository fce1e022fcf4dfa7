/*
 * Supplies a generic list adapter that keeps its rows in mBeanList and builds each row view once,
 * reusing a subclass-made holder stored in the view tag. It also drives a status footer.
 * Subclasses create the item views, fill them, and fetch data in doRequest. request() shows the
 * loading footer and starts the fetch, and appendData adds the fetched rows and turns the footer
 * into a load-more prompt whose click calls request() again. The footer widgets are assigned only
 * by createFooter, so changeFooter expects createFooter to have run whenever it gets a non-null
 * footer.
 */
package waco.citylife.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import waco.citylife.android.R;
import waco.citylife.android.net.NewNetFetcher;

public abstract class BaseListAdapter<H, B> extends BaseAdapter {
    public static final int STATUS_NONE = 0;
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_LIST_ISNULL = 2;
    public static final int STATUS_REQUEST_MORE = 3;
    public static final int STATUS_REQUEST_LOCATION = 4;
    public static final int STATUS_NO_DATA = 5;
    public static final int STATUS_CHANGED_TO_MORE = 6;//已经切换到查看更多完毕
    public static final int REFRESH_MBEANLIST = 7;

    /**
     * Starts empty, so getCount is 0 until the first appendData.
     */
    protected List<B> mBeanList = new ArrayList<B>();

    protected Context context;

    protected View mFootView;
    protected View mEmptyView;
    protected TextView v;
    protected ImageView image;
    protected ProgressBar wait;
    protected RelativeLayout footBg;
    View mMoreFoot;

    protected NewNetFetcher mFetcher = new NewNetFetcher();
    boolean isInital = false;
    /**
     * Initial status; setStatus replaces it and applies it to the footer at once.
     */
    int mCurrentStatus = STATUS_LOADING;

    LayoutInflater myInflater;

    public BaseListAdapter(Context ctx) {
        this.context = ctx;
        myInflater = LayoutInflater.from(this.context);
    }

    /**
     * The footer is set to loading, and marked unclickable, before doRequest so it shows while the
     * subclass fetch runs.
     */
    public void request() {
        changeFooter(mFootView, STATUS_LOADING);
        doRequest();
    }

    protected abstract void doRequest();

    /**
     * A null list throws from addAll. The footer is always reset to the load-more state
     * afterwards, even when the list added was empty.
     */
    public void appendData(List<B> list) {
        mBeanList.addAll(list);
        notifyDataSetChanged();
        changeFooter(mFootView, STATUS_REQUEST_MORE);
    }

    @Override
    public int getCount() {
        return mBeanList.size();
    }

    @Override
    public B getItem(int position) {
        // A position at or past the end returns null instead of throwing; a negative position
        // still throws from get.
        return mBeanList.size() > position ? mBeanList
                .get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        H holder;
        // A new view gets its holder built once and stored as its tag. A recycled view has its
        // holder cast back from the tag, so every row view must come from createItem and
        // initHolder.
        if (convertView == null) {
            convertView = createItem(position);
            holder = initHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (H) convertView.getTag();
        }
        // Content is rebound on every call, because a recycled view still shows the data of the
        // row it last held.
        setViewContent(holder, getItem(position), position);
        return convertView;
    }

    /**
     * The default adds no empty view; subclasses override this to supply one, which
     * BaseListViewAdapter attaches.
     */
    protected View createEmptyView() {
        return null;
    }

    protected abstract void setViewContent(H holder, B bean, int position);

    /**
     * Each status sets the text, image, spinner, background and clickability. Only
     * STATUS_REQUEST_MORE makes the footer clickable. STATUS_NONE and REFRESH_MBEANLIST match no
     * branch and leave the footer as it was.
     */
    protected void changeFooter(View footer, int status) {

        // Without a footer nothing changes; the widget fields may never have been set in that
        // case.
        if (footer == null)
            return;

        if (status == STATUS_REQUEST_MORE) {
            footBg.setVisibility(View.INVISIBLE);
            image.setImageResource(R.drawable.scoll_fling);
            image.setVisibility(View.VISIBLE);
            v.setText("点击加载更多");
            footer.setClickable(true);
            wait.setVisibility(View.INVISIBLE);
        }
        if (status == STATUS_REQUEST_LOCATION) {
            footBg.setVisibility(View.INVISIBLE);
            image.setVisibility(View.VISIBLE);
            v.setText("定位中");
            footer.setClickable(false);
            wait.setVisibility(View.INVISIBLE);
        }

        if (status == STATUS_LIST_ISNULL) {
            footBg.setVisibility(View.INVISIBLE);
            image.setVisibility(View.VISIBLE);
            v.setText("定位失败，数据为空");
            footer.setClickable(false);
            wait.setVisibility(View.INVISIBLE);
        }
        if (status == STATUS_LOADING) {
            image.setVisibility(View.VISIBLE);
            footBg.setVisibility(View.INVISIBLE);
            image.setImageResource(R.drawable.scoll_idle);
            v.setText("加载中...");
            footer.setClickable(false);
            wait.setVisibility(View.VISIBLE);
        }
        if (status == STATUS_NO_DATA) {
            image.setVisibility(View.INVISIBLE);
            footBg.setVisibility(View.INVISIBLE);
            v.setText("没有更多数据了");
            footer.setClickable(false);
            wait.setVisibility(View.INVISIBLE);
        }
        if (status == STATUS_CHANGED_TO_MORE) {
            footBg.setVisibility(View.VISIBLE);
            image.setVisibility(View.INVISIBLE);
            v.setText("查看更多 >");
            footer.setClickable(false);
            wait.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Inflates the footer and caches its widgets in the fields changeFooter writes. Each call
     * overwrites those fields, so only the latest footer is controlled. It starts unclickable with
     * the spinner hidden until a status is applied.
     */
    protected View createFooter() {
        View footer = myInflater.inflate(R.layout.mfoot_view, null);
        v = (TextView) footer.findViewById(R.id.status_text);
        image = (ImageView) footer.findViewById(R.id.status_image);
        wait = (ProgressBar) footer.findViewById(R.id.progressBar1);
        footBg = (RelativeLayout) footer.findViewById(R.id.relative_bg);
        footer.setOnClickListener(getOnClickListener());
        footer.setClickable(false);
        wait.setVisibility(View.INVISIBLE);
        return footer;
    }

    /**
     * The default click listener retries the load through request(); subclasses can override it.
     */
    protected View.OnClickListener getOnClickListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // 点击触发更新
                request();
            }
        };
    }

    /**
     * Ignores position by default; override it when rows need different layouts.
     */
    protected View createItem(int position) {
        return createItem();
    }

    /**
     * 请在方法中实现view,若不规则,则实现createItem(int position)进行区分
     *
     * @return
     */
    protected abstract View createItem();

    /**
     * 实现holder
     *
     * @param view 对应的item view
     * @return
     */
    protected abstract H initHolder(View view);

    /**
     * Stores the status, then applies it to the footer.
     */
    protected void setStatus(int status) {
        mCurrentStatus = status;
        changeFooter(mFootView, mCurrentStatus);
    }

}
