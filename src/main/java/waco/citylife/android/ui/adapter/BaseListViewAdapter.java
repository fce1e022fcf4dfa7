/*
 * Adds ListView wiring to the base adapter. An init method attaches the footer and an optional
 * empty view, then installs this adapter. setImageFetcher builds a thumbnail loader backed by a
 * "thumbs" cache.
 */
package waco.citylife.android.ui.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brabetix.bitmapfetch.ImageCache;
import com.brabetix.bitmapfetch.ImageFetcher;

import waco.citylife.android.R;

public abstract class BaseListViewAdapter<H,B> extends BaseListAdapter<H,B>{

	protected ListView mListView;
	public ImageFetcher mImageFetcher;
	protected int mImageThumbSize;
	protected ImageCache.ImageCacheParams cacheParams;
	
	
	public BaseListViewAdapter(Context ctx) {
		super(ctx);
		// The thumbnail pixel size is read once here and passed to the image fetcher.
		mImageThumbSize = context.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
	}
	
	public void setImageFetcher(FragmentManager fragmentManager){
		cacheParams = new ImageCache.ImageCacheParams(context, "thumbs");
	    mImageFetcher = new ImageFetcher(context, mImageThumbSize);
	    mImageFetcher.setImageFadeIn(false);
	    mImageFetcher.addImageCache(fragmentManager, cacheParams);
	}
	
	/**
	 * The footer is added before setAdapter, which older ListView versions require. The empty view
	 * is added to the list's parent, which must be a ViewGroup, and starts hidden.
	 */
	public void initListView(ListView view) {
		
		mListView = view;
		
		mFootView = createFooter();
		if (null != mFootView)
			mListView.addFooterView(mFootView);

		mEmptyView = createEmptyView();
		if (null != mEmptyView){
			((ViewGroup)mListView.getParent()).addView(mEmptyView);
			mListView.setEmptyView(mEmptyView);
			mEmptyView.setVisibility(View.GONE);
		}
		view.setAdapter(this);
	}
	
	/**
	 * Works like initListView, but the footer shows the loading state before it is attached.
	 */
	public void initListViews(ListView view) {
		
		mListView = view;
		
		mFootView = createFooter();
		changeFooter(mFootView, STATUS_LOADING);
		if (null != mFootView)
			mListView.addFooterView(mFootView);

		mEmptyView = createEmptyView();
		if (null != mEmptyView){
			((ViewGroup)mListView.getParent()).addView(mEmptyView);
			mListView.setEmptyView(mEmptyView);
			mEmptyView.setVisibility(View.GONE);
		}
		view.setAdapter(this);
	}
	
	/**
	 * Works only after an init method has run; that method sets mListView together with mFootView.
	 */
	public void setFootViewGone(){
		if (null != mFootView)
			mListView.removeFooterView(mFootView);
	}
	
}
