/*
 * Feeds a city picker list from a string array whose layout is fixed by position. Each row shows
 * its city name, and getView adds a header label or a hot-city image chosen by a switch on the
 * position. Row 0 is a GPS entry and rows 1 to 17 carry hot-city images. From row 18 on, letter
 * headers appear at hard-coded positions, so the array passed in must be ordered to match exactly.
 * Rows are recycled through a ViewHolder kept in the view tag.
 */
package waco.citylife.android.ui.shops;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import waco.citylife.android.R;

public class ChoosecityAdapter extends BaseAdapter {
	/**
	 * City names in display order. The array length is the row count, and positions index straight
	 * into it.
	 */
	String[] mList;
	LayoutInflater mflater;
	Context mContext;

	public ChoosecityAdapter(Context context, String[] cityList) {
		mContext = context;
		mflater = LayoutInflater.from(mContext);
		mList = cityList;
	}

	@Override
	public int getCount() {
		return mList.length;
	}

	@Override
	public Object getItem(int position) {
		return mList[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// This fresh holder is only kept when a view is inflated. For a recycled view it is
		// replaced by the one stored in the tag.
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = mflater.inflate(R.layout.city_item, null);
			holder.cityName = (TextView) convertView
					.findViewById(R.id.city_name);
			holder.index = (TextView) convertView.findViewById(R.id.index);
			holder.hotImg = (ImageView) convertView
					.findViewById(R.id.hot_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both branches set the color, because a recycled row keeps whatever color it had at its
		// earlier position.
		if (position == 0) {
			holder.cityName.setTextColor(mContext.getResources().getColor(
					R.color.light_blue));
		} else {
			holder.cityName.setTextColor(mContext.getResources().getColor(
							R.color.white));
		}
		// Used only for row 1, the first hot city.
		int mImageResources = R.drawable.hot_city1;
		// Every case sets the visibility of both the header and the image, since a recycled view
		// may still show them from another row. Header text is only set where the header is shown.
		switch (position) {
			case 0:
				holder.index.setVisibility(View.VISIBLE);
				holder.index.setText("GPS定位");
				holder.hotImg.setVisibility(View.GONE);
				break;
			case 1:
				holder.index.setVisibility(View.VISIBLE);
				holder.index.setText("热门城市");
				holder.hotImg.setVisibility(View.VISIBLE);
				holder.hotImg.setImageResource(mImageResources);
				break;
			// Rows 2 to 9 use hot_city10 to hot_city17, and rows 10 to 17 use hot_city2 to
			// hot_city9, so image numbers do not follow row numbers from row 2 on.
			case 2:
				holder.index.setVisibility(View.GONE);
				holder.hotImg.setVisibility(View.VISIBLE);
				holder.hotImg.setImageResource(R.drawable.hot_city10);
				break;
			case 3:
				holder.index.setVisibility(View.GONE);
				holder.hotImg.setVisibility(View.VISIBLE);
				holder.hotImg.setImageResource(R.drawable.hot_city11);
				break;
			case 4:
				holder.index.setVisibility(View.GONE);
				holder.hotImg.setVisibility(View.VISIBLE);
				holder.hotImg.setImageResource(R.drawable.hot_city12);
				break;
			case 5:
				holder.index.setVisibility(View.GONE);
				holder.hotImg.setVisibility(View.VISIBLE);
				holder.hotImg.setImageResource(R.drawable.hot_city13);
				break;
			case 6:
				holder.index.setVisibility(View.GONE);
				holder.hotImg.setVisibility(View.VISIBLE);
				holder.hotImg.setImageResource(R.drawable.hot_city14);
				break;
			case 7:
				holder.index.setVisibility(View.GONE);
				holder.hotImg.setVisibility(View.VISIBLE);
				holder.hotImg.setImageResource(R.drawable.hot_city15);
				break;
			case 8:
				holder.index.setVisibility(View.GONE);
				holder.hotImg.setVisibility(View.VISIBLE);
				holder.hotImg.setImageResource(R.drawable.hot_city16);
				break;
			case 9:
				holder.index.setVisibility(View.GONE);
				holder.hotImg.setVisibility(View.VISIBLE);
				holder.hotImg.setImageResource(R.drawable.hot_city17);
				break;
			case 10:
				holder.index.setVisibility(View.GONE);
				holder.hotImg.setVisibility(View.VISIBLE);
				holder.hotImg.setImageResource(R.drawable.hot_city2);
				break;
			case 11:
				holder.index.setVisibility(View.GONE);
				holder.hotImg.setVisibility(View.VISIBLE);
				holder.hotImg.setImageResource(R.drawable.hot_city3);
				break;
			case 12:
				holder.index.setVisibility(View.GONE);
				holder.hotImg.setVisibility(View.VISIBLE);
				holder.hotImg.setImageResource(R.drawable.hot_city4);
				break;
			case 13:
				holder.index.setVisibility(View.GONE);
				holder.hotImg.setVisibility(View.VISIBLE);
				holder.hotImg.setImageResource(R.drawable.hot_city5);
				break;
			case 14:
				holder.index.setVisibility(View.GONE);
				holder.hotImg.setVisibility(View.VISIBLE);
				holder.hotImg.setImageResource(R.drawable.hot_city6);
				break;
			case 15:
				holder.index.setVisibility(View.GONE);
				holder.hotImg.setVisibility(View.VISIBLE);
				holder.hotImg.setImageResource(R.drawable.hot_city7);
				break;
			case 16:
				holder.index.setVisibility(View.GONE);
				holder.hotImg.setVisibility(View.VISIBLE);
				holder.hotImg.setImageResource(R.drawable.hot_city8);
				break;
			case 17:
				holder.index.setVisibility(View.GONE);
				holder.hotImg.setVisibility(View.VISIBLE);
				holder.hotImg.setImageResource(R.drawable.hot_city9);
				break;
			// Letter headers start here, and the gaps fix how many cities each letter holds. B at
			// 23 means rows 18 to 22 are the five A cities, and C at 40 gives B seventeen rows.
			// There is no header for I, O, U or V.
			case 18:
				holder.index.setVisibility(View.VISIBLE);
				holder.index.setText("A");
				holder.hotImg.setVisibility(View.GONE);
				break;
			case 23:
				holder.index.setVisibility(View.VISIBLE);
				holder.index.setText("B");
				holder.hotImg.setVisibility(View.GONE);
				break;
			case 40:
				holder.index.setVisibility(View.VISIBLE);
				holder.index.setText("C");
				holder.hotImg.setVisibility(View.GONE);
				break;
			case 59:
				holder.index.setVisibility(View.VISIBLE);
				holder.index.setText("D");
				holder.hotImg.setVisibility(View.GONE);
				break;
			case 72:
				holder.index.setVisibility(View.VISIBLE);
				holder.index.setText("E");
				holder.hotImg.setVisibility(View.GONE);
				break;
			case 75:
				holder.index.setVisibility(View.VISIBLE);
				holder.index.setText("F");
				holder.hotImg.setVisibility(View.GONE);
				break;
			case 82:
				holder.index.setVisibility(View.VISIBLE);
				holder.index.setText("G");
				holder.hotImg.setVisibility(View.GONE);
				break;
			case 93:
				holder.index.setVisibility(View.VISIBLE);
				holder.index.setText("H");
				holder.hotImg.setVisibility(View.GONE);
				break;
			case 128:
				holder.index.setVisibility(View.VISIBLE);
				holder.index.setText("J");
				holder.hotImg.setVisibility(View.GONE);
				break;
			case 149:
				holder.index.setVisibility(View.VISIBLE);
				holder.index.setText("K");
				holder.hotImg.setVisibility(View.GONE);
				break;
			case 151:
				holder.index.setVisibility(View.VISIBLE);
				holder.index.setText("L");
				holder.hotImg.setVisibility(View.GONE);
				break;
			case 166:
				holder.index.setVisibility(View.VISIBLE);
				holder.index.setText("M");
				holder.hotImg.setVisibility(View.GONE);
				break;
			case 172:
				holder.index.setVisibility(View.VISIBLE);
				holder.index.setText("N");
				holder.hotImg.setVisibility(View.GONE);
				break;
			case 184:
				holder.index.setVisibility(View.VISIBLE);
				holder.index.setText("P");
				holder.hotImg.setVisibility(View.GONE);
				break;
			case 191:
				holder.index.setVisibility(View.VISIBLE);
				holder.index.setText("Q");
				holder.hotImg.setVisibility(View.GONE);
				break;
			case 203:
				holder.index.setVisibility(View.VISIBLE);
				holder.index.setText("R");
				holder.hotImg.setVisibility(View.GONE);
				break;
			case 204:
				holder.index.setVisibility(View.VISIBLE);
				holder.index.setText("S");
				holder.hotImg.setVisibility(View.GONE);
				break;
			case 232:
				holder.index.setVisibility(View.VISIBLE);
				holder.index.setText("T");
				holder.hotImg.setVisibility(View.GONE);
				break;
			case 247:
				holder.index.setVisibility(View.VISIBLE);
				holder.index.setText("W");
				holder.hotImg.setVisibility(View.GONE);
				break;
			case 260:
				holder.index.setVisibility(View.VISIBLE);
				holder.index.setText("X");
				holder.hotImg.setVisibility(View.GONE);
				break;
			case 279:
				holder.index.setVisibility(View.VISIBLE);
				holder.index.setText("Y");
				holder.hotImg.setVisibility(View.GONE);
				break;
			case 304:
				holder.index.setVisibility(View.VISIBLE);
				holder.index.setText("Z");
				holder.hotImg.setVisibility(View.GONE);
				break;
			
			// Rows with no header or image show only the name; this includes every row past 304.
			default:
				holder.index.setVisibility(View.GONE);
				holder.hotImg.setVisibility(View.GONE);
				break;
		}
		// Set last for every row, whichever case ran above.
		holder.cityName.setText(mList[position]);
		return convertView;
	}

	/**
	 * Holds the row's three views so a recycled row needs no findViewById.
	 */
	class ViewHolder {
		TextView cityName;
		TextView index;
		ImageView hotImg;
	}
}
