/*
 * Shows a bitmap handed over by the opening screen, lets the user retake it with the camera, and
 * sends it as a chat message to the user named by the intent extras. onCreate loads the bitmap and
 * the recipient, and the finish button runs sendImageBitmap. That method stores the bitmap in two
 * image caches under the key mPath, then posts it through SendMsgFileFetch. A successful send,
 * like the back button, reopens ChatActivity for the same recipient and finishes this screen.
 * onResume, onPause and onDestroy pause, flush and close both ImageFetcher caches in step with the
 * activity.
 */
package waco.citylife.android.ui.activity.chat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.brabetix.bitmapfetch.ImageCache;
import com.brabetix.bitmapfetch.ImageFetcher;

import waco.citylife.android.R;
import waco.citylife.android.fetch.SendMsgFileFetch;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.ui.tools.TakePictureUtil;
import waco.citylife.android.ui.tools.WaitingView;
import waco.citylife.android.util.TimeUtil;

public class CameraPhotoProcessActivity extends BaseActivity{
	private int mImageThumbSize;
	private ImageFetcher mImageFetcher;
	private int mBigImageThumbSize;
	private ImageFetcher mBigImageFetcher;
	//跳转的附加参数
	int mToUid =0;
	String mNick;
	String mIcon;
	String mPath = "";
	TakePictureUtil mPicFetch;
	ImageView mImage;
	Bitmap mbitmap;
	 /**
	  * Set while a send is in flight, so repeated taps on the finish button start only one
	  * request; the response handler clears it whatever the outcome.
	  */
	 boolean isSending = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
       setContentView(R.layout.camera_photoprocess_page);
       initTitle("图像处理");
       
       mPicFetch = new TakePictureUtil(this,false," ",false);
       // The image view must be found before getBundleData runs, because that method puts the
       // received bitmap into it.
       mImage = (ImageView)findViewById(R.id.photo_image);
       
       // Both fetchers are created here so that sendImageBitmap always has both caches to write
       // into.
       initImageCache();
       getBundleData();
       initViews();
	}
	/**
	 * 初始化照片缓存
	 */
	private void initImageCache(){
	    // The ImageFetcher takes care of loading images into our ImageView children asynchronously
        mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        ImageCache.ImageCacheParams cacheParams =
                new ImageCache.ImageCacheParams(this, "thumbs");
        // Each of the two caches may take a quarter of the memory class, so together they can use
        // up to half of it.
        cacheParams.setMemCacheSizePercent(this,
                0.25f); // Set memory cache to 25% of mem class
        mImageFetcher = new ImageFetcher(this, mImageThumbSize);
        mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
        
        mBigImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumb_300);
        ImageCache.ImageCacheParams cacheParams2 =
                new ImageCache.ImageCacheParams(this, "big_image");
        cacheParams2.setMemCacheSizePercent(this,
                0.25f); // Set memory cache to 25% of mem class
        mBigImageFetcher = new ImageFetcher(this, mBigImageThumbSize);
        mBigImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams2);
	
	}
	private void getBundleData(){
		
		    // The cache key and upload name are built from the current time, so each received or
		    // retaken photo gets its own key.
		    mPath = "path"+TimeUtil.getCurrentTime();
			Bundle mbudler = getIntent().getBundleExtra("bundle");
			// With no "bundle" extra, mbitmap stays null and the image view is left unchanged.
			if(mbudler!=null){
				mbitmap =  (Bitmap) mbudler.getParcelable("bitmap");
			}
			if(mbitmap!=null){
				mImage.setImageBitmap(mbitmap);
			}
			// A missing ToUID extra gives 0, and ToNick and ToIcon become null when absent.
			mToUid = getIntent().getIntExtra("ToUID", 0);
			mNick = getIntent().getStringExtra("ToNick");
			mIcon = getIntent().getStringExtra("ToIcon");
	}
	private void initViews(){
		//backBtn
		  Button backBtn =  (Button) findViewById(R.id.back_btn);
		  backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			     // Returns to the chat with the same recipient, mapping ToUID, ToIcon and ToNick
			     // onto ID, Icon and NickName, then closes this screen so it does not stay on the
			     // back stack.
			     Intent intent = new Intent(mContext,ChatActivity.class); 
				 intent.putExtra("ID",mToUid);
				 intent.putExtra("Icon",mIcon);
				 intent.putExtra("NickName",mNick);
				 mContext.startActivity(intent); 
				 CameraPhotoProcessActivity.this.finish();
			}
		   });
		  Button finishBtn =  (Button) findViewById(R.id.finish_btn);
		  finishBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!isSending){
						sendImageBitmap();
					}
				}
			});
				  
		  Button AddImageBtn =  (Button) findViewById(R.id.restart_btn);
		  AddImageBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mPicFetch.doTakePhoto();
				}
		  });
	}
	private void sendImageBitmap(){
		isSending = true;
		WaitingView.show(mContext);
		// The same bitmap goes into both the thumbnail cache and the big-image cache under mPath
		// before the request is made.
		mImageFetcher.getImageCache().addBitmapToCache(mPath,mbitmap);
		mBigImageFetcher.getImageCache().addBitmapToCache(mPath, mbitmap);
		final SendMsgFileFetch mFetcher = new SendMsgFileFetch();
		mFetcher.addParams(mbitmap,mToUid,1, 6,  0,mNick, mIcon,mPath,mPath, false);
		// The handler is created on the main thread inside a click callback, so handleMessage runs
		// there and may touch views and show toasts.
		mFetcher.request(new Handler(){
			public void handleMessage(Message msg){
				isSending = false;
				WaitingView.hide();
				// A what of 0 means success and leads back to ChatActivity; any other value shows
				// the fetcher's error text and keeps this screen open, so the user can tap finish
				// again.
				if(msg.what==0){
					Toast.makeText(mContext, "发送成功", Toast.LENGTH_SHORT).show();
					 Intent intent = new Intent(mContext,ChatActivity.class); 
					 intent.putExtra("ID",mToUid);
					 intent.putExtra("Icon",mIcon);
					 intent.putExtra("NickName",mNick);
					 mContext.startActivity(intent); 
					 CameraPhotoProcessActivity.this.finish();
				}
				else{
					Toast.makeText(mContext, mFetcher.getErrorDes(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	@Override
    public void onResume() {
        super.onResume();
        mImageFetcher.setExitTasksEarly(false);
        mBigImageFetcher.setExitTasksEarly(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // While the activity is paused, pending fetch tasks are told to stop early and both caches
        // are flushed; onResume clears the flag again.
        mImageFetcher.setExitTasksEarly(true);
        mBigImageFetcher.setExitTasksEarly(true);
        mBigImageFetcher.flushCache();
        mImageFetcher.flushCache();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mImageFetcher.closeCache();
        mBigImageFetcher.closeCache();
    }
    
	@Override 
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) 
    { 
       // Any result that carries data is treated as a camera shot, whatever its request or result
       // code.
       if(data!=null){
    	   Bitmap bitmap;
			try {
				// The photo is read from the "data" extra; if the extras are missing or hold no
				// Bitmap, the exception is caught and a failure toast is shown instead.
				bitmap = (Bitmap) data.getExtras().get("data");
				if(bitmap!=null){
					//这里是拍照
					mImage.setImageBitmap(bitmap);
					mbitmap = bitmap;
					// A new key is made for the retaken photo, so its cache entries are kept apart
					// from the earlier photo's.
					mPath = "path"+TimeUtil.getCurrentTime();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mContext, "图片获取失败！", Toast.LENGTH_SHORT).show();
			}
       }
    } 
    
    
	
}
