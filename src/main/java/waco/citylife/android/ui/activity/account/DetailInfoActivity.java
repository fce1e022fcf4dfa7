/*
 * Shows the signed-in user's profile page: a header with points, gold, popularity, city, sex and
 * age, avatar and background, above a tab area whose fragment is swapped by a radio group.
 * onCreate sets up the image fetcher and two picture pickers, builds the views, shows the info
 * fragment, then refalshdata requests the user detail; on success initdata fills the header and
 * attaches the click and tab listeners. The static flag records which tab or target a picture pick
 * is for, and onActivityResult reads it to decide whether a returned image opens the publish
 * screen, is uploaded as the background or is uploaded to the album. onResume repeats the detail
 * request, so initdata runs again each time the activity returns.
 */
package waco.citylife.android.ui.activity.account;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brabetix.bitmapfetch.ImageCache;
import com.brabetix.bitmapfetch.ImageFetcher;
import com.brabetix.util.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;

import waco.citylife.android.R;
import waco.citylife.android.bean.UserDetailBean;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.fetch.GetDetailInfoFetch;
import waco.citylife.android.fetch.GetUserDetailInfo;
import waco.citylife.android.fetch.UpLoadUserPic;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.ui.activity.friend.BuyGoldActivity;
import waco.citylife.android.ui.activity.friend.PopularityListActivity;
import waco.citylife.android.ui.activity.more.PointsMallActivity;
import waco.citylife.android.ui.activity.newview.OverView;
import waco.citylife.android.ui.tools.TakePictureUtil;
import waco.citylife.android.ui.tools.WaitingView;
import waco.citylife.android.ui.weibotrends.DynamicPublishActivity;
import waco.citylife.android.util.MMAlert;
import waco.citylife.android.util.PhotoTakerHelp;
import waco.citylife.android.util.SharePrefs;
import waco.citylife.android.util.StringUtil;

/**
 * 个人详细信息
 */
public class DetailInfoActivity extends BaseActivity implements View.OnClickListener, OverView.RefreshListener{

	private Context mContext;
	private UserDetailBean mbean;
	private Button mback;
	private Button medit;
	ImageView msex; // 性别图标
	private TextView msexTv; // 性别年龄文字 
	private TextView mcity;
	private TextView mpoints;
	private TextView mgold;
	private TextView mpopularity;
	private ImageView mbackround;
	private ImageView mhead;
	/**
	 * Set to true when a detail request succeeds; nothing here sets it back to false.
	 */
	public static boolean isGetDetail = false; 
	private RadioGroup mRadioGroup;
	private OverView mRefreshableView;
	private ImageView msenddynamic;
	/**
	 * Shared by every fragment swap; each site begins a new transaction, stores it here and
	 * commits it.
	 */
	private FragmentTransaction ft;
	private Fragment mmydetailindex;	// 信息
	private Fragment mmddynamic;		// 动态
	private Fragment mmdgallery;		// 相册
	private Fragment mmdgift;			// 礼品
	private int uid = 0;
	private RelativeLayout sendnamicview;
	private TakePictureUtil mPicFetch;// 拍照
	private TakePictureUtil mgalleryFetch;// 拍照
	/**
	 * One fetcher instance reused by every refalshdata call; its result is read back through
	 * getUserDetailInfo inside the handler.
	 */
	private GetUserDetailInfo fetcher = new GetUserDetailInfo();
	/**
	 * These defaults are overwritten in onCreate with dimension resources.
	 */
	int mHeaderHight = 250;
	int mHeaderTopMargin =100;
	private int mImageThumbSize;
	/**
	 * Request code for the camera result; when it matches and the picture file exists,
	 * onActivityResult starts the crop step.
	 */
	int activity_result_camara_with_data =999;
	private Bitmap b;
	private File f = new File("/data/data/waco.citylife.android/databases/mycity.db");
	private ImageFetcher mImageFetcher;
	private String TAG;
    private static final int PHOTO_PICKED_WITH_DATA = 3021 ;
    
