/*
 * Supplies the six fixed cells of the shop-type picker grid, each pairing a drawable with a label
 * chosen by position. getView builds a cell or reuses one through the NavHolder tag. getTypeId and
 * getTypeName let the click handler turn a picked position into the stored type id and the text
 * shown on the type button.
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
import waco.citylife.android.util.SharePrefs;

public class NearGridViewAdapter extends BaseAdapter {
	Context context;

	public NearGridViewAdapter(Context cxt) {
		context = cxt;
	}

	@Override
	public int getCount() {
		// Always six cells, and positions 0 to 5 are the only ones the switches below handle.
		return 6;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	public int getTypeId(int position) {
		// Reads the id stored under the key type plus position, so position 3 reads type3; it
		// returns 0 when nothing is stored.
		int typeId = SharePrefs.get(context, "type" + position, 0);
		return typeId;
	}

	public String getTypeName(int position) {
		// Positions outside 0 to 5 keep this default, which is the same name as position 0.
		String typeName = "全部";
		switch (position) {
		case 0:
			typeName = "全部";
			break;
		case 1:
			typeName = "酒吧";
			break;
		case 2:
			typeName = "KTV";
			break;
		case 3:
			typeName = "电影院";
			break;
		case 4:
			typeName = "桑拿";
			break;
		case 5:
			typeName = "夜宵";
			break;

		}
		return typeName;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public class NavHolder {
		ImageView mImage;
		TextView typeName;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		NavHolder holder = new NavHolder();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.near_grid_item, null);
			holder.mImage = (ImageView) convertView.findViewById(R.id.gift_image);
			holder.typeName = (TextView) convertView.findViewById(R.id.type_name);
			// The holder is kept as the view's tag so that a recycled view skips the findViewById
			// lookups.
			convertView.setTag(holder);
		} else {
			holder = (NavHolder) convertView.getTag();
		}
		switch (position) {
		case 0:
			holder.mImage.setBackgroundResource(R.drawable.near_nav_0);
			holder.typeName.setText("全部");
			break;
		case 1:
			holder.mImage.setBackgroundResource(R.drawable.near_nav_1);
			holder.typeName.setText("酒吧");
			break;
		case 2:
			holder.mImage.setBackgroundResource(R.drawable.near_nav_2);
			holder.typeName.setText("KTV");
			break;
		case 3:
			holder.mImage.setBackgroundResource(R.drawable.near_nav_3);
			holder.typeName.setText("电影院");
			break;
		case 4:
			holder.mImage.setBackgroundResource(R.drawable.near_nav_4);
			holder.typeName.setText("桑拿/足浴");
			break;
		case 5:
			holder.mImage.setBackgroundResource(R.drawable.near_nav_5);
			holder.typeName.setText("夜宵");

			break;

		}
		return convertView;
	}

}
