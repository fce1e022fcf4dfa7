/*
 * Vertical LinearLayout that shows every row of a BaseAdapter at once as plain children, without
 * recycling; setAdapter fills it and resetView rebuilds it.
 */
package waco.citylife.android.ui.activity.newview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.brabetix.util.LogUtil;

public class AsListView extends LinearLayout {
	static final String LOG_TAG = "LinearLayoutForListView";
	private BaseAdapter adapter;
	private android.view.View.OnClickListener onClickListener = null;

	public AsListView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public AsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}
	
	/**
	 * Builds one fresh view per item, with no convertView or parent, and appends them in order. It
	 * never clears existing children, and the adapter must already be set.
	 */
	public void fillLinearLayout() {
		final int count = adapter.getCount();
		View v;
		for (int i = 0; i < count; i++) {
			v = adapter.getView(i, null, null);
			addView(v,i);
		}
		LogUtil.v("countTAG",count+"");
	}
	
	/**
	 * 获取内部adapter
	 * @return adapter
	 */
	public BaseAdapter getAdpater() {
		return this.adapter;
	}
	
	/**
	 * 设置adapter
	 * @param adpater
	 */
	public void setAdapter(BaseAdapter adpater){
		this.adapter = adpater;
		fillLinearLayout();
	}
	
	/**
	 * Call after the adapter's data changes; removing first keeps the rows from doubling.
	 */
	public void resetView(){
		removeAllViews();
		fillLinearLayout();
	}
	
	public android.view.View.OnClickListener getOnclickListner() {
		return onClickListener;
	}
}
