/*
 * Collects a new shop's name, address, phone, price, zone, type, opening hours, map position, a
 * cover photo and gallery photos, and uploads them through AddShopInfoFetch. Click listeners set
 * shared fields before each picker runs: flags decides whether the next photo from TakePictureUtil
 * becomes the cover or joins the gallery list, and startorend decides which time label the time
 * picker fills. Photo and map results come back through onActivityResult, and zone and type come
 * back through single-choice dialogs. sendInfo checks the fields in a fixed order, stops at the
 * first gap with a toast, and only then shows the waiting view and starts the request.
 */
package waco.citylife.android.ui.activity.more;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.brabetix.util.LogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import waco.citylife.android.R;
import waco.citylife.android.fetch.AddShopInfoFetch;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.ui.tools.TakePictureUtil;
import waco.citylife.android.ui.tools.WaitingView;
import waco.citylife.android.util.SharePrefs;
import waco.citylife.android.util.StringUtil;

public class AddShopActivity extends BaseActivity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_shop_page);
		initTitle("添加商户");
		// Created before initViews so the photo rows' listeners find it already set when they call
		// take().
		mPhotoFetcher=new TakePictureUtil(this, true, "获取商家图片", false);
		Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		Calendar.getInstance().get(Calendar.MINUTE);
		initViews();
		initSendButton();
		
	}
	
	private void initSendButton() {
		Button backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button commitBtn = (Button) findViewById(R.id.commit);
		commitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendInfo();
			}
		});
	}

	TakePictureUtil mPhotoFetcher;
	EditText shopNameEtext,shopAddsEtext,shopTelEtext,shopPrice;
	ImageView shopPic,shopGallery;
	TextView zoneText,typeText,statrtime,endtime,mstatrtime,mendtime;
	
	String shopName,address,tel,price;
	Bitmap bitmap;
	/**
	 * Gallery photos in pick order; each gallery result is appended and none is removed here, and
	 * sendInfo requires at least one.
	 */
	List<Bitmap> bitlists=new ArrayList<Bitmap>();
	/**
	 * 0 means no type is chosen, and sendInfo refuses to send while it is 0; pickShopType can also
	 * store 0 when the preference key is absent.
	 */
	int  shopTypeID=0;	
	
	//判断存取开始时间，结束时间，0为开始，1为结束
	int startorend;
	
	//纬度
	double lat;
	//经度
	double lng;	
	//地址标注文本显示
	TextView markMapText;
	/**
	 * Passed as the request code to the map screen; onActivityResult compares the result code
	 * against this same value to choose the location branch.
	 */
	final int RESULT_GET_SHOP_LOCATION = 12355;
	/**
	 * Set to 0 when the cover row starts the photo fetch and 1 for the gallery row;
	 * onActivityResult reads it to route the returned bitmap.
	 */
	int flags;
	private void initViews() {
		shopNameEtext=(EditText) findViewById(R.id.name_text);
		shopAddsEtext=(EditText) findViewById(R.id.address_text);
		shopTelEtext=(EditText) findViewById(R.id.tel_text);
		shopPrice=(EditText) findViewById(R.id.prices_text);
		shopPic=(ImageView) findViewById(R.id.imageView1);
		zoneText=(TextView) findViewById(R.id.zone_text);
		typeText=(TextView) findViewById(R.id.type_text);
		shopGallery=(ImageView) findViewById(R.id.image_instead);
		mstatrtime=(TextView) findViewById(R.id.starttime_tv);
		mendtime=(TextView) findViewById(R.id.endtime_et);

		RelativeLayout picLy=(RelativeLayout) findViewById(R.id.pic_ly);
		picLy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				flags=0;
				mPhotoFetcher.take();
			}
		});
		RelativeLayout galleryrl=(RelativeLayout) findViewById(R.id.pic_gallery_ly);

		galleryrl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				flags=1;
				mPhotoFetcher.take();
			}
		});
	
		RelativeLayout shopzoneLy=(RelativeLayout) findViewById(R.id.shopzone_ly);
		shopzoneLy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pickShopZone();
			}
		});
		RelativeLayout shoptype=(RelativeLayout) findViewById(R.id.shoptype_ly);
		shoptype.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				pickShopType();
			}
		});
		RelativeLayout startrl=(RelativeLayout) findViewById(R.id.starttime_rl);
		statrtime=(TextView) findViewById(R.id.starttime_tv);
		startrl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startorend=0;
				new TimePickerDialog(mContext,timecallback,hour,minute,true).show(); 
			}
		});
		RelativeLayout endrl=(RelativeLayout) findViewById(R.id.endtime_rl);
		endtime=(TextView) findViewById(R.id.endtime_et);
		endrl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startorend=1;
				new TimePickerDialog(mContext, timecallback, hour, minute, true).show(); 
			}
		});
		markMapText=(TextView) findViewById(R.id.mark_map_text);
		//地图
		RelativeLayout shopMapLy=(RelativeLayout) findViewById(R.id.shopmap_ly);

		shopMapLy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, AddShopLocaMarkActivity.class);
				intent.putExtra("Title", "商户地图");
				startActivityForResult(intent, RESULT_GET_SHOP_LOCATION);
			}
		});
	}
	/**
	 * Pads each part to two digits and writes "HH:mm" into the start or end label, as startorend
	 * selects; for example, hour 9 and minute 5 give "09:05", and 21 and 30 give "21:30".
	 */
	TimePickerDialog.OnTimeSetListener timecallback = new TimePickerDialog.OnTimeSetListener(){
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			String addhour,addminute;
			if(hourOfDay<10){
				addhour="0"+hourOfDay;
			}else{
				addhour=String.valueOf(hourOfDay);
			}
			if(minute<10){
				addminute="0"+minute;
			}else{
				addminute=String.valueOf(minute);
			}
			if(startorend==0){
				statrtime.setText(new StringBuilder(String.valueOf(addhour)).append(":").append(addminute).toString());
			}else{
				endtime.setText(new StringBuilder(String.valueOf(addhour)).append(":").append(addminute).toString());
			}
		}
	};
	int hour,minute;

	private static final String LOCATION_KEY = "key_zone_code";
	/**
	 * 用于拆分字符串的符号
	 */
	private static final char SPLIT_CHAR = 'A';
	String zoneID="";
	/**
	 * Splits the stored zone-name string at each SPLIT_CHAR and keeps only the pieces closed by
	 * one, so "xAyA" gives [x, y], "xAy" gives [x], and "xAAy" gives [x, ""]; a null or empty
	 * value gives an empty list.
	 */
	private List<String> getZoneName() {
		List<String> tList = new ArrayList<String>();
		String str = SharePrefs.get(mContext, "key_zone_name", null);
		if (!StringUtil.isEmpty(str)) {
			int start = 0;
			int len = str.length();
			for (int i = 0; i < len; ++i) {
				if (str.charAt(i) == SPLIT_CHAR) {
					String subString = str.substring(start, i);
					tList.add(subString);
					if (i + 1 < len ) {
						start = i + 1;
					}
				}
			}
		}
		return tList;
	}
	/**
	 * Same splitting over the zone-code preference; pickShopZone relies on the codes lining up
	 * index for index with the names.
	 */
	private List<String> getZoneCode() {
		List<String> tList = new ArrayList<String>();
		String str = SharePrefs.get(mContext, LOCATION_KEY, null);
		if (!StringUtil.isEmpty(str)) {
			int start = 0;
			int len = str.length();
			for (int i = 0; i < len; ++i) {
				if (str.charAt(i) == SPLIT_CHAR) {
					String subString = str.substring(start, i);
					tList.add(subString);
					if (i + 1 < len ) {
						start = i + 1;
					}
				}
			}
		}
		return tList;
	}



	/**
	 * A checked index of -1 leaves no row preselected; the tapped position indexes both lists, so
	 * zoneID and the label come from the same entry.
	 */
	protected void pickShopZone() {
		ListAdapter adapter = new  ArrayAdapter<String>(AddShopActivity.this, android.R.layout.select_dialog_singlechoice, getZoneName()) ;

		AlertDialog.Builder builder = new AlertDialog.Builder(
				AddShopActivity.this);
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						zoneID=getZoneCode().get(which);
						zoneText.setText(""+getZoneName().get(which));
						dialog.dismiss();
					}

				});
		builder.create().show();

	}


	final String[] province = { "酒吧", "KTV", "电影院","桑拿/足浴","夜宵" };

	protected void pickShopType() {
		ListAdapter adapter = new  ArrayAdapter<String>(AddShopActivity.this, android.R.layout.select_dialog_singlechoice, province) ;
		AlertDialog.Builder builder = new AlertDialog.Builder(
				AddShopActivity.this);
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The type ID is looked up by 1-based position: tapping KTV (which is 1)
						// reads the preference "type2" and falls back to 0.
						shopTypeID=SharePrefs.get(mContext, "type"+(which+1), 0);
						typeText.setText(province[which]);
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	private void sendInfo() {
		// A cover photo and at least one gallery photo are needed.
		if(bitmap==null||bitlists.size()==0){
			Toast.makeText(mContext, "请上传图片!", Toast.LENGTH_SHORT).show();
			return;
		}
		// Text fields are trimmed first, so a field holding only spaces counts as empty.
		shopName=shopNameEtext.getText().toString().trim();
		address=shopAddsEtext.getText().toString().trim();
		tel=shopTelEtext.getText().toString().trim();
		price=shopPrice.getText().toString().trim();
		if(StringUtil.isEmpty(shopName) || StringUtil.isEmpty(address) || StringUtil.isEmpty(tel) || StringUtil.isEmpty(price)){
			Toast.makeText(mContext, "请完善信息!", Toast.LENGTH_SHORT).show();
			return;
		}
		if(StringUtil.isEmpty(zoneID)){
			Toast.makeText(mContext, "请选择地区!", Toast.LENGTH_SHORT).show();
			return;
		}
		if(shopTypeID==0){
			Toast.makeText(mContext, "请选择分类!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// A coordinate of exactly 0 stands for "not marked", because the fields stay 0 until a map
		// result arrives.
		if(lat==0||lng==0){
			Toast.makeText(mContext, "请标注位置!", Toast.LENGTH_SHORT).show();
			return;
		}
		// The two labels are joined with a dash, for example "09:00-23:30"; they are not checked,
		// so their current text is sent whatever it is.
		String shophours=statrtime.getText()+"-"+endtime.getText();
		LogUtil.v(TAG, "shophours:"+shophours);
		WaitingView.show(mContext);
		final AddShopInfoFetch maddShopFetcher = new AddShopInfoFetch();
		maddShopFetcher.addParams(bitmap,shopName,zoneID,shopTypeID,address,tel,price,shophours,bitlists,lat,lng);
		// The waiting view shown above is hidden on either outcome; msg.what 0 means success and
		// closes the screen, and any other value shows the fetcher's error text.
		maddShopFetcher.request(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				WaitingView.hide();
				if (msg.what == 0) {
					Toast.makeText(mContext, "上传成功。", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(mContext, maddShopFetcher.getErrorDes(), Toast.LENGTH_SHORT)
					.show();
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results without an Intent are ignored, which leaves earlier photos and the earlier
		// position untouched.
		if (data != null) {
			Bundle extras = data.getExtras();
	
			// 获取地理位置
			if (resultCode == RESULT_GET_SHOP_LOCATION) {
				// Missing extras read as 0, which sendInfo treats as unmarked; the label changes
				// only when both values are non-zero.
				lat = data.getDoubleExtra("lat", 0);
				lng = data.getDoubleExtra("lng", 0);
				if (!(lat == 0) && !(lng == 0)) {
					markMapText.setText("标注成功");
				}
			} else if (resultCode != RESULT_CANCELED) {
				// Any other result that is not cancelled is read as a bitmap under the "data"
				// extra; when flags is 0 it replaces the cover, and otherwise it is appended to
				// the gallery and shown as the gallery preview.
				Bitmap photo = (Bitmap) extras.get("data");
				LogUtil.v("addshop", String.valueOf(flags));
				if(photo!=null){
					if(flags==0){
						bitmap = photo;
						shopPic.setImageBitmap(bitmap);
					}else{
						bitlists.add(photo);
						shopGallery.setImageBitmap(photo);
					}
				}
				
			}
		}
	}
}
