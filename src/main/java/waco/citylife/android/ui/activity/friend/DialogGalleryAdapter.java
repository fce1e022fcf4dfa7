/*
 * Shows a photo set as one gray row whose only child is a horizontal GalleryExt. The constructor
 * builds a DialogPhotoListAdapter, gives it an image fetcher and copies the pictures into its
 * list. getView attaches that shared inner adapter to the gallery and scrolls it to the starting
 * photo index.
 */
package waco.citylife.android.ui.activity.friend;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import waco.citylife.android.R;
import waco.citylife.android.bean.PicBean;
import waco.citylife.android.ui.shops.GalleryExt;

public class DialogGalleryAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater myInflater;
	private int mPosition;
	private DialogPhotoListAdapter adapter;

	public DialogGalleryAdapter(Context c, List<PicBean> list, int position,
			FragmentManager fragmentManager) {
		 super();
		this.mContext = c;
		myInflater = LayoutInflater.from(mContext);
		adapter = new DialogPhotoListAdapter(mContext);
		adapter.setImageFetcher(fragmentManager);
		// The pictures are copied once into the inner adapter's own list, so later changes to the
		// caller's list do not show up here.
		adapter.mList.addAll(list);
		this.mPosition = position;
	}

	@Override
	public int getCount() {
		// There is always exactly one row, and the whole photo set lives inside its gallery.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = myInflater.inflate(R.layout.empty_galleryext, null);
			holder.mGallery = (GalleryExt) convertView
					.findViewById(R.id.photo_gallery);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		convertView.setBackgroundColor(Color.GRAY);
		
		holder.mGallery.setAdapter(adapter);
		// The starting index is reapplied on every getView, so a rebuilt row jumps back to the
		// first shown photo.
		holder.mGallery.setSelection(mPosition);
		return convertView;
	}

	class ViewHolder {
		GalleryExt mGallery;
	}

}
