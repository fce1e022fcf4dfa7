/*
 * Shows one user's photo album as a paged thumbnail grid built on an anonymous
 * FriendPicThumbPagingAdapter. Its doRequest fetches page PageIndex of PageSize pictures and
 * appends the result. The "ID" and "NickName" extras pick the user. When that ID equals the
 * logged-in UID, a button starts the camera through TakePictureUtil, onActivityResult uploads the
 * captured bitmap and reloads from page zero, and tapping a cell offers delete or full view. For
 * other users, a tap opens PhotoGalleryActivity directly. The adapter's image fetcher is paused,
 * flushed and closed along with the activity lifecycle.
 */
package waco.citylife.android.ui.activity.friend;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import waco.citylife.android.R;
import waco.citylife.android.bean.UserPicBean;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.fetch.DelePhotoFetch;
import waco.citylife.android.fetch.GetUserPicFetch;
import waco.citylife.android.fetch.UpLoadUserPic;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.ui.activity.account.DetailInfoActivity;
import waco.citylife.android.ui.activity.newview.UnScrollGridView;
import waco.citylife.android.ui.shops.PhotoGalleryActivity;
import waco.citylife.android.ui.tools.TakePictureUtil;
import waco.citylife.android.ui.tools.WaitingView;
import waco.citylife.android.util.MMAlert;
import waco.citylife.android.util.SharePrefs;

public class FriphotoActivity extends BaseActivity {
	FriendPicThumbPagingAdapter mAdapter;
	TakePictureUtil mPicFetch;
	LinearLayout footer;
	private int userId;// 用户ID
	private String nickName;// 用户昵称
	int imageWidth = 0;// 用户照片宽度
	int PageIndex = 0;// 用户照片-页码
	int PageSize = 18;// 用户照片-每页显示数
	/**
	 * One uploader instance is reused for every upload; addParams is called on it before each
	 * request.
	 */
	UpLoadUserPic up = new UpLoadUserPic();
	/**
	 * Written by every grid tap before the menu opens, because DeleteMyPhoto reads the bean at
	 * this position.
	 */
	protected int photoPosition=0;// 个人相册要删除图片的position
	DelePhotoFetch deleFetcher = new DelePhotoFetch();
	Button mBtn;
	/**
	 * Stays 0 until a delete succeeds; finish checks it to decide whether to set the result again.
	 */
	int deletcode=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (UserSessionManager.isLogin()) {

		} else {

		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_thumb_pic_page);
		// Falls back to 1 when the "ID" extra is absent.
		userId = getIntent().getIntExtra("ID", 1);// 用户ID
		nickName = getIntent().getStringExtra("NickName");
		mPicFetch = new TakePictureUtil(this, true, null, false);
		initTitle(nickName + "的相册");
		
		// Uses 100 when no display width has been stored.
		int disWidth=SharePrefs.get(mContext, "key_display_width", 100);
		
		int padingWidth=getResources().getDimensionPixelSize(R.dimen.LargeTextSize);
		
		// Three columns share the width. For example, disWidth 720 with padingWidth 20 gives
		// (720-60)/3-20 = 200 pixels per thumbnail.
		imageWidth=(disWidth-60)/3-padingWidth;

		Button backButton = (Button) this.findViewById(R.id.back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Must run after imageWidth is computed, because the adapter constructor takes it.
		initGridView();
	}

