/*
 * Lets a user publish a photo post ("dynamic"), with optional text, emoji faces and a shop tag,
 * and optionally send it to Sina Weibo as well. onCreate reads the intent extras, builds the face
 * regex and then the views. That order matters because initView and initActionBar rely on mbitmap,
 * shopName, lat and the face arrays. The done button goes through sendDynamic, which validates the
 * text, starts SendUserDynamicFetch and, if the box is checked, Send2Weibo. A successful post
 * records the sign-in state in SharedPreferences and finishes with a result code. mbitmap and
 * mBitmapPath can be replaced later by onActivityResult, and both the main post and the Weibo
 * upload read whatever they hold at send time.
 */
package waco.citylife.android.ui.weibotrends;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brabetix.util.LogUtil;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import waco.citylife.android.R;
import waco.citylife.android.bean.FaceBean;
import waco.citylife.android.bean.LocationTempBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.ui.activity.IntroductionFragActivity;
import waco.citylife.android.ui.activity.newview.UnScrollGridView;
import waco.citylife.android.ui.emojipase.FaceGridAdapter;
import waco.citylife.android.ui.emojipase.FaceViewPagerAdapter;
import waco.citylife.android.ui.tools.TakePictureUtil;
import waco.citylife.android.ui.tools.WaitingView;
import waco.citylife.android.util.BitmapCompUtil;
import waco.citylife.android.util.MMAlert;
import waco.citylife.android.util.PhotoTakerHelp;
import waco.citylife.android.util.SharePrefs;
import waco.citylife.android.util.StringUtil;

/**
 * 用户发布动态
 *
 */
public class DynamicPublishActivity extends BaseActivity{

	

	EditText mWeiboContext;
	
	ImageView mWeiboImage;
	
	
	CheckBox is2Weibo;

	/**图片*/
	Bitmap mbitmap;
	
	 /**是否保存至个人空间*/
	int IsSaveUserPic;

	/**是否保存至商家空间*/
	int IsSaveShopPic;
	
	/**
	 * Cleared by sendDynamic once a send starts; save2Djraft only offers the draft prompt while
	 * this is still true.
	 */
	boolean needSave2Drafs =true;
	
	 TakePictureUtil mPicFetch;
	 
	 TextView mShopName;
	 
	 SendUserDynamicFetch sendDynamicFetch;
	 
     /**商家ID
     * 可以为空的*/
	String shopId;
	
	
	
	/**商家名称
	* */   
	String shopName;
	
	/**纬度*/
    double lat;

    /**经度*/
    double lng;
	
	/**
	 * Maps each face string to its drawable resource id. It is filled by initActionBar and read by
	 * addSmileySpans to turn matched text back into images.
	 */
	HashMap<String, Integer> mFaceIDMap =new HashMap<String, Integer>();
	
	
	/**表情字符串*/
	String[] faceString;
	/**表情图片资源名*/
	String[] faceDrawableNameString;
	 /**表情匹配*/
	   Pattern mPattern;
	
	   boolean isComeFromShop=false;
	   
		LinearLayout mActionBar;
		
		/**
		 * Local file of the current picture, passed to the Weibo upload. It is set from the "path"
		 * extra, from saveBitmap, or from a gallery pick.
		 */
		String mBitmapPath="";
		
		private int TO_REFRESH_shopdetail = 1011;
		
		/**
		 * Becomes 1 only when the user is within 1000 m of the shop and a shop name exists. It is
		 * sent with the post and picks the default message text.
		 */
		int isInitShopId =0;
		
		private final int TO_REFRESH_TRENDS_FRAGMENT =0x601;

		StringBuilder msgBuidler = new StringBuilder();

		final int CODE_SEARCH_SHOP = 2;
		
		
		Oauth2AccessToken accessToken ;

