/*
 * Gallery adapter that turns a list of image URLs into ZoomImageView pages. It uses a cached
 * bitmap when one exists and otherwise asks the ImageFetcher to load into the new view.
 */
package waco.citylife.android.ui.activity.newview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.brabetix.bitmapfetch.ImageFetcher;

import java.util.ArrayList;
import java.util.List;

public class ZoomGalleryAdapter extends BaseAdapter {

	private Context context;
	List<String> mList = new ArrayList<String>();
	ImageFetcher mImageFetcher;
	public ZoomGalleryAdapter(Context context,ImageFetcher imageFetcher) {
		this.context = context;
		this.mImageFetcher = imageFetcher;
	}

	public int getCount() {
		return mList.size();
	}

	public String getItem(int position) {
		return mList.get(position);
	}

	/**
	 * Every item reports id 0.
	 */
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Checks the memory cache first, then disk; null means neither holds the URL.
	 */
	private Bitmap getBitmapFromCache(String url, ImageFetcher mFetcher) {
		// First try the memory cache
		Bitmap bitmap = mFetcher.getImageCache().getBitmapFromMemCache(url);
		if (bitmap == null) {
			// Then try the disk cache
			bitmap = mFetcher.getImageCache().getBitmapFromDiskCache(url);
		}
		return bitmap;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Without a cached bitmap the view is sized from a 480 by 800 default until the fetcher
		// fills it. A new view is made on every call and convertView is ignored.
		int width = 480;
		int hight = 800;
		Bitmap bmp = getBitmapFromCache(mList.get(position), mImageFetcher);
		if (bmp != null) {
			width = bmp.getWidth();
			hight = bmp.getHeight();
		}
		ZoomImageView view = new ZoomImageView(context, width, hight);
		view.setLayoutParams(new Gallery.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		if(bmp != null) {
			view.setImageBitmap(bmp);
		} else {
			mImageFetcher.loadImage(mList.get(position), view, 0);
		}
		return view;
	}
	
	/**
	 * Returns the live backing list, so edits change what getCount and getView see.
	 */
	public List<String> getList(){
		return mList;
	}
	
	/**
	 * Replaces the current URLs rather than adding to them, and the caller must call
	 * notifyDataSetChanged for the gallery to redraw.
	 */
	public void appendData(List<String> list){
		mList.clear();
		mList.addAll(list);
	}

}
