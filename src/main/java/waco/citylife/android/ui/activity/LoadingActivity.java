/*
 * Splash screen that starts up the app: it records the display size, shows a cached start advert
 * if it is still valid, and starts config download, database copy and location lookup in parallel.
 * Only the database copy drives navigation. CopyDataBaseTask posts COPYDATABASE_TASK_DONE, the
 * handler runs setCityInfoExeTask, and that starts SearchShopTask. SearchShopTask posts
 * ASYNCTASK_DONE, which opens either the usage guide or, after a two-second delay, the main
 * activity. The static config beans, mLocation and the preference "key_is_in_loadingactivity" are
 * shared with the rest of the app, and that preference is set on create and cleared in onPause.
 */
package waco.citylife.android.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.brabetix.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;

import waco.citylife.android.R;
import waco.citylife.android.bean.GetSysConfigBean;
import waco.citylife.android.bean.ShopStartPicBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.fetch.GetShopStartPicFetch;
import waco.citylife.android.table.CopyDatabase;
import waco.citylife.android.util.LocationUtil;
import waco.citylife.android.util.LogoutUtil;
import waco.citylife.android.util.SharePrefs;
import waco.citylife.android.util.StringUtil;
import waco.citylife.android.util.TimeUtil;

public class LoadingActivity extends BaseActivity{
	
	protected static final String GetCityName = "GetCityName";
	protected static final int GET_CITYNAME = 4;
	protected static final int ASYNCTASK_DONE = 6;
	protected static final int START_ASYNCTASK = 5;
	protected static final int START_ANIMATION = 7;
	protected static final int START_GETSTARTPIC_TASK = 8;
	private  int diswidth=0;
	private  int disheight=0;
	private  String startpic="";
	private ShopStartPicBean startbean=new ShopStartPicBean();
	/**
	 * Posted by CopyDataBaseTask whether the copy worked or not, so startup always goes on to the
	 * city and shop step.
	 */
	private static final int COPYDATABASE_TASK_DONE = 10001;
	ImageView myImage;
	ProgressBar myBar;
	
	boolean isFinishCopy 	  		= false;
	boolean isFinishLoadPic   		= false;
	SearchShopTask mtask	 		= null;
	boolean GPSDone = false;
	boolean isAnimation 			= false;
	boolean hasAnimation 			= false;
	long    pos						= 0;
	/**
	 * Set by the handler once the shop sync message arrives. On first launch it stops a second
	 * sync from being started.
	 */
	boolean IS_ASYNCTASK_DONE 		= false;
	int lastestCity;
	
	
	/**
	 * These three are filled from entries 0, 1 and 2 of the parsed config list in GetSysInfoTask.
	 * Until then, distancebean and photomaxbean are null, while irregularitiesbean is an empty
	 * instance.
	 */
	public static GetSysConfigBean distancebean;//定义存储系统常量的的bean
	public static GetSysConfigBean irregularitiesbean=new GetSysConfigBean();
	public static GetSysConfigBean photomaxbean;
	
	/**
	 * Static so other screens can read the last fix. It is also passed back into LocationUtil as
	 * the previous location.
	 */
	public static Location mLocation;
	LocationManager locationManager;
	
	public static Boolean isInHotCity = false;
	
