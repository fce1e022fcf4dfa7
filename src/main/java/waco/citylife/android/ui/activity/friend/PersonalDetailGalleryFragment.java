/*
 * Shows up to nine of a user's photos as a three-column table. Tapping any photo or the footer
 * opens FriphotoActivity with the user's id and nickname. onCreate reads uid, username and flag,
 * sizes cells from the stored display width and prepares an ImageFetcher with a 1x1 loading bitmap
 * and a "gifts" cache. When flag is true, initGiftTable fetches pictures and the reply toggles the
 * empty view and rebuilds the table. The footer appears only when exactly nine come back. The
 * lifecycle callbacks resume, flush and close the fetcher.
 */
package waco.citylife.android.ui.activity.friend;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.brabetix.bitmapfetch.ImageCache;
import com.brabetix.bitmapfetch.ImageFetcher;
import com.brabetix.util.LogUtil;

import java.util.List;

import waco.citylife.android.R;
import waco.citylife.android.bean.UserPicBean;
import waco.citylife.android.fetch.GetUserPicFetch;
import waco.citylife.android.util.SharePrefs;

public class PersonalDetailGalleryFragment extends Fragment {

	private Context mContext;
	private View empytview;
	private String TAG;
	private String mnickname;
	LinearLayout footer;
	View photoview;
	public ImageFetcher mImageFetcher;
	protected int mImageThumbSize;
	protected ImageCache.ImageCacheParams cacheParams;
	private int muid;
	private int imageWidth = 0;
	TextView emptyMsgTv;
	/**
	 * Read from the "flag" argument. Only when true does initview request and build the photo
	 * table.
	 */
	boolean isShowGift = false;
	
	private final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
	private final int FP = ViewGroup.LayoutParams.FILL_PARENT;
	
	public static PersonalDetailGalleryFragment newinstance(int uid, String name, boolean flag) {
		PersonalDetailGalleryFragment pf = new PersonalDetailGalleryFragment();
		Bundle bd = new Bundle();
		bd.putInt("uid", uid);
		bd.putString("username", name);
		bd.putBoolean("flag", flag);
		pf.setArguments(bd);
		
		return pf;

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);	
		mContext = getActivity();
		TAG = getClass().getSimpleName();
		
		muid = getArguments().getInt("uid");	
		isShowGift = getArguments().getBoolean("flag");
		LogUtil.v(TAG, "oncreate uid" + muid);
		mnickname = getArguments().getString("username");
		disWidth = SharePrefs.get(mContext, "key_display_width", 100);
		int padingWidth = getResources().getDimensionPixelSize(R.dimen.five_dimen_hight);
		// For a stored width of 1080 and 10 px padding, each image is (1080 - 60) / 3 - 10 = 330
		// px square. The default width of 100 applies when none is stored.
		imageWidth = (disWidth - 60)/3 - padingWidth;
		mImageThumbSize = mContext.getResources()
				.getDimensionPixelSize(R.dimen.image_thumbnail_size);
		cacheParams = new ImageCache.ImageCacheParams(
				mContext, "gifts");

		mImageFetcher = new ImageFetcher(mContext, mImageThumbSize);
		// A fresh 1x1 bitmap is used as the loading image, so cells stay blank until their
		// thumbnail arrives.
		Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		mImageFetcher.setLoadingImage(bitmap);			
		mImageFetcher.setImageFadeIn(false);
		mImageFetcher.addImageCache(getFragmentManager(), cacheParams);
		disWidth = SharePrefs.get(mContext, "key_display_width", 100);
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		photoview = inflater.inflate(R.layout.personal_friendgallery_fragment, container, false);	
		// Kept for the empty case in initGiftTable, which swaps the loading text for this message.
		AlertMsg = getActivity().getResources().getString(R.string.no_pic);
		empytview =	 (RelativeLayout)photoview.findViewById(R.id.list_empty);
		emptyMsgTv = (TextView) photoview.findViewById(R.id.empty_msg_tv);
		initview(photoview);
		
