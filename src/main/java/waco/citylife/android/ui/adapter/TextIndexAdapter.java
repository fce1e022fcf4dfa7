package waco.citylife.android.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 字母索引条，每个字母一行，行高由调用者按屏幕高度算好
 */
public class TextIndexAdapter extends BaseAdapter {
	private Context mContext;
	private String[] mStrs;
	private int mHight;

	public TextIndexAdapter(Context context, String[] strs, int hight) {
		mContext = context;
		mStrs = strs;
		mHight = hight;
	}

	@Override
	public int getCount() {
		return mStrs.length;
	}

	@Override
	public String getItem(int position) {
		return mStrs[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(mContext);
			tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mHight));
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(Color.GRAY);
		}
		tv.setText(mStrs[position]);
		return tv;
	}
}