		StatusesAPI statusApi;
			
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.publish_weibo);
			 faceString = getResources().getStringArray(R.array.face_array);
			 faceDrawableNameString = getResources().getStringArray(R.array.face_drawable_name_array);
		     // Must run before initView, which reads mbitmap, shopName, lat and lng.
		     getBundleData();
		     mPicFetch = new TakePictureUtil(this, false, null, false);
		     // Needs faceString, so it must follow the getStringArray call above.
		     mPattern=buildPattern();
		     initView();
		}
		
		private void getBundleData() {
		    IsSaveUserPic= getIntent().getIntExtra("SaveUserPic", 0);
		    IsSaveShopPic = getIntent().getIntExtra("SaveShopPic",0);
		    isComeFromShop = getIntent().getBooleanExtra("isComeFromShop", false);
		    shopId = getIntent().getStringExtra("ShopID");
		    shopName = getIntent().getStringExtra("ShopName");
		    lat = getIntent().getDoubleExtra("LAT", 0);
		    lng = getIntent().getDoubleExtra("LNG", 0);
		    boolean hasBitmap= getIntent().getBooleanExtra("hasBitmapData", false);
			Bundle mbudler= getIntent().getBundleExtra("bundle");
			if(mbudler!=null){
				// A bitmap passed in the bundle is also written to a file so that mBitmapPath has
				// something to upload to Weibo.
				mbitmap =(Bitmap) mbudler.getParcelable("bitmap");
				saveBitmap(mbitmap);
			}
			//是否从拍照回来或者相册 
			if(!hasBitmap){
				// When hasBitmapData is false, this path replaces any path set by saveBitmap, even
				// if it is empty or null.
				String mPath= getIntent().getStringExtra("path");
				mBitmapPath =mPath;
				if(!StringUtil.isEmpty(mPath)){	
				 // The image is loaded sampled, then compressed; if sampling returns null, mbitmap
				 // keeps any bundle bitmap.
				 Bitmap bm=	BitmapCompUtil.getBitmapBySampleSize(mPath);
				 if(bm!=null){
				    mbitmap= BitmapCompUtil.compressImage(bm);
				 }
				}
			}
		 
		}
		
		/**
		 * 将bitmap存放成文件
		 * @param bitmap
		 */
		private void saveBitmap(Bitmap bitmap){
			 mBitmapPath = PhotoTakerHelp.savePhotoInSDCard(bitmap, "temp.jpg");
			
		}
		
		
		private void initView() {
			 Button backButton = (Button) findViewById(R.id.back_btn);
		     backButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// With an empty text box the screen closes at once; otherwise the user
						// must confirm discarding the post.
						if (StringUtil.isEmpty(mWeiboContext.getText().toString())){
							finish();
						} else {
						    showCacelAlertDlg();
					    }
					}
				});
		     
		        Button doneButton = (Button) findViewById(R.id.done);
		        doneButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						sendDynamic();
						}
				});
		        
		    mWeiboContext = (EditText)findViewById(R.id.editText2);
		    mWeiboImage  = (ImageView)findViewById(R.id.imageView1);
		    if(mbitmap!=null){
			    mWeiboImage.setImageBitmap(mbitmap);
		    }
			mWeiboImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				     mPicFetch.take();
				}
			});  
			
			 is2Weibo = (CheckBox)findViewById(R.id.checkBox1);
			 is2Weibo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Any check is undone straight away unless a Weibo account is bound, so the
					// box can only stay checked for bound users.
					if(!UserSessionManager.hasBindSinaWeibo()){
						is2Weibo.setChecked(false);
						Toast.makeText(mContext, "未绑定微博，不能同步到新浪微博。", Toast.LENGTH_SHORT).show();
					}
				}
			});
			 
			 
			  mShopName = (TextView)findViewById(R.id.textView_b);
			  // The "" prefix stops setText from throwing on a null shopName; in that case the
			  // view shows the text "null".
			  mShopName.setText(""+shopName);
			  RelativeLayout chooseCity= (RelativeLayout)findViewById(R.id.choose_shop_ly);
				if( IntroductionFragActivity.mLocation !=null){
					// Distance in whole metres between the shop's coordinates and the last known
					// location. For example, 850 m shows the shop row and sets isInitShopId to 1,
					// while 1200 m hides the row.
					int distance=(int) gps2m(lat,lng,IntroductionFragActivity.mLocation.lat, IntroductionFragActivity.mLocation.lng);
					LogUtil.v("DynamicPublishActivity","distance: "+distance);
					if(distance<=1000){
						isInitShopId = 1;
						chooseCity.setVisibility(View.VISIBLE);
				}else{
				     chooseCity.setVisibility(View.INVISIBLE);
			    }
					}else{
						 chooseCity.setVisibility(View.INVISIBLE);
				}
				
				// A latitude of 0 means no LAT extra was given, so the row is hidden. isInitShopId
				// is not reset here.
				if(lat  ==0){
					chooseCity.setVisibility(View.INVISIBLE);
				}
				// Without a shop name the post is never tagged, whatever the distance.
				if(StringUtil.isEmpty(shopName)){
					isInitShopId =0;
					chooseCity.setVisibility(View.INVISIBLE);
				}
				
				 mActionBar = (LinearLayout)findViewById(R.id.actionbar_ly);
				 final ImageView inFace= (ImageView)findViewById(R.id.input_face);
				 inFace.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Toggles between the face panel and the soft keyboard. Opening the panel
						// hides the keyboard and swaps the icon to the input-method image.
						if(mActionBar.getVisibility() ==View.VISIBLE){
							mActionBar.setVisibility(View.GONE);
							inFace.setImageResource(R.drawable.input_face_icon);
						}else{
							inFace.setImageResource(R.drawable.input_method);
							InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);  
							mWeiboContext.clearFocus();
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 	  
							mActionBar.setVisibility(View.VISIBLE);
						}
					  }
					});
		     initActionBar();
		}
		
		
		private void  sendDynamic(){
			sendDynamicFetch= new SendUserDynamicFetch();
			 // Full-width characters are made half-width first, then every ASCII space is removed.
			 // So "ａ b" becomes "ab" before the sensitive-word check.
			 String  Msg=ToDBC(mWeiboContext.getText().toString().trim()).replaceAll(" ", "");
			   if(SystemConst.CheckSensitive(Msg)){
			  		 Toast.makeText(mContext, "内容中包含敏感词语,请修改。", Toast.LENGTH_SHORT).show();
			  	 }else if(mbitmap==null){
				  		 Toast.makeText(mContext, "请上传图片", Toast.LENGTH_SHORT).show();	 
				  }else{
					  WaitingView.show(mContext);
					  // An empty message is replaced with default text, and the shop name is
					  // appended as a #topic# when the post is tagged.
					  if(StringUtil.isEmpty(Msg)){
						  if(isInitShopId==0){
							  Msg =  "分享图片";
						  }else{
							  Msg =  "分享图片  我在#" + shopName + "#";
						  }
					  }
					  // Set before the request so that leaving the screen after a send no longer
					  // offers to save a draft.
					  needSave2Drafs=false;
					  // The Weibo upload runs alongside the main request, and its outcome does not
					  // affect this screen.
					  if(is2Weibo.isChecked())
							Send2Weibo();
					  //分享图片  我在#【商户名称】#   如此格式
					  
					  sendDynamicFetch.addParams(mbitmap,Msg,shopId,IsSaveUserPic,IsSaveShopPic, isInitShopId); 
					  // The handler receives the fetch's result. A what of 0 means success, -1 is
					  // ignored without a message, and any other value shows the fetch's error
					  // text.
					  sendDynamicFetch.request(new Handler(){
						  @Override
					public void handleMessage(Message msg) {
						  WaitingView.hide();
						if(msg.what ==0){
								try{
							    sharedPreferSign(currentDate());// 只有发布成功后才记录日期
								Toast.makeText(mContext, "发布成功", Toast.LENGTH_SHORT).show();
								// The result code tells the calling screen which list to refresh:
								// 1011 for a shop detail screen, 0x601 for the trends list.
								if(isComeFromShop ){
										setResult(TO_REFRESH_shopdetail);
								 }else{
										setResult(TO_REFRESH_TRENDS_FRAGMENT);
								 }
							    finish();
								}catch(Exception e){
									e.printStackTrace();
									  Toast.makeText(mContext, "发布成功", Toast.LENGTH_SHORT).show();
									  setResult(TO_REFRESH_TRENDS_FRAGMENT);
									  finish();
								}
								
							}else if(msg.what!=-1){
							 Toast.makeText(mContext, sendDynamicFetch.getErrorDes(), Toast.LENGTH_SHORT).show();
							}
					 }
					 });
				}
		 }
		
		
		public String currentDate() {
	        // Produces a date such as 2024年01月05日, in the device's default time zone.
	        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
	        Date curDate = new Date(System.currentTimeMillis()); 
	        return formatter.format(curDate);
	 }
		
		
		/**
		 * 记录用户签到的最近的时间
		 * */
		private int mUserID=0;
		
	     public void sharedPreferSign(String date){
	    	    // Reads the current user id, 0 if none is stored, to decide whether the saved shop
	    	    // list belongs to the same user.
	    	    mUserID = SharePrefs.get(SystemConst.appContext, "key_user_uid", 0);
	    	    //从SharedPreferences中读取数据 
	            SharedPreferences sharedPreferences= getSharedPreferences("SignDate", 
	            Context.MODE_PRIVATE); 
	            String   shopIds = sharedPreferences.getString("shopIds", ""); 
	            int signUserId = sharedPreferences.getInt("UserID", 0);
	              //判断历史的id是否和现在的id相等，如果不等证明是新用户，否则就是之前的用户。并将其签到shopid拼接
	            if(signUserId !=mUserID){
		    	    shopIds=  shopId ;
		    	}else{
	    	        shopIds = shopIds +shopId ;
	     	}
		    	SharedPreferences.Editor editor = sharedPreferences.edit(); 
		    	editor.putString("signDate", date);
		    	editor.putInt("UserID", mUserID);
		    	editor.putString("shopIds", shopIds);
		    	// commit writes synchronously. The date, user id and shop list are saved together.
		    	editor.commit(); 
		    	LogUtil.i("sss", "mUserID = "+mUserID +" signDate = "+date+" shopIds ="+shopIds );
	    }
	  
	     /**发到微博*/
		protected void Send2Weibo() {
			if(UserSessionManager.hasBindSinaWeibo()){
				 // Builds a fresh token and API client from the bound account on each send.
				 accessToken = new Oauth2AccessToken(UserSessionManager.WeiboBean.AccessToken,UserSessionManager.WeiboBean.ExpiresIn);
			     statusApi = new StatusesAPI(accessToken);
			     // Unlike the main post, only full-width conversion is applied here, so spaces are
			     // kept and no default text is used; empty input is uploaded as empty.
			     String	content = ToDBC(mWeiboContext.getText().toString().trim());
			     String	lat = "";
			     String	lon = "";
			     LocationTempBean mLoc = IntroductionFragActivity.mLocation;
			     if(mLoc ==null){
			    	 // Fixed fallback coordinates are used when no location has been captured.
			    	 lat = "24.4";
			    	 lon =  "118.1";
			     }else{
			      // Coordinates are cut to whole degrees by the int cast, so 24.48 becomes "24".
			      lat=String.valueOf((int)mLoc.lat);
			      lon=String.valueOf( (int)mLoc.lng);
			     };
			    // Upload results are only logged; the user gets no feedback from this call.
			    statusApi.upload(content,mBitmapPath, lat, lon,  new RequestListener() {
						
						@Override
						public void onComplete(String stream) {
							LogUtil.v("SendydsMsg2Weibo",stream.toString());
						}
						
						@Override
						public void onError(WeiboException e) {
							
							LogUtil.v("SendydsMsg2Weibo: WeiboException",e.getMessage().toString());
						}
						
						@Override
						public void onIOException(IOException e) {
							LogUtil.v("SendydsMsg2Weibo: WeiboException",e.getMessage().toString());
						}
					}
			    		 );
			}
		
		}
		
	 /**
	  * 计算两点间的距离
	    * @param lat_a
	    * @param lng_a
	    * @param lat_b
	    * @param lng_b
	    * @return
	    */
		private double gps2m( double lat_a, double lng_a, double lat_b, double lng_b ){
		    // Haversine formula on a sphere of EARTH_RADIUS metres: a and b are the latitude and
		    // longitude differences in radians, and s starts as the central angle.
		    double radLat1 = (lat_a * Math.PI / 180.0);
		    double radLat2 = (lat_b * Math.PI / 180.0);
		    double a = radLat1 - radLat2;
		    double b = (lng_a - lng_b ) * Math.PI / 180.0;
		    double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a/2),2) +
		    Math.cos(radLat1)*Math.cos(radLat2)*Math.pow(Math.sin(b/2),2)));
		    s = s *EARTH_RADIUS;
		    // Math.round returns a long, and dividing it by the int 10000 is integer division. The
		    // multiply and divide therefore cancel, and the result is whole metres.
		    s = Math.round(s * 10000) / 10000;
		    return s;
		}
		
	    /**
	     * Declared after use, but as an instance field it is set before any method can run.
	     */
	    private final double EARTH_RADIUS = 6378137.0;
		
	   
			
		
		
		
		  private Pattern buildPattern() {
		        StringBuilder builder = new StringBuilder();
		        // Builds one alternation group of every face string, quoted so that regex
		        // metacharacters in them match literally. The trailing "|" is then swapped for
		        // ")".
		        builder.append('(');
		        for (String s : faceString) {
		            builder.append(Pattern.quote(s));
		            builder.append('|');
		        }
		        builder.replace(builder.length() - 1, builder.length(), ")");
		        LogUtil.v(TAG, "Pattern to string:" + builder.toString());
		        return Pattern.compile(builder.toString());
		    }
		  
		  
		  
		private void initActionBar() {
		    int unitDipHight= mContext.getResources().getDimensionPixelOffset(R.dimen.face_layout_hight);
		    // Row height for face cells: a quarter of the panel height minus 14 pixels.
		    int itemHight =   unitDipHight /4-14;
		    
		    int PageCount;
		    ViewPager mPage = (ViewPager)findViewById(R.id.view_page);  
	         List<View> views = new ArrayList<View>();  
			    LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 200); 
			    int faceCount=  faceString.length ;
			     List<FaceBean> tList = new ArrayList<FaceBean>();
			      for(int i=0;i<faceCount;i++){
			    	 FaceBean bean = new FaceBean();
			    	 // getIdentifier returns 0 when no drawable has that name, and the click
			    	 // listener skips such faces.
			    	 bean.FaceId =mContext.getResources().getIdentifier(faceDrawableNameString[i], "drawable", "waco.citylife.android");
			    	 bean.FaceString =faceString[i];
			         tList.add(bean);
			         mFaceIDMap.put(bean.FaceString, bean.FaceId);
			      }
			      // tList.size()/27 is integer division, so ceil has no effect here and the next
			      // check adds the page for any remainder. For example, 60 faces give 60/27 = 2,
			      // and 60/27.0 − 2 > 0 makes 3 pages.
			      PageCount =(int)  Math.ceil(tList.size()/27);
				   if(tList.size()/27.0 - PageCount >0){
					   PageCount++;
					   LogUtil.v(TAG, "over it");
				   }
				 for(int i=0;i<PageCount;i++){
				 UnScrollGridView appPage = new UnScrollGridView(mContext);  	  
				 // Each adapter gets the full list plus its page index i, so the adapter picks
				 // which 27 faces this page shows.
				 FaceGridAdapter mAdapter= new FaceGridAdapter(mContext,tList,i,itemHight); 
				 appPage.setLayoutParams(mParams);
				 appPage.setAdapter(mAdapter);
				 appPage.setNumColumns(7);
				 appPage.setVerticalSpacing(12);
				 appPage.setHorizontalSpacing(25);
				 appPage.setOnItemClickListener(gridViewListener(mAdapter));
				 views.add(appPage);
			 }
			 FaceViewPagerAdapter pageAdapter =new FaceViewPagerAdapter(views);    
			 mPage.setAdapter(pageAdapter);
	}  
		
		/**
		 * 将全角字符转化为半角字符
		 * @param input
		 * @return
		 */
		 public static String ToDBC(String input) {
				char[] c = input.toCharArray();  
				for (int i = 0; i < c.length; i++) {  
				    if (c[i] == 12288) {//全角空格为12288，半角空格为32  
				      c[i] = (char) 32;   
				    }else if (c[i] > 65280 && c[i] < 65375){//其他字符半角(33-126)与全角(65281-65374)的对应关系是：均相差65248
				      c[i] = (char) (c[i] - 65248);    
				    }
			   }
				  return new String(c);
		 }
		
		
			private AdapterView.OnItemClickListener gridViewListener(final FaceGridAdapter adapter){
				  return  new AdapterView.OnItemClickListener() {
				    @Override
				    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				    	  // Position 27, the cell after a page's 27 faces, acts as delete; every
				    	  // other cell inserts its face.
				    	  if(position != 27){
				    		  if( ((FaceBean)adapter.getItem(position)).FaceId!=0){
			            	   	  Drawable drawable = mContext.getResources().getDrawable(((FaceBean)adapter.getItem(position)).FaceId);
						          // The span is built at 24 px here, but spanText re-sets the
						          // whole text through addSmileySpans, which re-creates spans at
						          // face_item_hight.
						          drawable.setBounds(0, 0, 24, 24);
						          ImageSpan span = new ImageSpan(drawable,((FaceBean)adapter.getItem(position)).FaceString);
				                  spanText(String.valueOf(((FaceBean)adapter.getItem(position)).FaceString), span,mWeiboContext.getSelectionStart() );

			            	  }
				    	  }else{
				    		  removeMSpan(ToDBC(mWeiboContext.getText().toString()), mWeiboContext.getSelectionStart());
				    	  }
					   }
				  };
			}
		 
		 	/**spannable拼接字符串
		 	 * @param selPosition */
		    private void spanText(String spanStr, ImageSpan span, int selPosition) {
		           int  len=ToDBC(mWeiboContext.getText().toString()).length();
		    	   // Splits at the cursor and inserts the face string as plain text. The head
		    	   // comes from the ToDBC copy and the tail from the raw text, which is consistent
		    	   // because ToDBC keeps lengths.
		    	   String tempStr =ToDBC(mWeiboContext.getText().toString()).substring(0, selPosition); 
		    	   String endStr=mWeiboContext.getText().toString().substring(selPosition, len);
		    	   mWeiboContext.setText(addSmileySpans(tempStr+spanStr+endStr)); //要加SPAN不能直接setText
		           // Puts the cursor after the inserted token. For example, text "ab" with the
		           // cursor at 1 and a 3-char token gives a 5-char text with the cursor at 4.
		           mWeiboContext.setSelection(spanStr.length()+selPosition);
		    	
		    }
		    
		    public Spannable addSmileySpans(CharSequence text) {
		    	//表情大小和输入框高度统一
		    	int faceHight=  getResources().getDimensionPixelOffset(R.dimen.face_item_hight);
		        SpannableStringBuilder spBuilder = new SpannableStringBuilder(text);
		        Matcher matcher = mPattern.matcher(text);
		        // Rescans the whole text, so every face string present, typed or inserted, is
		        // shown as an image.
		        while (matcher.find()) {
		            LogUtil.v(TAG, "matcher.group():" + matcher.group());
		            // Unboxing throws if a matched string has no map entry; each face string is
		            // mapped in initActionBar.
		            int id =mFaceIDMap.get(matcher.group());
			    	Drawable drawable = mContext.getResources().getDrawable(id );
			    	drawable.setBounds(0, 0, faceHight, faceHight);
			    	ImageSpan span = new ImageSpan(drawable,matcher.group());
		            spBuilder.setSpan(span,matcher.start(), matcher.end(),
		                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		        }
		        return spBuilder;
		    }

		    /**移除spannable字符串,selectPos为光标位置*/
		    public Spannable removeMSpan(CharSequence text,int selectPos) {
		     	   // Edits the EditText's own buffer in place, which relies on getText returning a
		     	   // SpannableStringBuilder.
		     	   SpannableStringBuilder spBuilder=(SpannableStringBuilder) mWeiboContext.getText();
		    	   Matcher matcher = mPattern.matcher(text);
		    	   int newPos=0;
		    	   boolean find=false;
		    	   // At cursor 0 nothing is deleted, and the cursor is set to 0.
		    	   if(selectPos !=0 ){
				        while (matcher.find()) {
				            LogUtil.v(TAG, "matcher.group():" + matcher.group());
				            // If a face token ends exactly at the cursor, the whole token is
				            // removed in one press. For example, a 3-char token ending at 5 is
				            // deleted and the cursor moves to 2.
				            if(matcher.end( )==selectPos){ 
				            	spBuilder.replace(matcher.start(), matcher.end(),"");
				            	find = true;
				            	newPos = selectPos - matcher.group().length();
				            	break;
				            }
		        	    }
				        // Otherwise only the single character before the cursor is removed.
				        if(!find){
				        	if(selectPos >=1)
				        	   spBuilder.delete(selectPos-1,selectPos);
				               newPos = selectPos-1;
				         }
		    	   }
		    	     mWeiboContext.setText(spBuilder);
		    	     mWeiboContext.setSelection(newPos);
		        return spBuilder;
		    }
		    
			public void save2Djraft(){
				// Saving keeps only the text and a has-draft flag; the picture and shop are not
				// stored. Declining clears the flag.
				if(needSave2Drafs){
				new AlertDialog.Builder(mContext) .setTitle("提示")
				.setMessage("是否保存到草稿")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
		    		    SharePrefs.set(mContext, "key_has_draft", true);
		    		    SharePrefs.set(mContext, "key_drafts", mWeiboContext.getText().toString());
		    		    dialog.dismiss();
		    		    finish();
		    		}
		    	}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
		    		
		    		public void onClick(DialogInterface dialog, int which) {
		    		    SharePrefs.set(mContext, "key_has_draft", false);
		    		    dialog.dismiss();
	                    finish();
		    			
		    		}
		    	}).show();
				}
			}
		    
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				LogUtil.v(TAG, "onkeydown  back "+keyCode);
			       boolean b=true;
			    	   // Back with non-empty text opens the discard dialog and returns true, so
			    	   // the key is consumed and the screen stays open.
			    	   if ( keyCode ==  KeyEvent.KEYCODE_BACK) {
			    	       if ( !StringUtil.isEmpty(mWeiboContext.getText().toString())){
			                  showCacelAlertDlg();
			    	       }else{
								b = super.onKeyDown(keyCode, event);
			    	       }
			    	       }else{
								b = super.onKeyDown(keyCode, event);
			    	       }
			    	   return b;
			    	}
			
	    private void showCacelAlertDlg(){
	    	  MMAlert.showAlertInfo(mContext, "信息", "是否放弃发布动态？",
	    			  "放弃", new DialogInterface.OnClickListener() {
	    		          @Override
	    			      public void onClick(DialogInterface dialog, int which) {
	    			    	  dialog.dismiss();
	    			    	   finish();
	    			       }
	    		  },"继续编辑", new DialogInterface.OnClickListener() {
	    		          @Override
	    			      public void onClick(DialogInterface dialog, int which) {
	    			    	  dialog.dismiss();
	    			       }
	    		  });
	    }
	    
	    @Override
	    public void onActivityResult(final int requestCode, final int resultCode,final Intent data) {
	    	// Results without data, such as cancelled pickers, leave the current picture and shop
	    	// unchanged.
	    	if(data != null){
	    		try{
	    			Bundle extras = data.getExtras();
	    			// Code 2 matches CODE_SEARCH_SHOP: the chosen shop replaces shopId and
	    			// shopName, but isInitShopId and the distance check are not updated.
	    			if(requestCode == 2)   { //重新选择的商户
	    			    shopName =(String) extras.get("ShopName");
	    			    shopId = (String)extras.get("ShopID");
	    			    mShopName.setText(""+shopName);
	    			}else if( requestCode == 3021 ){	//从相册重新选择了图片
	    		        // Resolves the gallery URI to a file path through the media DATA column,
	    		        // so mBitmapPath also follows the new picture for the Weibo upload.
	    		        Uri originalUri = data.getData();
	    	            final String[] proj = {MediaStore.Images.Media.DATA};
	    	            final ContentResolver resolver = getContentResolver();
	    	            Cursor cursor = managedQuery(originalUri, proj, null, null, null);
	    	            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	    	            cursor.moveToFirst();
	                
	    	             mBitmapPath = cursor.getString(column_index);
	    	            BitmapFactory.Options options = new BitmapFactory.Options();
	    	            // Decodes at a quarter of the width and height, so a 4000×3000 photo loads
	    	            // as 1000×750.
	    	            options.inSampleSize = 4;
	    	            mbitmap = BitmapFactory.decodeFile(mBitmapPath, options);
	    			    mWeiboImage.setImageBitmap(mbitmap);
	    			    LogUtil.v(TAG,"PATH: "+mBitmapPath);
	    		}else{
	    			// Any other request code is treated as a camera result, using the "data" extra
	    			// bitmap. mBitmapPath is not changed, so Weibo gets the older file.
	    			mbitmap = (Bitmap)data.getExtras().get("data");
				    mWeiboImage.setImageBitmap(mbitmap);
	    			 }
	    		}catch(Exception e){
	    			e.printStackTrace();
	    		}
	    	  }
	    }
		
}