    /**
     * Screen size from preferences, falling back to 100 when unset; used as the crop output size
     * and to turn the avatar position into fractions.
     */
    int diswidth =0;
    int dishight =0;
    /**
     * Static, so the value is shared by all instances of this activity and outlives a finished
     * one.
     */
    private static int flag = 0; // 2为动态，3为相册，10为背景图
    String patha = "";
    /**
     * Request code used when opening DynamicPublishActivity.
     */
    int REFERSH_SEND_DYNAMIC = 1536;
    /**
     * Result code that keeps onActivityResult out of the publish branch.
     */
    int DELETE_DYNAMIC_NOTYTION = 0x70;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_detailinfo_main);
		mContext = this ;
		WaitingView.show(mContext);
		TAG = this.getClass().getSimpleName() ;
		UserSessionManager.isLogin();
		uid = UserSessionManager.UserInfo.UID;
		LogUtil.v(TAG, "oncreate uid" + uid);
        // 图片加载工具
        mHeaderHight = (int) getResources().getDimensionPixelSize(R.dimen.detail_info_header_hight);
        mHeaderTopMargin = (int) getResources().getDimensionPixelSize(R.dimen.detail_info_header_topmargin);
        mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_trends_size);
        // The memory cache may use a quarter of the available cache budget; thumbnails are fetched
        // at mImageThumbSize.
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(mContext, "thumbs");
        cacheParams.setMemCacheSizePercent(mContext, 0.25f);
        mImageFetcher = new ImageFetcher(mContext, mImageThumbSize);
        mImageFetcher.setLoadingImage(R.drawable.image_launcher);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		diswidth = SharePrefs.get(mContext, "key_display_width", 100);   
		dishight = SharePrefs.get(mContext, "key_display_hight", 100);
        // mPicFetch serves the dynamic tab through take(); mgalleryFetch serves the album tab and
        // the background through takes().
        mPicFetch=new TakePictureUtil(this,false,"",false);
        mgalleryFetch = new TakePictureUtil(this,true,null,false);
        initview();
        // onResume also calls refalshdata, so on first launch the detail request is made twice.
        refalshdata() ;
	}
	
	private void initview()
	{  
		mback = (Button)findViewById(R.id.mydetail_back_btn);
		mback.setOnClickListener(this);
		medit = (Button)findViewById(R.id.mydetail_edit_btn);
		msex = (ImageView)findViewById(R.id.mydetail_sex_age_iv);
		msexTv = (TextView)findViewById(R.id.mydetail_sex_age);
		mcity = (TextView)findViewById(R.id.mydetail_location);
		mpoints = (TextView)findViewById(R.id.mydetail_points);
		mgold = (TextView)findViewById(R.id.mydetail_gold);
		mpopularity = (TextView)findViewById(R.id.mydetail_pop);
		mbackround = (ImageView)findViewById(R.id.mydetail_backround_iv);
		mhead = (ImageView)findViewById(R.id.mydetail_headphoto_iv);
		mRadioGroup = (RadioGroup) findViewById(R.id.mydetail_radiogroup);
		mRefreshableView = ((OverView) findViewById(R.id.refresh_root));
		mRefreshableView.setRefreshListener(this); // 刷新
		sendnamicview = (RelativeLayout) findViewById(R.id.mydetail_send_dyrl);
		msenddynamic = (ImageView) findViewById(R.id.mydetail_send_dynamic);
		setFirstFragment();
	}
	
	/**
	 * 第一个fragment替换
	 */
	private void setFirstFragment()
	{
		// commitAllowingStateLoss lets this run from onActivityResult, which can arrive after
		// instance state has been saved.
		ft = getSupportFragmentManager().beginTransaction();
		mmydetailindex=MyDetailIndexFragment.newinstance(uid);
		ft.replace(R.id.mydetail_fragment, mmydetailindex);
	    ft.commitAllowingStateLoss();
	}
	
	/**
	 * Runs from the detail request handler after a successful response, so it repeats on every
	 * resume; setting the listeners again replaces the earlier ones.
	 */
	private void initdata()
	{
		if(mbean!=null)
		{
			initTitle(mbean.Nickname);
			mpoints.setText(String.valueOf(mbean.PointsNum)+ "\n" + "积分");
			// Negative gold is shown as 0, and popularity of 0 or below is shown as 0; for
			// example, PopularityNum -3 displays "0" over "人气".
			if(mbean.WealthNum >=0 )
			mgold.setText(String.valueOf(mbean.WealthNum) + "\n" + "金币");
			else mgold.setText(String.valueOf(0) + "\n" + "金币");
			if(mbean.PopularityNum  > 0)
			mpopularity.setText(String.valueOf(mbean.PopularityNum) + "\n" + "人气");
			else mpopularity.setText(String.valueOf(0) + "\n" + "人气");
			mcity.setText(getCityName());
	          // A blank 1x1 bitmap replaces the launcher drawable set in onCreate as the loading
	          // placeholder, so the avatar and background load over an empty area.
	          Bitmap bitmap = Bitmap.createBitmap(1,1,Bitmap.Config.ARGB_8888);
	          mImageFetcher.setLoadingImage(bitmap);
			if (!StringUtil.isEmpty(mbean.IconPicUrl)) 
			{ 
			    mImageFetcher.loadImage(mbean.IconPicUrl, mhead,5); // 头像
			    UserSessionManager.SetDetailconpic(mbean);
			}
			else // 未上传头像显示默认小图
			{
	            mhead.setImageResource(R.drawable.head_launcher_little); // Default
	            														// image                                            												
			}
			// Sex 1 selects the male drawables; any other value selects the female ones.
			if(mbean.Sex==1)
			{
				mbackround.setBackgroundResource(R.drawable.male_picbg);
				msex.setImageResource(R.drawable.bg_male);
			}
			else
			{
				msex.setImageResource(R.drawable.bg_famale);
				mbackround.setBackgroundResource(R.drawable.famale_picbg);
			}
			
			msexTv.setText(StringUtil.getFilterString(String.valueOf(mbean.Age)));
		}
		
		if(!StringUtil.isEmpty(mbean.BackgroundImageURL)) 
		{
			mbackround.setScaleType(ImageView.ScaleType.FIT_XY);
			mImageFetcher.loadImage(mbean.BackgroundImageURL, mbackround,0); 
		}
 
		mhead.setOnClickListener(this);
		medit.setOnClickListener(this);
		mbackround.setOnClickListener(this);
		mgold.setOnClickListener(this);
		mpopularity.setOnClickListener(this);
		mpoints.setOnClickListener(this);
		WaitingView.hide();
		 // Every tab change creates fresh dynamic, gallery and gift fragments, while the info tab
		 // reuses the instance from setFirstFragment. Only tabs 2 and 3 show the send button and
		 // set flag; tabs 1 and 4 leave flag as it was.
		 mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
	            @Override
	            public void onCheckedChanged(RadioGroup group, int checkedId) {
	                mmddynamic = new MyDetailDynamicFragment();
	                mmdgallery = MyDetailGalleryFragments.newinstance(uid, UserSessionManager.UserInfo.Nickname,false);
	                mmdgift = MyDetailGiftFragment.newinstance(uid);      
	                if (checkedId == R.id.mydetail_radiobtn2 || checkedId == R.id.mydetail_radiobtn3) {
	                        sendnamicview.setVisibility(View.VISIBLE);
	                    }
	                    else
	                        sendnamicview.setVisibility(View.GONE);
	                if (checkedId == R.id.mydetail_radiobtn1) {
	                    ft = getSupportFragmentManager().beginTransaction();
	                    ft.replace(R.id.mydetail_fragment, mmydetailindex);
	                }
	                else if(checkedId == R.id.mydetail_radiobtn2){
	                    ft = getSupportFragmentManager().beginTransaction();
	                    ft.replace(R.id.mydetail_fragment, mmddynamic);
	                    flag = 2;
	                }
	                else if(checkedId == R.id.mydetail_radiobtn3) {
	                    ft = getSupportFragmentManager().beginTransaction();
	                    ft.replace(R.id.mydetail_fragment, mmdgallery);
	                    flag = 3;
	                }
	                else if (checkedId == R.id.mydetail_radiobtn4) {
	                    ft = getSupportFragmentManager().beginTransaction();
	                    ft.replace(R.id.mydetail_fragment, mmdgift);
	                }
	                ft.commitAllowingStateLoss();
	            }
	        });
        
        // Not logged in opens the login screen; otherwise flag 2 uses the dynamic picker and flag
        // 3 the album picker, and any other flag does nothing.
        msenddynamic .setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	LogUtil.v(TAG, "发布按钮点击"+flag);
            	if(!UserSessionManager.isLogin())
            	 startActivity(new Intent(mContext,LoginActivity.class));
            	else if(flag == 2)
                {
                	 mPicFetch.take(); // 调用相机拍摄 
                }
                else if(flag == 3)
                {
                	mgalleryFetch.takes(); // 调用相机拍摄
                }
            }
        }); 
	}

	 /**
	  * Rebuilds the dynamic list only while the dynamic tab is active and a dynamic fragment has
	  * already been created; onResume calls it so the list reloads after returning from another
	  * screen.
	  */
	 private void refershdyfragment()
	{
		 LogUtil.v(TAG, " 刷新动态fragment");
		if(flag==2)
		{
			if(mmddynamic!=null)
			{
				mmddynamic = new MyDetailDynamicFragment();
				ft = getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.mydetail_fragment, mmddynamic);
				ft.commitAllowingStateLoss();
			}
		} 
	}
	
	 /**
	  * Rebuilds the album fragment when flag is 3 and keeps the send button visible; called before
	  * and after an album upload.
	  */
	 private void refershphotofragment() 
	{
		 LogUtil.v(TAG, " 刷新相册fragment");
		if(flag==3)
		{
			mmdgallery = MyDetailGalleryFragments.newinstance(uid, UserSessionManager.UserInfo.Nickname,false);
			ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.mydetail_fragment, mmdgallery);
			sendnamicview.setVisibility(View.VISIBLE);
			ft.commitAllowingStateLoss();
		} 
	}
	private void refalshdata()
	{
		WaitingView.show(mContext);
		fetcher.setParams(uid);
		// The handler is created on the main thread, so initdata runs there. The bean is read
		// whatever msg.what is, but the header is filled only when what is 0.
		fetcher.request(new Handler()
		{ 
			@Override
			public void handleMessage(Message msg) {
				mbean = fetcher.getUserDetailInfo();
				if(msg.what ==0)
				{
					isGetDetail = true;
					initdata();
					LogUtil.v(TAG, "Detailfetcher  request handle");
				} 
			}  
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		refershdyfragment();
		refalshdata();
		// Image work paused in onPause is allowed to run again; onPause also flushes the cache to
		// disk.
		mImageFetcher.setExitTasksEarly(false); 
	}

	@Override
	public void onPause() {
		super.onPause();
		mImageFetcher.setExitTasksEarly(true);
	    mImageFetcher.flushCache();  
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	    mImageFetcher.closeCache(); 
	}

	@Override
	protected void initTitle(String title) {
		super.initTitle(title);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.mydetail_back_btn:
				finish();
				break;
			case R.id.mydetail_edit_btn:
			{
				// The bean's string form and hobbies go to the editor under request code 10, which
				// the publish and background branches of onActivityResult skip.
				LogUtil.v(TAG, "编辑" + mbean.toString());
				Intent intent = new Intent(mContext,EditDetailInfoActivity.class);
				intent.putExtra("INFO", mbean.toString());
				intent.putExtra("hobby", mbean.hobbies.toString());
				startActivityForResult(intent, 10);	
			}
			break;
			case R.id.mydetail_pop:
			{
				Intent intent = new Intent(mContext,PopularityListActivity.class);
				startActivity(intent);
			}
			break;
			case R.id.mydetail_gold:
			{
				startActivity(new Intent(mContext,BuyGoldActivity.class));
			}
			break;
			case R.id.mydetail_points:
			{
				startActivity(new Intent(mContext,PointsMallActivity.class));
			}
				break;
			case R.id.mydetail_headphoto_iv:  
			{
				// The avatar's screen position becomes a fraction of the stored screen size; for
				// example, x 180 with diswidth 720 gives privoX 0.25, passed to the image popup.
				int[] loc=new int[2];
				mhead.getLocationOnScreen(loc);
				int x = loc[0];
				int y = loc[1];
				float privoX = (float) x / diswidth;
				float privoY = (float) y /dishight;
				LogUtil.v(TAG, "相对位置 宽=" + x + " 高" + y + " privoX:" + privoX + "  privoY: " + privoY);
				MMAlert.showImageAlert(mContext, mbean.IconPicUrl,mbean.BigPicUrl, mImageFetcher, getSupportFragmentManager(),privoX,privoY);
			}
			break;
			case R.id.mydetail_backround_iv:
				// flag is set to 10 before the picker opens, so the returned image is handled as a
				// background upload.
				flag = 10;
                mgalleryFetch.takes(); // 调用相机拍摄
			break;
			default:
			break;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.e(TAG, "个人详情页面获取的返回值 ="+requestCode+" result "+resultCode +" 发布类型"+flag);
		UpLoadUserPic up = new UpLoadUserPic();
		try {
			// Result code 500 reloads the info fragment whatever the request code was.
			if(resultCode == 500)setFirstFragment() ;
            // A camera result with no picture file stops here; otherwise the crop activity starts
            // and the rest of this method still runs for this result.
            if(requestCode == activity_result_camara_with_data) {
                if (!TakePictureUtil.picFile.exists()) {
                    return;
                } else {
                    cropImageUriByTakePhoto();
                }
            }
			if (data == null)
				LogUtil.v(TAG, "is not data");
			else{
		         // The result code is added to the shown gold; for example, WealthNum 50 with
		         // result code 300 shows 350 until the refreshed detail replaces it.
		         if(requestCode == 1 && resultCode >=200)
		         {
		        	 mgold.setText(String.valueOf(mbean.WealthNum+resultCode) + "\n" + "金币");
		        	 refalshdata();
		         }
		         if(requestCode == 2 && resultCode ==1)	
		        	 setFirstFragment();// 刷新信息
		         // For the dynamic tab, a crop result (PHOTO_PICKED_WITH_DATA) supplies a file
		         // path looked up through MediaStore; any other request code is read as bitmap
		         // data from the intent.
		         if(flag == 2 && resultCode!=DELETE_DYNAMIC_NOTYTION && requestCode!=10)
		         {
		             Bitmap image = null;
		             // This local b shadows the Bitmap field b only inside this block; the
		             // background branch below uses the field.
		             boolean b = false;
		        	  if(requestCode == PHOTO_PICKED_WITH_DATA){
		                  Uri originalUri = data.getData();
		                  String[] proj = {MediaStore.Images.Media.DATA};
		                  Cursor cursor = managedQuery(originalUri, proj, null, null, null);
		                  int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		                  cursor.moveToFirst();
		                  String path = cursor.getString(column_index);
		                  patha = path;
		                  LogUtil.v("", "PATH: " + path);
		                  b = false;
		              } else {
		            	  image = PhotoTakerHelp.getBitmapFromBundler(mContext, data); 
		            	  b = true;
		              }
		             // DynamicPublishActivity gets either the bitmap in a bundle or the file path,
		             // with hasBitmapData telling which, and the user's UID under "ShopID".
		             Intent intent = new Intent(mContext,DynamicPublishActivity.class);
		             if(b){  
		            	 Bundle bundle = new Bundle();
		            	 bundle.putParcelable("bitmap", image);
		            	 PhotoTakerHelp.getBitmapFromBundler(mContext, data);
		             intent.putExtra("bundle", bundle);
		             } else {
		            	 intent.putExtra("path", patha);
		             }
		             intent.putExtra("hasBitmapData", b );
		             intent.putExtra("ShopID", String.valueOf(UserSessionManager.UserInfo.UID));
		             startActivityForResult(intent, REFERSH_SEND_DYNAMIC);
		         }
		         // For the background, the small bitmap in the "data" extra is used when present;
		         // otherwise the image is decoded from photoUri and the temporary file is deleted.
		         if(flag == 10 && requestCode!=10)
		         {
		         	Bundle extras = data.getExtras();  
		         	if(extras.get("data")!= null){
		         	 b = (Bitmap) extras.get("data"); // 直接拍照 显示小图
		         	}else{
		         	b = decodeUriAsBitmap(TakePictureUtil.photoUri);
		            if(TakePictureUtil.picFile.exists())
		            TakePictureUtil.picFile.delete();
		         	}
		         	// The bitmap is kept in the field b so the handler can show it once the upload
		         	// reports success.
		         	GetDetailInfoFetch getpic = new GetDetailInfoFetch();
					Toast.makeText(mContext, "照片上传中", 0).show();
					WaitingView.show(mContext);
					getpic.setParams(b);
					getpic.request(new Handler() {
						@Override
						public void handleMessage(Message msg) {
							if(msg.what==0)
							{
								mbackround.setScaleType(ImageView.ScaleType.FIT_XY);
							    mbackround.setImageBitmap(b);
							    WaitingView.hide();
								Toast.makeText(mContext, "照片上传成功", 0).show();
							}
							else{
								WaitingView.hide();
								Toast.makeText(mContext, getpic.getErrorDes(),0).show();
							}
						}
					});
		         }
		         // Album uploads prefer the "data" thumbnail and otherwise decode photoUri and
		         // delete the temporary file, as in the background branch.
		         if(flag == 3 && requestCode != 0){
		         	Bundle extras = data.getExtras();  
		         	if(extras.get("data")!= null ){
			         	Bitmap b = (Bitmap) extras.get("data"); // 直接拍照 显示小图
			         	up.addParams(b);
			         	}
			         	else{
				         	Bitmap bitmaps = decodeUriAsBitmap(TakePictureUtil.photoUri);
				         	up.addParams(bitmaps);
				            if(TakePictureUtil.picFile.exists())
				            TakePictureUtil.picFile.delete();
			         }
		         
		         Toast.makeText(mContext, "照片上传中", 0).show();
		         // The album fragment is rebuilt before the upload starts and again after it
		         // succeeds.
		         refershphotofragment();
				 WaitingView.show(mContext);
				 up.request(new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if(msg.what==0)
						{
							WaitingView.hide();
							refershphotofragment();
							Toast.makeText(mContext, "照片上传成功", 0).show();
						}
						else{
							WaitingView.hide();
							Toast.makeText(mContext, up.getErrorDes(),0).show();
						}
					}
				});
		         }
		     }
		} catch (Exception e) { 
		// Any failure in this method is only logged; a toast is shown just for request codes 3021
		// and 3023.
		e.printStackTrace();
		if(requestCode== 3021 || requestCode == 3023)
		Toast.makeText(mContext,"图片获取失败！",0).show();
		}
	}
	
    /**
     * Asks the system crop activity for a 1:1 crop sized to the stored screen dimensions and
     * written back to photoUri as JPEG. With return-data false the result carries no bitmap; it
     * comes back under PHOTO_PICKED_WITH_DATA.
     */
    private void cropImageUriByTakePhoto() {  
    	 Intent intent = new Intent("com.android.camera.action.CROP");
         intent.setDataAndType(TakePictureUtil.photoUri, "image/*");
        if(TakePictureUtil.photoUri==null)
        return;
         intent.putExtra("crop", "true");
         intent.putExtra("aspectX", 1);
         intent.putExtra("aspectY", 1);
         intent.putExtra("outputX", diswidth);
         intent.putExtra("outputY", dishight);
         intent.putExtra("scale", true);
         intent.putExtra(MediaStore.EXTRA_OUTPUT, TakePictureUtil.photoUri);
         intent.putExtra("return-data", false);
         intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
         intent.putExtra("noFaceDetection", true); // no face detection
         startActivityForResult(intent,PHOTO_PICKED_WITH_DATA);
	}
   /**
    * Returns null when the stream cannot be opened; BitmapFactory also returns null for data it
    * cannot decode.
    */
   private Bitmap decodeUriAsBitmap(Uri uri){
	      Bitmap bitmap = null;
	      try {
	             bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
	      } catch (FileNotFoundException e) {
	             e.printStackTrace();
	             return null;
	      }
	      return bitmap;
}
   	/**
   	 * Looks up the name for the bean's ZoneID in the local mycity table; with several matching
   	 * rows the last one wins, and with none the result is an empty string.
   	 */
   	public String getCityName()
	{
		String city_name="";
		SQLiteDatabase db1 =SQLiteDatabase.openOrCreateDatabase(f,null); 
		Cursor cursor = db1.query("mycity",null,"city_num="+ mbean.ZoneID,null, null, null, null);
		   while(cursor.moveToNext()){
			   city_name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
		       }   
		cursor.close();
		db1.close();
		return city_name;
	}
	/**
	 * Pull-to-refresh ends at once without reloading any data.
	 */
	@Override
	public void onRefresh(OverView view) {
		mRefreshableView.finishRefresh();	
	}

}
