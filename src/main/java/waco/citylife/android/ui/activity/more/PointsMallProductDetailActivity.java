/*
 * Shows a points-mall product taken from the intent, but only after its picture list has been
 * requested over the network. All three outcomes of that request (parsed answer, parse failure,
 * network error) send the same message to mHandler, and its handleMessage calls initdata to fill
 * the views and set the click handlers. initdata compares the product's needed points with the
 * session user's points. It then shows either a shortfall with a help button, or an exchange
 * button that checks for a bound phone number before opening the order form. The image fetcher is
 * built in onCreate before the request starts; onPause pauses and flushes it, onResume resumes it
 * and onDestroy closes its cache.
 */
package waco.citylife.android.ui.activity.more;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabetix.bitmapfetch.ImageCache;
import com.brabetix.bitmapfetch.ImageFetcher;
import com.brabetix.util.LogUtil;
import com.brabetix.util.UrlParse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import waco.citylife.android.R;
import waco.citylife.android.bean.PointsMallProductBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.net.FetcherParams;
import waco.citylife.android.net.NewNetFetcher;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.ui.activity.account.BindTelphoneActivity;
import waco.citylife.android.ui.shops.PhotoGalleryActivity;
import waco.citylife.android.util.StringUtil;

/**
 * Shows one points-mall product, passed in as the "productdetail" extra. The views are filled only
 * after the product's picture list has been answered.
 */