		return photoview;
		
	}
	  
	int disWidth = 0;
	private void initview(View v) {
		
		footer = (LinearLayout)v.findViewById(R.id.foot_ly);  
		TextView textview_b = (TextView) footer.findViewById(R.id.textView_b);
		textview_b.setText("点击查看更多");
		// Opens the full photo list for this user with the same extras as a photo tap.
		footer.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, FriphotoActivity.class);
				intent.putExtra("ID", muid);
				intent.putExtra("NickName", mnickname);
				mContext.startActivity(intent);
			}
		});
		
		if(isShowGift) {
			initGiftTable();							
		}
	}
	
	
	
	String AlertMsg = "";
	private void initGiftTable() {
		emptyMsgTv.setText("加载中...");
		final GetUserPicFetch picfetcher = new GetUserPicFetch();
		// The 9 here matches the listSize == 9 test that shows the footer in CreateGiftTable.
		picfetcher.setParams(muid,0,9);
		picfetcher.request(new Handler(){

			@Override
			public void handleMessage(Message msg) {
				// Only what 0 is handled. Any other reply leaves the loading text and the table as
				// they were.
				if(msg.what == 0) {
					int count = picfetcher.getList().size();
					if(count <= 0) {
						empytview.setVisibility(View.VISIBLE);
						emptyMsgTv.setText(AlertMsg);
					} else {
						empytview.setVisibility(View.GONE);
					}
					// Rebuilt even for an empty list, which clears any old rows and hides the
					// footer.
					CreateGiftTable(picfetcher.getList());
				}
			}
			
		});
	}
	
	private void CreateGiftTable(List<UserPicBean> list) {

		int itemWidth = imageWidth;
		
		TableLayout tableLayout = (TableLayout) photoview.findViewById(R.id.TableLayout01);
		tableLayout.setStretchAllColumns(true);
		// Rows are rebuilt from scratch, so a repeat call replaces the table rather than adding to
		// it.
		tableLayout.removeAllViews();

		int listSize = list.size();
		int RowItemCount = 3;
		// 7 pictures give ceil(7 / 3.0) = 3 rows, the last holding one picture and two filler
		// cells. An empty list gives 0 rows.
		int mROW = (int) Math.ceil(listSize / (double) RowItemCount);
		if(listSize / RowItemCount - mROW > 0) {
			mROW += 1;
		}
		if(listSize > 0 && mROW == 0) {
			mROW = 1;
		}

		for (int row = 0; row < mROW; row++) {
			TableRow tableRow = new TableRow(mContext);
			View item;
			for (int col = 0; col < RowItemCount; col++) {
				// Indexes the list row by row. Cells past the end get same-width fillers, so every
				// row keeps three columns.
				int index = row * RowItemCount + col;
				if(index >= 0 && index < listSize) {
					UserPicBean bean = (UserPicBean) list.get(index);
					item = CreateItemView(bean, itemWidth);
				} else {
					item = CreateEmptyItemView(itemWidth);
				}

				tableRow.addView(item, new TableRow.LayoutParams(itemWidth, WC));
			}
			
			tableLayout.addView(tableRow,new TableLayout.LayoutParams(FP, WC));
		}
		
		//如果是9张图则显示查看查看更多
		if(listSize == 9) {
			footer.setVisibility(View.VISIBLE);
		} else {
			footer.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Filler cell, itemWidth square, so a short last row lines up with full ones.
	 */
	private View CreateEmptyItemView(int itemWidth) {
		View convertView = LayoutInflater.from(mContext).inflate(R.layout.empty_lnearly, null);
		LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(itemWidth, itemWidth);
		convertView.setLayoutParams(mlp);
		return convertView;
	}
	
	private View CreateItemView(UserPicBean bean, int itemWidth) { 
		View convertView = LayoutInflater.from(mContext).inflate(R.layout.my_detail_photo_item, null);
		ViewHolder holder = new ViewHolder(); 
		holder.image = (ImageView) convertView.findViewById(R.id.image_item);
		// Loads asynchronously through the shared fetcher. The 1x1 loading bitmap shows until the
		// thumbnail is ready.
		mImageFetcher.loadImage(bean.SmallPicUrl, holder.image, 0);
		holder.image.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {	
				Intent intent = new Intent(mContext, FriphotoActivity.class);
				intent.putExtra("ID", muid);
				intent.putExtra("NickName", mnickname);
				mContext.startActivity(intent);
			}
			
		});
		// The image is forced square at itemWidth, while the cell is a third of the display width
		// wide and 100 px taller: 360 by 460 for a width of 1080.
		holder.image.getLayoutParams().width = itemWidth;
		holder.image.getLayoutParams().height = itemWidth;
		LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(disWidth/3, disWidth/3 + 100);
		convertView.setLayoutParams(mlp);
		return convertView;
				
	}
	
	/**
	 * Only holds the image inside CreateItemView and is not kept with the view.
	 */
	public class ViewHolder {
		 ImageView image;	
	}

	
	
	
	@Override
	public void onResume() {
        super.onResume();
        // Allows image tasks to run to completion again after a pause.
        mImageFetcher.setExitTasksEarly(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Makes in-flight image work stop early and writes the cache out while the fragment is not
        // visible.
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
        
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the image cache when the fragment is destroyed.
        mImageFetcher.closeCache();
    }
	

}
