/*
 * Shows a fixed list of amount strings, copied from the array given to the constructor, as framed
 * rows. Row views are reused through a TextIndexHolder stored in each view's tag.
 */
package waco.citylife.android.ui.activity.friend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import waco.citylife.android.R;

/**
 *  选取金额
 */
public class ChooseCardAmontAdapter extends BaseAdapter {

	List<String> list = new ArrayList<String>();
	Context context;

	/**
	 * strs must not be null, because its length is read. The strings are copied into list in
	 * order, so later changes to the array do not reach the adapter.
	 */
	public ChooseCardAmontAdapter(Context mContext,String[] strs) {
		this.context = mContext;
		int count = strs.length;
		for (int i = 0; i < count; i++) {
			list.add(strs[i]);
		}
		
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public String getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are simply the row positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);

		TextIndexHolder holder;
		// A holder is inflated and built only for a new row. Recycled views reuse the holder saved
		// in their tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.choose_card_amont_item, null);
			holder = new TextIndexHolder();
			holder.text = (TextView) convertView.findViewById(R.id.text_x);
			holder.lyBg = (RelativeLayout) convertView.findViewById(R.id.buy_gold_ly);
			convertView.setTag(holder);
		} else {
			holder = (TextIndexHolder) convertView.getTag();
		}

		// The text view is tagged with its current position, and the tag is overwritten on every
		// bind.
		holder.text.setTag(position);
		holder.text.setText(getItem(position) );

		// Same framing rule as the gold list: the first row gets the top frame, the last row the
		// bottom frame and the rest the middle frame. A single row gets frame_top.
		final int lastItem = getCount() - 1;
		if (position == 0) {
			holder.lyBg.setBackgroundResource(R.drawable.frame_top);
		} else if (position == lastItem) {
			holder.lyBg.setBackgroundResource(R.drawable.frame_bottom);
		} else {
			holder.lyBg.setBackgroundResource(R.drawable.frame_middle);
		}
		
		return convertView;
	}

	public class TextIndexHolder {
		TextView text;
		RelativeLayout lyBg;
	}

}