	@Override
    protected void  OnCreateAfter(){

		// The size is stored for later grid layouts and is also sent with the start picture
		// request in Getguidimagetask.
		Display dis = getWindowManager().getDefaultDisplay();
		diswidth=dis.getWidth();
		disheight=dis.getHeight();
		// 各页按屏幕宽度排列网格(关注的商户、相册、礼物)
		SharePrefs.set(mContext, SharePrefs.KEY_DISPALY_WIDTH, diswidth);
		SharePrefs.set(mContext, SharePrefs.KEY_DISPALY_HIGHT, disheight);
		
		//设置无标题及个性化全屏
				requestWindowFeature(Window.FEATURE_NO_TITLE); 
				// requestWindowFeature must come before setContentView, or Android throws an
				// exception.
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
				
		setContentView(R.layout.main);
		
		myImage = (ImageView)findViewById(R.id.home_logo_bg);
		myBar 	= (ProgressBar)findViewById(R.id.progressBar1);
		myBar.setVisibility(View.INVISIBLE);
		// Set to true here and cleared in onPause. On first launch, setCityInfoExeTask reads it to
		// decide whether the shop sync still runs.
		SharePrefs.set(mContext, "key_is_in_loadingactivity", true);
		lastestCity = SharePrefs.get(this, "key_lastest_choose_city", 350200);
		
		showCityADinfo();//显示启动广告页判断
		
		//开始异步加载系统常量
		GetSysInfoTask sysinfotask=new GetSysInfoTask();
		sysinfotask.execute("");
		CopyDataBaseTask ft = new CopyDataBaseTask();
		ft.execute("");
		//获取地理位置
		try {
			// Location failure is caught so it cannot stop the database copy and navigation chain.
			getAndroidGps();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		
    }
	
	//根据保存的启动页信息判断显示哪张广告页
	private void showCityADinfo(){
		
		//是否存在启动页面显示条目
		String CityAdbean="";
		// With no saved advert info, a fetch is started and nothing is shown this time. Saved info
		// past eDate is also fetched again and not shown. Otherwise the cached file is shown only
		// when imgurl is non-empty and sDate <= now < eDate. For example, with sDate 100 and eDate
		// 200, a time of 150 shows it, while 50 shows nothing and starts no fetch.
		if(StringUtil.isEmpty(SharePrefs.get(mContext, "ket_start_pic_info", ""))){
			LogUtil.v("是否存在活动页面的信息","不存在");
			Getguidimagetask gettask=new Getguidimagetask();
			gettask.execute("");
			return;
		}else{
			CityAdbean=SharePrefs.get(mContext, "ket_start_pic_info", null);
			startbean=ShopStartPicBean.getfromSting(CityAdbean);
		    if(TimeUtil.getCurrentTime() > startbean.eDate)
		    {
		    	//重新更新
		    	Getguidimagetask gettask=new Getguidimagetask();
					gettask.execute("");
		    }else{
		       startpic=startbean.imgurl;
		       if(!StringUtil.isEmpty(startpic))
		       {
		    	   //判断是否在有效期内
					    long uBeginTime = startbean.sDate;
				        long ulEndTime = startbean.eDate;
				        long time = TimeUtil.getCurrentTime();

				        if(time >= uBeginTime && time < ulEndTime)
				        {
				        	setStartImage();
				        }
		       }
		    }
		 
		}
	}
	
	/**
	 * Decodes the file at SystemConst.START_IMAGE_PATH at full size (sample size 1), not imgurl.
	 * If the file is missing, decodeFile returns null and the logo view is cleared.
	 */
	private void setStartImage()
	{
		try 
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			Bitmap bitmap = BitmapFactory.decodeFile(SystemConst.START_IMAGE_PATH, options);
	
			myImage.setImageBitmap(bitmap);
	    } 
		catch (Exception e) 
		{
	        e.printStackTrace();
		}
	}
	
	/**
	 * On first launch ("IsFirst" is 0) the default city and zone are set, and the shop sync runs
	 * only if it has not finished and the user is still on this screen. Without the sync,
	 * ASYNCTASK_DONE is never sent and this screen does not move on. On later launches the last
	 * chosen city is restored and the sync always runs.
	 */
	private void setCityInfoExeTask(){
		
		if(SharePrefs.get(mContext, "IsFirst", 0)==0)
		{
			//当第一次不去选城市，则默认为厦门
			SystemConst.setCurrentCityName(mContext, "厦门市");
			SystemConst.CURRENT_ZONE_ID = 350200;
			
			boolean isInLoadActivity = SharePrefs.get(mContext, "key_is_in_loadingactivity", false);
			// 如果还未完成且仍在加载页
			if(!IS_ASYNCTASK_DONE && isInLoadActivity){
				// 先同步本地商户表, 完成后再发ASYNCTASK_DONE
				(mtask = new SearchShopTask()).execute("");
			}
		}
		else
		{
			SystemConst.CURRENT_ZONE_ID = lastestCity;
			String cityName = SharePrefs.get(this, "key_lastest_choose_city_name", "厦门市");
			SystemConst.setCurrentCityName(mContext, cityName);
			(mtask = new SearchShopTask()).execute("");
		}			
		
	}
	