public class PointsMallProductDetailActivity extends BaseActivity {
	/**
	 * Date-only pattern used by getallTimeFormStr, so begin and end times show no hour.
	 */
	public static final String PATTERN_FULL_CHINA_TIME_MONTH = "yyyy-MM-dd";
	/**
	 * Replaced in onCreate by the deserialized extra; onCreate calls toString on it at once, so
	 * the extra must be present.
	 */
	private PointsMallProductBean mbean = new PointsMallProductBean();
	private TextView mproductname;
	private TextView mneednum;
	private TextView mmynum;
	private TextView mconverttime;
	private TextView mproductdetail;
	private TextView mproductnum;
	private ImageView mproductpic;
	private TextView mlastnum;
	private TextView mconvertnotiy;
	private ImageFetcher mproductFetcher;
	/**
	 * Target pixel size read from a dimension resource and handed to the image fetcher.
	 */
	private int mproductImageThumbSize;
	private Button mconverbtn;
	private Button mtipbtn;
	private TextView mshortnum;
	private TextView mshorttv;
	private Button morderlist;
	/**
	 * Picture addresses from the last answer, in server order; index 0 becomes the main image and
	 * the whole list goes to the gallery screen.
	 */
	private List<String> propiclist=new ArrayList<String>();
	/**
	 * Sent for success, parse failure and network error alike, so the screen is filled in every
	 * case.
	 */
	final int LOAD_PRODUCT_GALLERY_PIC=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.points_mall_product_detail);
		
		
		// The caller puts the product under "productdetail".
		mbean=(PointsMallProductBean)this.getIntent().getSerializableExtra("productdetail");
		LogUtil.v(TAG, "接受到的商品详细"+mbean.toString());
		
	
		
		//图片缓存地址以及缓存加载类
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, "big_image");
		cacheParams.setMemCacheSizePercent(this, 0.25f); // Set memory cache to 25% of app memory
		mproductImageThumbSize = getResources().getDimensionPixelOffset(R.dimen.image_thumb_300);
		mproductFetcher = new ImageFetcher(mContext, mproductImageThumbSize);
		// Attaches the memory and disk cache through the fragment manager; this must happen before
		// any loadImage call in initdata.
		mproductFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		
		// Views are looked up before the request starts, because initdata, reached through the
		// handler, writes to all of them.
		initview();
		getproductgallery(mbean.ID);
	}

	private void initview() {
		initTitle("商品详情");
		mproductpic=(ImageView)findViewById(R.id.product_detail_pic_iv);
		mproductname=(TextView)findViewById(R.id.product_detail_proname);
		mneednum=(TextView)findViewById(R.id.product_detail_neednum);
		mmynum=(TextView)findViewById(R.id.product_detail_mynum);
		mconverttime=(TextView)findViewById(R.id.product_detail_converttime);
		mproductdetail=(TextView)findViewById(R.id.product_detail_info);
		mproductnum=(TextView)findViewById(R.id.product_detail_productnum);
		mconvertnotiy=(TextView)findViewById(R.id.product_detail_notiy);
		mlastnum=(TextView)findViewById(R.id.product_detail_product_num);
		mshortnum=(TextView)findViewById(R.id.product_my_shortpopnum);
		mtipbtn=(Button)findViewById(R.id.product_detail_popbt);
		mconverbtn=(Button)findViewById(R.id.product_detail_convert_popbt);
		mshorttv=(TextView)findViewById(R.id.product_detail_poptv);
	}
	
	@Override
	protected void initTitle(String titleText) {
		// 在标题中心显示标题文本
		TextView title = (TextView)findViewById(R.id.title);
		// Title clicks are taken and do nothing.
		title.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				
			}
					
		});
		title.setText(titleText);
	}
	
	
	/**
	 * Runs only from mHandler once the picture list has been answered. The first picture, if non-empty,
	 * becomes the main image.
	 */
	private void initdata() {
		// Checks for an empty list first, since get(0) on an empty list throws; an empty first
		// address is skipped too.
		if (!propiclist.isEmpty() && !StringUtil.isEmpty(propiclist.get(0))) {
			 mproductFetcher.loadImage(propiclist.get(0),
					 mproductpic, 0);
		}
		
		
		if (!StringUtil.isEmpty(mbean.Name)) {
			mproductname.setText(mbean.Name);
			
		}
		
		// A negative price skips this whole block, so the needed count and the buttons stay as the
		// layout defines them.
		if (mbean.NeedPoints>=0) {
			mneednum.setText(String.valueOf(mbean.NeedPoints));
			// Example: needing 500 with 320 owned gives 180, shown as the shortfall with the
			// exchange button hidden. Needing 300 with 320 owned gives -20, and needing 320 gives
			// 0; both count as enough points.
			int shortnum=mbean.NeedPoints-UserSessionManager.UserInfo.PointsNum;
			if (shortnum>0) {
				//积分不足
				mshorttv.setVisibility(View.VISIBLE);
				mtipbtn.setVisibility(View.VISIBLE);
				mshortnum.setVisibility(View.VISIBLE);
				mconverbtn.setVisibility(View.GONE);
				mshortnum.setText(String.valueOf(shortnum));
			}else {
				//积分充足
				mshorttv.setVisibility(View.GONE);
				mtipbtn.setVisibility(View.GONE);
				mshortnum.setVisibility(View.GONE);
				mconverbtn.setVisibility(View.VISIBLE);
				// The exchange listener is set only in this branch, so it exists only when the
				// user had enough points at fill time.
				mconverbtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						 // The static session phone is read at each click, so after binding in the
						 // dialog's screen the next click goes straight to the order form.
						 if (!StringUtil.isEmpty(UserSessionManager.UserInfo.Tel)) {
							Intent intent=new Intent(PointsMallProductDetailActivity.this,PointsMallProductwriteorderActivity.class);
							intent.putExtra("PointsMallProductBean", mbean);
							startActivity(intent);
							
						} else {
							AlertDialog dialog = new AlertDialog.Builder(mContext)
						            .setTitle("绑定手机")
						            .setMessage("您还未绑定手机，是否绑定？")
						            .setNegativeButton("取消",new DialogInterface.OnClickListener(){
						                                @Override
						                public void onClick(DialogInterface dialog, int which) {
						                dialog.dismiss();
						                }
						            }).setPositiveButton("确定", new DialogInterface.OnClickListener(){

						                public void onClick(DialogInterface dialog,  
						                        int whichButton) {
						                	Intent intent= new Intent(mContext, BindTelphoneActivity.class);
						    				startActivity(intent);
						                }

						            }).show();
							
						}
					}
				});
			}
		}
		
		mmynum.setText(String.valueOf(UserSessionManager.UserInfo.PointsNum));
		// Both times are epoch seconds and are shown as UTC calendar dates joined by a dash.
		String timestr="兑换时间:  "+getallTimeFormStr(mbean.BeginTime)+"——"+getallTimeFormStr(mbean.EndTime);
		mconverttime.setText(timestr);
		mproductdetail.setText(mbean.Note);
		mproductnum.setText("总共"+String.valueOf(mbean.Amount)+"件，先到先得~！");
		mconvertnotiy.setText(R.string.converno_tip);
		//商品数量加载动画！
		Animation textanimation=AnimationUtils.loadAnimation(mContext, R.anim.rotate_text_animation);
		// Keeps the view in the animation's final state rather than snapping back.
		textanimation.setFillAfter(true);
		mlastnum.setText("剩余"+String.valueOf(mbean.Balance)+"件");
		mlastnum.setAnimation(textanimation);
		
		//图片全屏点击
		mproductpic.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, PhotoGalleryActivity.class);
				intent.putExtra("productid",mbean.ID);
				// The cast holds because propiclist is created as an ArrayList and never
				// reassigned.
				intent.putStringArrayListExtra("piclist", (ArrayList<String>) propiclist);
				mContext.startActivity(intent);
	        }
		});
		//帮助商品提示
		mtipbtn.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View arg0) {
				// 如何赚取积分商品
		        Intent webintent = new Intent(mContext, WebViewActivity.class);
		        webintent.putExtra("Title", "赚取积分指南");
		        webintent.putExtra("mUrl",SystemConst.HELP_URL_points );
		        startActivity(webintent);
			}
		});
		//	返回键单击事件
		Button backbtn = (Button) findViewById(R.id.points_mall_product_back);
		backbtn.setOnClickListener(new View.OnClickListener() {
							
			@Override
			public void onClick(View v) {
					finish();
			}
		});
	}
	
	 /**
	  * Formats epoch seconds as yyyy-MM-dd in UTC; for example, 86400 gives 1970-01-02.
	  */
	 public static String getallTimeFormStr(long utc) {
		  // A new formatter per call means no SimpleDateFormat instance is shared between threads.
		  SimpleDateFormat timeFormat = new SimpleDateFormat(PATTERN_FULL_CHINA_TIME_MONTH);
		  timeFormat.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));

		   // Seconds become milliseconds in long arithmetic, so large values do not overflow.
		   long time = utc * 1000;
		  String timestr= timeFormat.format(new Date(time));
		  return timestr;
		 }

		
	private void getproductgallery(int proid) {
    	NewNetFetcher  productFetcher =new NewNetFetcher ();
    	NewNetFetcher.INetFetcher productNetFetcher = new NewNetFetcher.INetFetcher() {

              @Override
              public void sendSuccessMessage(String data) {
      			
            	  try {
            		  // Cleared first so a repeated answer replaces the list instead of appending
            		  // duplicates.
            		  propiclist.clear();
            		  JSONObject jobj=new JSONObject(data);
            		  // A missing PicList or PicUrl throws. The catch below still posts the
            		  // message, so initdata fills the screen with the pictures read so far.
            		  JSONArray array = jobj.getJSONArray("PicList");
            		  int count=array.length();
            		  for (int i = 0; i < count; i++) {
            			  JSONObject obj=array.getJSONObject(i);
            			  String picstr=new String();
            			  picstr=obj.getString("PicUrl");
            			  propiclist.add(picstr);
            			  LogUtil.v(TAG, "加载的商品相册"+ propiclist.size() + " 图片地址" +picstr);
          	  			}  
                    
                      // Hands the filling of views to mHandler instead of touching views from the
                      // callback.
                      mHandler.sendEmptyMessage(LOAD_PRODUCT_GALLERY_PIC);
                      
            	  } catch (Exception e) {
            		  mHandler.sendEmptyMessage(LOAD_PRODUCT_GALLERY_PIC);
      			}
              }

              @Override
              public void sendErrorMessage(Throwable error) {
                  // On a failed request the screen is still filled from the bean alone, with no
                  // main image and an empty gallery list.
                  mHandler.sendEmptyMessage(LOAD_PRODUCT_GALLERY_PIC);
              }
          };
        //发起网络请求
          UrlParse urlGetProductGallery = new UrlParse("http://api.example/API/").appendRegion("User").appendRegion("MallGetPrizePicList");
  		  FetcherParams productpm = new FetcherParams(urlGetProductGallery);
  		  // The product id is the only request parameter.
  		  productpm.put("ID", proid);
  		  productFetcher.request(productpm.toString(), productNetFetcher);
  		

	}
	
	/**
	 * Whatever thread the fetch callbacks run on, initdata runs on the looper of the thread that
	 * built this Handler during activity construction.
	 */
	Handler mHandler = new Handler(){
	    	public void handleMessage(Message msg){
	    		if (msg.what == LOAD_PRODUCT_GALLERY_PIC) {
	    			initdata();
				}

	    	}
			
		}; ;
		
	@Override
	public void onResume() {
	    super.onResume();
	    // Lets image loading run again after a pause.
	    mproductFetcher.setExitTasksEarly(false);
	}

	@Override
	protected void onPause() {
	    super.onPause();
	    // Makes pending image work stop early while the screen is hidden, then writes the cache
	    // out.
	    mproductFetcher.setExitTasksEarly(true);
	    mproductFetcher.flushCache();
	}

	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    // Releases the image cache when the activity ends.
	    mproductFetcher.closeCache();
	}

}