	private void initGridView() {
		mBtn = (Button) findViewById(R.id.take_myphoto_btn);
		// 如果是用户自己的相册，则在右上角增加拍照按钮
		if (userId == UserSessionManager.getUserInfo().UID) {
			mBtn.setVisibility(View.VISIBLE);
			mBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mPicFetch.take();
				}
			});
		}
		UnScrollGridView view = (UnScrollGridView) findViewById(R.id.grid);
		mAdapter = new FriendPicThumbPagingAdapter(mContext, imageWidth) {

			@Override
			protected void doRequest() {

				final GetUserPicFetch picfetcher = new GetUserPicFetch();
				picfetcher.setParams(userId, PageIndex, PageSize);
				picfetcher.request(new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// Re-enabled on every reply, whether it succeeded or failed, so the footer
						// can be tapped again after an error.
						footer.setEnabled(true);
						if (msg.what == 0) {
							// Advances only on success, so a failed request is retried with the
							// same page number.
							PageIndex++;
							// 控制分页按钮的显示
							// 如果返回的list的大小小于PageSize,则不让继续请求了，反之可以继续请求
							int count = picfetcher.getList().size();
							mAdapter.appendData(picfetcher.getList());
							mAdapter.notifyDataSetChanged();
							// With PageSize 18, a full page of 18 keeps the footer and a page of 7
							// hides it. If the last page holds exactly 18, the next tap returns
							// fewer items and hides the footer then.
							if (count == PageSize) {
								footer.setVisibility(View.VISIBLE);
							} else {
								footer.setVisibility(View.GONE);
							}
						}
					}
				});
			}

		};
		mAdapter.setImageFetcher(getSupportFragmentManager());
		((FriendPicThumbPagingAdapter) mAdapter).mImageFetcher.setLoadingImage(R.drawable.square_ic_launcher);
		view.setAdapter(mAdapter);
		mAdapter.doRequest();
		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Stored so the delete handler can find the bean after the dialog closes.
				photoPosition=position;
				if(userId == UserSessionManager.getUserInfo().UID){
					ManagerMyPhoto(position);//弹出对话框--支持删除图片和查看是大图
				}else{
					//跳转到相册看大图
					Intent intent = new Intent(FriphotoActivity.this,PhotoGalleryActivity.class);
					intent.putExtra("User_ID", userId);
					// Passes the number of thumbnails loaded so far, not a page count.
					intent.putExtra("UserTotalPage", mAdapter.getCount());
					intent.putExtra("UPositionId", position);
					intent.putExtra("NickName", nickName);
					startActivity(intent);
				}
			}
		});

		footer = (LinearLayout) findViewById(R.id.foot_ly);
		((TextView)footer.findViewById(R.id.textView_b)).setText("点击查看更多");
		footer.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Disabled until the reply arrives, so repeated taps cannot start
						// overlapping requests for the same page.
						footer.setEnabled(false);
						mAdapter.doRequest();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Reads the camera thumbnail from the "data" extra. If no intent or extra comes back,
			// the exception is caught and printed, and nothing is uploaded.
			Bitmap b = (Bitmap) data.getExtras().get("data");
			up.addParams(b);
			Toast.makeText(mContext, "照片上传中",
					Toast.LENGTH_SHORT).show();
			WaitingView.show(mContext);
			up.request(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					WaitingView.hide();
					if (msg.what == 0) {
						Toast.makeText(mContext,
								"" + up.getErrorDes(),
								Toast.LENGTH_SHORT).show();
						// Clears the list and resets paging so the reload starts at the first page
						// and includes the new photo.
						mAdapter.clear();
						PageIndex = 0;
						mAdapter.doRequest();
						mAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(mContext,
								up.getErrorDes(),
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 自己的相册：弹出删除图片和查看大图的选项
	 * 
	 * @param picId
	 *            图片在列表中的位置
	 */
	protected void ManagerMyPhoto(final int picId) {
		final String[] items= new String[] { "删除图片", "查看大图"};
		// Item index 0 deletes the photo and index 1 opens the full-size gallery at this position.
		MMAlert.showAlert(mContext, "相册管理",items, null, new MMAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {
						case 0:
							DeleteMyPhoto(picId);
							break;

						case 1:
							Intent intent = new Intent(FriphotoActivity.this,PhotoGalleryActivity.class);
							intent.putExtra("User_ID", userId);
							intent.putExtra("UPositionId", picId);
							startActivity(intent);
							break;

						default:
							break;
						}
					}
				},
				0, -1000);
	}
	
	/**
	 * 删除个人相片
	 * 
	 * @param picId
	 *            相片在列表中的位置
	 */
	protected void DeleteMyPhoto(final int picId) {
		// Sends the server ID of the bean at photoPosition, which was set by the same tap that
		// opened the menu.
		deleFetcher.addParams(((UserPicBean) mAdapter.getItem(photoPosition)).ID);
		deleFetcher.request(new Handler() {
			@Override
			public void handleMessage(Message msg) {

				if (msg.what == 0) {// 删除成功
					// Removes the entry locally instead of refetching, so the loaded pages stay as
					// they are.
					mAdapter.getBeanList().remove(picId);
					Intent intent = new Intent(FriphotoActivity.this, DetailInfoActivity.class);
					deletcode=5000;
					// Sets the result at once, so the caller sees the change even though finish
					// also sets it.
					setResult(deletcode,intent);
					mAdapter.notifyDataSetChanged();
					Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
				} else if (msg.what == -1) {
					Toast.makeText(mContext,deleFetcher.getErrorCode() + ",请重试。",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, deleFetcher.getErrorCode(),Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	@Override
	public void finish() {
		// The result is set only after a successful delete; otherwise the activity finishes with
		// whatever result was already set.
		if(deletcode!=0){
		    Intent intent = new Intent(this, DetailInfoActivity.class);
		    deletcode=5000;
		    this.setResult(deletcode, intent);
		}
		super.finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the grid so cells whose loads were cut short during the pause are requested
		// again.
		mAdapter.notifyDataSetChanged();
		((FriendPicThumbPagingAdapter) mAdapter).mImageFetcher
				.setExitTasksEarly(false);
	}

	@Override
	public void onPause() {
		// Stops pending image tasks and flushes the thumbnail cache while the activity is not
		// visible.
		super.onPause();
		((FriendPicThumbPagingAdapter) mAdapter).mImageFetcher
				.setExitTasksEarly(true);
		((FriendPicThumbPagingAdapter) mAdapter).mImageFetcher.flushCache();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		((FriendPicThumbPagingAdapter) mAdapter).mImageFetcher.closeCache();
	}

}