	/**
	 * Runs on the main thread, so both tasks' results are handled in the order their messages
	 * arrive.
	 */
	Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg) 
		{
			LogUtil.v(TAG," 获取的消息值"+msg.what);
			switch (msg.what) {
			case COPYDATABASE_TASK_DONE:
				setCityInfoExeTask();
				break;
			case ASYNCTASK_DONE:
				IS_ASYNCTASK_DONE = true;
				
				// When the version check returns true, the usage guide opens and replaces this
				// screen at once, with no splash delay.
				if (LogoutUtil.IsUpVersion("check_cityLife_version"))
				{
					startActivity(new Intent(mContext, UseGuideActivity.class));
					finish();
				}
				else 
				{
					myBar.setVisibility(View.GONE);
					
					AnimationUtils.loadAnimation(mContext, R.anim.loading_fade_out_ad);
					reload();	
				}				
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onStop() {
		super.onStop();
		try{
		locationManager.removeUpdates(locationListener);
		}catch(Exception e){e.printStackTrace();}
	}
	
	@Override
    protected void onDestroy() 
    {
		System.gc();
		super.onDestroy();
    }
	
	@Override
	public void onPause() {
		super.onPause();
		SharePrefs.set(mContext, "key_is_in_loadingactivity", false);
		
	}

	
	/**
	 * 异步拷贝数据库
	 *
	 */
	class CopyDataBaseTask extends AsyncTask<String, Integer, Integer>{
		
		/**
		 * Built at construction with the application context, so it does not hold this activity.
		 */
		CopyDatabase cdb = new CopyDatabase(SystemConst.appContext);
		
		@Override
		protected Integer doInBackground(String... params) {
			try {
				cdb.copyDatabase();
			}
			catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer res) {

			// A failed copy is only logged. The handler message below is still sent.
			if(res.intValue() ==0)
			{
				cdb = null;
			}
			else
			{
				LogUtil.v(TAG,"数据库复制错误");
			}
			
			handler.sendEmptyMessage(COPYDATABASE_TASK_DONE);
		}
		
	}
	
	/**
	 * A failure in getLastestShops returns -1 and shows a no-network toast. A failure in
	 * getDeletedShops is ignored and still counts as success. In both cases ASYNCTASK_DONE is
	 * sent, so navigation goes on offline.
	 */
	class SearchShopTask extends AsyncTask<String, Integer, Integer>{ 			

		@Override
		protected Integer doInBackground(String... params) 
		{	
			//检测更新
			UpdateShopsBns fetcher;
			try{
				fetcher = new UpdateShopsBns();
				fetcher.getLastestShops();
			}
			catch (Exception e) 
			{
				e.printStackTrace();
				return -1;
			}
			
			try{
				fetcher.getDeletedShops();
			}
			catch (Exception e) { }
			
			return 0;
		}

		@Override
		protected void onPostExecute(Integer res) 
		{
			if(res.intValue()!=0)
			{
				Toast.makeText(mContext, "当前没有网络", Toast.LENGTH_SHORT).show();
			}
			Message msg2Handler = new Message();
			msg2Handler.what = ASYNCTASK_DONE;
			handler.sendMessage(msg2Handler);
		}

	}
	/**
	 * 异步加载系统常量的信息
	 *
	 */
	class GetSysInfoTask extends AsyncTask<String, Integer, File>
	{
		@Override
		protected File doInBackground(String... arg0) 
		{
			LogUtil.v(TAG , "异步加载系统常量信息");
			
			String path = "http://config.example/api/config/GetSysConfig.txt";
			String sysconfig_file_path = "/CityLife/sysconfig";
			String filepath = Environment.getExternalStorageDirectory().getPath()+sysconfig_file_path;
			String crefilename=filepath+"/sysconfig"+".txt";
			
			try 
			{
				URL url = new URL(path);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("GET");
				connection.setConnectTimeout(5*1000);
				if(connection.getResponseCode()==200)
				{
					InputStream is=connection.getInputStream();
					File filedir = new File(filepath);
					if(!filedir.isFile()&&!filedir.exists())
					{
						filedir.mkdirs();
					}
					
					File file = new File(crefilename);
					if(!file.exists()){
						try {  
							file.createNewFile();
			            } 
						catch(Exception e){}
					}
					
					FileOutputStream fos = new FileOutputStream(file);
					
					byte[] buffer = new byte[1024];
					int len=0;
					while ((len=is.read(buffer))!=-1) {
						fos.write(buffer, 0, len);
					}
					fos.flush();
					fos.close();
					is.close();
					
					return file;
				}
			
			  }catch (Exception e){ }
		
			return null;
		}
		/**
		 * A null file makes new FileInputStream throw, and the catch leaves the static beans
		 * unchanged. The beans are assigned in order, so a list of two entries sets distancebean
		 * and irregularitiesbean and then fails on index 2, leaving photomaxbean as it was.
		 */
		@Override
		protected void onPostExecute(File result)
		{
			super.onPostExecute(result);
			//解析出要的信息
			try {
				 FileInputStream openfile = new FileInputStream(result);
				 // available() is taken as the full file length, and a single read fills the
				 // buffer.
				 int length=openfile.available();
				 byte [] buffer=new byte[length];
				 openfile.read(buffer);
				 String res = EncodingUtils.getString(buffer, "UTF-8");
				 openfile.close();
				 List<GetSysConfigBean> lists =new ArrayList<GetSysConfigBean>();
				 lists.clear();
				 lists=GetSysConfigBean.getbean(res);
				//分别赋值
				distancebean=lists.get(0);
		        irregularitiesbean=lists.get(1);
		        photomaxbean=lists.get(2);
		        LogUtil.v(TAG, " 获取到的配置bean" + distancebean.ConfigValue+"   "+irregularitiesbean.ConfigValue+"   "+photomaxbean.ConfigValue);
				
			} catch (Exception e) {
			}
		 }
	}
	//获取开始图像的image
	class Getguidimagetask extends AsyncTask<String, Integer, Integer>{
		
		@Override
		protected Integer doInBackground(String... arg0) {
			// Sends whatever CURRENT_ZONE_ID holds at that moment with the display size. This
			// activity sets the zone only after the database copy, so the request can go out
			// before that. Exceptions are swallowed, and the result is always 0.
			GetShopStartPicFetch startfetch=new GetShopStartPicFetch();
			try {
				startfetch.requestaync(mContext, SystemConst.CURRENT_ZONE_ID, diswidth, disheight);
				}catch (Exception e) {
			
			}
			return 0;

		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
		}
	}
	
	
	//================================================================================
	// Location Code
	//================================================================================	
	public void getAndroidGps()
	{
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		
		mLocation = LocationUtil.ChooseGPSTyeToLocation(mContext,locationManager,locationListener,"",mLocation,0);
		if(mLocation !=null)
		{//获得当前位置			
			SetGlocationWork(mLocation);
		}
	}
	
	/**
	 * Updates the static location, saves latitude and longitude to preferences, then removes the
	 * listener, so the first fix received is the one kept.
	 */
	private void SetGlocationWork(Location location)
	{
		mLocation = location;
		//获得当前位置纬度，经度,海拔
		String latitude = Double.toString(location.getLatitude()); 
		String longitude = Double.toString(location.getLongitude()); 
		String altitude = Double.toString(location.getAltitude());
		LogUtil.e(TAG,"latitude:"+latitude+" longitude:"+longitude+" altitude:"+altitude+" ");
		LocationUtil.setSharePrefsLocation(mContext, location.getLatitude(), location.getLongitude(),1);
		
		try
		{
			locationManager.removeUpdates(locationListener);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private final LocationListener locationListener = new LocationListener() 
    {  
		@Override
		public void onLocationChanged(Location location)
		{
			LogUtil.v(TAG,"loadingActivity onLocationChanged");

			if (location != null) 
			{
				SetGlocationWork(location);
			}
		}

		@Override
		public void onProviderDisabled(String provider) {}

		@Override
		public void onProviderEnabled(String provider) {}  

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}	
    };
    
    /**
     * A background thread waits two seconds so the splash stays on screen. It then opens the main
     * activity and finishes this one, even if the sleep is interrupted.
     */
    private void reload() {
    	
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(2 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// 进入主界面
				startActivity(new Intent(mContext, CityLifeActivity.class));
				finish();
			}
		}).start();
    	
	}
}
