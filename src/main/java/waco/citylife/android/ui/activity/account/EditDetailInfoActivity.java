/*
 * Lets the signed-in user edit their profile (nickname, signature, age and constellation, city,
 * hobbies, occupation, salary, marital status and avatar) and sends the changes to the server.
 * onCreate parses the profile passed in the launching Intent, and every picker writes its choice
 * into mPendingInfo while also updating its on-screen label. Hobby picks are kept as 0/1 flags in
 * hobbyList, indexed like the server's default hobby list. Occupation, salary and marital picks
 * are kept as 1-based indexes. saveInfo validates the text fields, turns this state into request
 * parameters and finishes the activity on success, while avatar picks go through onActivityResult
 * and are uploaded separately.
 */
package waco.citylife.android.ui.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brabetix.bitmapfetch.ImageCache;
import com.brabetix.bitmapfetch.ImageFetcher;
import com.brabetix.util.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import waco.citylife.android.R;
import waco.citylife.android.bean.UserDefalutHobbyBean;
import waco.citylife.android.bean.UserDetailBean;
import waco.citylife.android.bean.UserDetailHobbyBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.fetch.EditInfoFetch;
import waco.citylife.android.fetch.GetUserHobbysFetch;
import waco.citylife.android.fetch.UpHeadPicFetch;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.ui.activity.newview.OverView;
import waco.citylife.android.ui.tools.EditContentDailog;
import waco.citylife.android.ui.tools.TakePictureUtil;
import waco.citylife.android.ui.tools.WaitingView;
import waco.citylife.android.util.MMAlert;
import waco.citylife.android.util.SharePrefs;
import waco.citylife.android.util.StringUtil;

public class EditDetailInfoActivity extends BaseActivity implements OverView.RefreshListener{

	/**
	 * Pull-to-refresh container; onRefresh ends each refresh at once, since nothing is reloaded.
	 */
	OverView mRefreshableView;

	EditText mName;
	EditText mSignature;
	TextView mConstellation;
	ImageView mHead;
	Button mSaveBtn;
	TextView mAccount;
	TakePictureUtil mPicFetch;
	TextView mZone;
	TextView mhobby;  //爱好
	TextView moccupational; //职业
	TextView msalary;   //月收入
	TextView mmarital;  //婚姻
	
	
	/**
	 * Profile parsed in onCreate from the "INFO" and "hobby" Intent extras.
	 */
	UserDetailBean mDetailInfo;
	UserDetailBean mPendingInfo;
	protected String mYears;
	/**
	 * Constellation label chosen in the age dialog, used only to rebuild the age/constellation
	 * text.
	 */
	protected String mConstellationConst="";
	String[] constellation = null;
	String[] moodStr = null;
	String[] province = null;
	/**
	 * Fifty labels built in onCreate, "1950年" through "1999年"; index i stands for year 1950+i,
	 * which the age dialog relies on.
	 */
	String[] years =new String[50];
	private GetUserHobbysFetch hobbysFetch = new GetUserHobbysFetch();   //获取默认爱好的请求
	private List<UserDefalutHobbyBean> hobbyslist =new ArrayList<UserDefalutHobbyBean>() ;  //获取默认爱好
	/**
	 * Names from the server's default hobby list; their positions match hobbyList and decide the
	 * hobby ids sent.
	 */
	private String[] mhobbys = null;     //爱好数组
	/**
	 * Passed as the dialog's checked array; it is left null here, so the multi-choice dialog opens
	 * with nothing checked.
	 */
	private boolean[] hobbyischoice = null;  //爱好选项
	
	/**
	 * "/"-joined names built when the hobby dialog is confirmed, reset to "" afterwards.
	 */
	private String mchoicehobby = "";//爱好
	/**
	 * Hobby label text as first shown, put back when the hobby dialog is cancelled.
	 */
	private String defaulthobby; //初始的爱好
	private String[] moccupationals = null;//职业   
	private String[] msalarys = null; // 月收入
	private String[] mmaitals = null; //婚姻
	/**
	 * 1-based index into moccupationals; 0 means nothing was picked in this session, so saveInfo
	 * tries to match the label instead.
	 */
	private int choicepro = 0; //职业选择数值
	private int choicesal = 0; //月收入选择数值
	private int choicemar = 0; //婚姻选择数值
	private Intent datas ;
	/**
	 * UserInfoHobbyId of each hobby the profile started with, sent when hobbyList is empty; null
	 * when the profile has no hobbies.
	 */
	private String[] oldhobbyid =null; //原始的爱好id数组
	
	/**
	 * Starts as the current year's offset from 1950; the age click subtracts the age to reach the
	 * birth year's index in years.
	 */
	private int yearposition =0;
	/**
	 * One 0/1 flag per entry of mhobbys; its size decides in saveInfo whether the new selection or
	 * oldhobbyid is sent.
	 */
	List<Integer> hobbyList = new ArrayList<Integer>();
	/**
	 * Avatar upload request, reused for every picked picture.
	 */
	UpHeadPicFetch up = new UpHeadPicFetch();
	EditContentDailog mEditDialog;
	/**
	 * Request code compared in onActivityResult; a match launches the crop activity.
	 */
	int  activity_result_camara_with_data = 999;
	/**
	 * Birth year sent on save; onCreate sets it to current year minus Age, the age dialog to 1950
	 * plus the picked position.
	 */
	int iYears=0;
	int year;
	/**
	 * Request code used when starting the crop activity.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private static final String IMAGE_CACHE_DIR = "thumbs"; 
	private ImageFetcher mImageFetcher;
	private int mImageThumbSize;
	
	/**
	 * Index of the last picked province; getCityNum queries with it, so city positions resolve
	 * against that province.
	 */
	int pro_id = 0;
	private UserDetailBean mdefaultbean;
	
	/**
	 * Parses the profile, derives the birth year and year-list offset, and sets up the picture
	 * helper and the image fetcher before building years. initView comes last because it reads
	 * mDetailInfo, mImageFetcher and the field values set here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.edit_detail_info);
		initTitle("编辑");
		String data = this.getIntent().getStringExtra("INFO");
		String hobbydata = this.getIntent().getStringExtra("hobby");
	    mdefaultbean = (UserDetailBean) this.getIntent().getSerializableExtra("USERBEAN");
		mDetailInfo = UserDetailBean.get(data, hobbydata);
		Time t=new Time();  
		t.setToNow();  //取得系统时间。  
		int year = t.year;  
		// For example, an age of 30 gives a birth year of the current year minus 30.
		iYears= year -mDetailInfo.Age;
		yearposition = year-1950;
		// Assigns the same object, not a copy, so every edit through mPendingInfo also changes
		// mDetailInfo, and original values are not kept apart.
		mPendingInfo = mDetailInfo;
		mPicFetch = new TakePictureUtil(this, true, null, false);
		mEditDialog =new EditContentDailog(mContext);
		mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);

		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
		// Memory cache limited to a quarter of the app's available memory.
		cacheParams.setMemCacheSizePercent(this, 0.25f);

		
		mImageFetcher = new ImageFetcher(this, mImageThumbSize);
		mImageFetcher.setLoadingImage(R.drawable.head_launcher);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);

		int tempYear =1950;
		for(int i=0; i<years.length; i++){
			// Appends the year, then "年", before incrementing, so entry 0 is "1950年" and entry 1
			// is "1951年".
			years[i] =  tempYear++ +""+"年";
		}

		Button backBtn = (Button) this.findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EditDetailInfoActivity.this.finish();
				
			}
		});
		initView();
	}
	/**
	 * 初始化控件
	 */
	private void initView(){
		mRefreshableView = (OverView) this.findViewById(R.id.refresh_root);
		mRefreshableView.setRefreshListener(this);	
		
		mName = (EditText) findViewById(R.id.name);
		mSignature = (EditText) findViewById(R.id.signature);
		mConstellation = (TextView) findViewById(R.id.constellation);
		mHead = (ImageView) findViewById(R.id.head);
		mSaveBtn = (Button) findViewById(R.id.edit);
		mAccount = (TextView) findViewById(R.id.account);
		mZone = (TextView) findViewById(R.id.zone_province);
		// Account name comes from shared preferences, defaulting to "".
		mAccount.setText(""+SharePrefs.get(mContext, "account", ""));
		mName.setText("" +mDetailInfo.Nickname);
		//编辑个人签名
		mSignature.setText(""+ StringUtil.getFilterString(mDetailInfo.Signature));
		//地区只显示地区
		String friCity= getCityName(mPendingInfo.ZoneID);
		mZone.setText(""+friCity);
		//年龄显示
		mConstellation.setText(mDetailInfo.Age+"岁"+"/"+StringUtil.getConstellation(mContext, mDetailInfo.Constellation));
		constellation = (String[]) getResources().getStringArray(R.array.constellation);
		province = (String[]) getResources().getStringArray(R.array.province);
		moodStr = (String[])getResources().getStringArray(R.array.moods); // 心情数组
		moccupationals = (String[])getResources().getStringArray(R.array.occupationals); // 职业数组	
		msalarys = (String[])getResources().getStringArray(R.array.salarys); // 月收入数组	
		mmaitals = (String[])getResources().getStringArray(R.array.marital); // 婚姻数组
					
		//加载头像图片
		Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		mImageFetcher.setLoadingImage(bitmap);

		// With no avatar URL the view shows the default head drawable.
		if(!StringUtil.isEmpty(mDetailInfo.IconPicUrl))
		{
			mImageFetcher.loadImage(mDetailInfo.IconPicUrl, mHead, 10);		
		}
		else
		{
			mHead.setImageResource(R.drawable.head_launcher_little);
		}

		mImageFetcher.loadImage(mDetailInfo.IconPicUrl, mHead, 5);
		
		mHead.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {			
				mPicFetch.takes();
			}
		});
		
		RelativeLayout itemsBg = (RelativeLayout) findViewById(R.id.gender_rly);
		// Sex 1 gets the male background; any other value gets the female one.
		if(mDetailInfo.Sex ==1){
			itemsBg.setBackgroundDrawable(getResources().getDrawable(R.drawable.male_picbg));
		}else{
			itemsBg.setBackgroundDrawable(getResources().getDrawable(R.drawable.famale_picbg));
		}
		
		
		RelativeLayout mConstellationLy= (RelativeLayout) findViewById(R.id.constellation_ly);
		//点击设置年龄
		mConstellationLy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Subtracting the pending age turns the current-year offset into the birth year's
				// index, passed as the dialog's starting position.
				yearposition =yearposition -mPendingInfo.Age;
			MMAlert.showDoubleAlert(mContext,null, years, null,new MMAlert.OnAlertSelectId() {

				@Override
				public void onClick(int whichButton) {
					// The year comes from the static MMAlert.mPosition while whichButton indexes
					// the constellation list; position p gives birth year 1950+p.
					mYears = years[MMAlert.mPosition];
					iYears = MMAlert.mPosition+1950;
					Time t=new Time();  
					t.setToNow();  //取得系统时间。  
					int year = t.year;  
					mConstellationConst = constellation[whichButton];
					// Constellation is stored 1-based, so the first list entry becomes 1.
					mPendingInfo.Constellation = whichButton + 1;
					mPendingInfo.Age = year - iYears;
					mConstellation.setText(""+(year-iYears)+"岁"+"/"+mConstellationConst);  
					}
				}, 0, 0, yearposition);

			}
		});
		
		RelativeLayout mZoneLy= (RelativeLayout) findViewById(R.id.zone_ly);
		mZoneLy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickProvince();
			}
		});

		mSaveBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				saveInfo();
			}
		});
		RelativeLayout hobbyrl = (RelativeLayout) findViewById(R.id.hobby_rl);
		mhobby = (TextView) findViewById(R.id.hobby);
		RelativeLayout occupationalrl = (RelativeLayout) findViewById(R.id.occupational_rl);
		moccupational = (TextView) findViewById(R.id.occupational);
		RelativeLayout salaryrl = (RelativeLayout) findViewById(R.id.salary_rl);
		msalary = (TextView) findViewById(R.id.salary);
		RelativeLayout maritalrl = (RelativeLayout) findViewById(R.id.marital_rl);
		mmarital = (TextView) findViewById(R.id.marital);
		// Builds the starting label and oldhobbyid together; hobbies A, B, C give "A/B/C" and
		// their three ids.
		StringBuffer bf = new StringBuffer();
		if(mDetailInfo.hobbies.size()>0){
			oldhobbyid = new String [mDetailInfo.hobbies.size()];
		for(int i=0;i<mDetailInfo.hobbies.size();i++){
			String child =mDetailInfo.hobbies.get(i).HobbyName;
			oldhobbyid [i] = String.valueOf(mDetailInfo.hobbies.get(i).UserInfoHobbyId);
			bf.append(String.valueOf(child));
			if(i!=mDetailInfo.hobbies.size()-1){
				bf.append("/");
			}
		}
		}
		mhobby.setText(bf);
		//保存默认的爱好，取消选择时恢复
		defaulthobby=mhobby.getText().toString();
		LogUtil.v(TAG, "初始化的爱好"+defaulthobby);

		// Empty salary, occupation or marital names show as blank labels.
		if(StringUtil.isEmpty(mDetailInfo.SalaryName)){
			msalary.setText("");
		}else {
			msalary.setText(mDetailInfo.SalaryName);
		}
		if(StringUtil.isEmpty(mDetailInfo.ProfessionName)){
			moccupational.setText("");
		}else {
			moccupational.setText(mDetailInfo.ProfessionName);
		}
		if(StringUtil.isEmpty(mDetailInfo.MaritalName)){
			mmarital.setText("");
		}else {
			mmarital.setText(mDetailInfo.MaritalName);
		}
		hobbyrl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getdefaulthobby();
			}
			
		});
		occupationalrl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeprofessional();
			}
			
		});
		
		salaryrl.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						changgsalary();
					}
				});
		
		maritalrl.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								changemarital();
							}
		});
	}
	 
	/**
	 * 从服务器获取到默认爱好
	 */
	protected void getdefaulthobby() {
		mchoicehobby = "";
		hobbysFetch = new GetUserHobbysFetch();
		hobbysFetch.request(new Handler(){
			@Override
			public void handleMessage(Message msg) {	
				// Cleared before the result is checked, so a failed request leaves the list empty.
				hobbyslist.clear();
				if(msg.what == 0){
					hobbyslist =hobbysFetch.getHobbylist();
					LogUtil.v(TAG, "获取的默认爱好列表大小"+hobbyslist.size()+"  "+hobbysFetch.getHobbylist().size());
					if(hobbyslist.size()!=0){
						mhobbys = new String [hobbyslist.size()];
						for(int i=0;i<hobbyslist.size();i++){
							mhobbys[i] = hobbyslist.get(i).HobbyName;
						}
						LogUtil.v("获取的默认爱好名称",""+mhobbys.toString());
				}
					// If the fetch returns no hobbies, mhobbys keeps the names from an earlier
					// fetch, so the dialog may still show.
					if(mhobbys != null && mhobbys.length >0){
						AlertDialog.Builder hobbydialog = new AlertDialog.Builder(mContext);
						// Resets hobbyList to all zeros sized to mhobbys, so each opening starts
						// with nothing selected and earlier picks are dropped.
						cteateHobbyList(mhobbys);
						hobbydialog.setTitle("爱好");
						hobbydialog.setMultiChoiceItems(mhobbys,hobbyischoice, new DialogInterface.OnMultiChoiceClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which, boolean isChecked) {
								if (isChecked) {
									// which indexes hobbyList the same way it indexes mhobbys.
									hobbyList.set(which, 1);
								} else  {
									hobbyList.set(which, 0);
								} 

							}
						});
						hobbydialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int which) {
								// With flags [1,0,1] and names A, B, C this builds "A/C", and the
								// loop below stores hobbies with ids 1 and 3.
								mchoicehobby = "";
								for(int i=0;i<hobbyList.size();i++){
									if(hobbyList.get(i)==1){
										if(StringUtil.isEmpty(mchoicehobby)){
											mchoicehobby=mhobbys[i];
										}else{
											mchoicehobby=mchoicehobby+"/"+mhobbys[i];
										}
									}
								}
								mPendingInfo.hobbies.clear();
								for(int i=0;i<hobbyList.size();i++){
									if(hobbyList.get(i)==1){
										UserDetailHobbyBean picked = new UserDetailHobbyBean();
										// Id is the list position plus one, the same numbering
										// saveInfo sends.
										picked.UserInfoHobbyId = i+1;
										picked.HobbyName = mhobbys[i];
										mPendingInfo.hobbies.add(picked);
									}
								}
								mhobby.setText(mchoicehobby);
								mchoicehobby ="";	
							}
						});
						hobbydialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {   
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The label is restored and hobbyList is emptied, so saveInfo
								// resends the original hobby ids.
								hobbyList.clear();
								mchoicehobby =null;
								mhobby.setText(defaulthobby);
							}

						});
						hobbydialog.create();
						hobbydialog.show();
					}	
				LogUtil.v(TAG, "Detailfetcher  request handle"+(mhobbys == null ? 0 : mhobbys.length));
				}else{
					// Shows the fetch's error description when the request fails.
					Toast.makeText(mContext, ""+ hobbysFetch.getErrorDes(), Toast.LENGTH_SHORT).show();
				}
			}

		});
	}
	/**
	 * 根据爱好数组初始化选择状态列表
	 */
	private void cteateHobbyList(String[] sArray){
		hobbyList.clear();
		int len =sArray.length;
		for(int i=0;i<len;i++){
			hobbyList.add(0);
		}
	}
	/**
	 * 职业
	 */
	private void changeprofessional(){
		ListAdapter adapter = new ArrayAdapter<String>(this,
				android.R.layout.select_dialog_item, moccupationals);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mPendingInfo.ProfessionName =moccupationals[which];
				moccupational.setText(moccupationals[which]);
				choicepro=which+1;
				
				dialog.dismiss();
			}
		});
		builder.create().show();
		
	}
	/**
	 * 月收入
	 */
	private void changgsalary(){
		ListAdapter adapter = new ArrayAdapter<String>(this,
				android.R.layout.select_dialog_item, msalarys);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mPendingInfo.SalaryName=msalarys[which];
				msalary.setText(msalarys[which]);
				choicesal=which+1;
				dialog.dismiss();
			}
		});
		builder.create().show();
		
	}
	/**
	 * 婚姻状况
	 */
	private void changemarital
	(){
		ListAdapter adapter = new ArrayAdapter<String>(this,
				android.R.layout.select_dialog_item, mmaitals);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mPendingInfo.MaritalName=mmaitals[which];
				mmarital.setText(mmaitals[which]);
				choicemar =which+1;
				
				dialog.dismiss();
			}
		});
		builder.create().show();
		
	}

	/**
	 * 保存信息
	 */
	protected void saveInfo() {
		
		String tempNickName = mName.getText().toString();
		if (tempNickName.equals("")) {
			tempNickName = mDetailInfo.Nickname;
		}
		if(SystemConst.CheckSensitive(tempNickName)){
			Toast.makeText(mContext, "命名中包含敏感词语,请修改。", 0).show();
			return;
		}
		// Spaces are removed before the length and character checks, so "a b" is checked as "ab".
		String trimmedNickName = tempNickName.replaceAll(" ","");
		 try {
				// Length is counted in GB2312 bytes, two per Han character and one per ASCII
				// letter, so 2 to 7 Han characters or 4 to 14 letters pass. If the encoding is
				// unsupported, the check is skipped.
				if(trimmedNickName.getBytes("GB2312").length<4|| trimmedNickName.getBytes("GB2312").length>14){
				    Toast.makeText(mContext, "命名长度为4~14字符,请修改。", 0).show();
					 return ;
				}
				} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				}
			//正则表达式：只能由a-z、A-Z、0-9及汉字组成，不能输入纯数字
			String regex = "([a-z]|[A-Z]|[0-9]|[\\u4e00-\\u9fa5])*([a-z]|[A-Z]|[\\u4e00-\\u9fa5])+([a-z]|[A-Z]|[0-9]|[\\u4e00-\\u9fa5])*";
			Pattern pat = Pattern.compile(regex);
			if(!pat.matcher(trimmedNickName).matches()){
				Toast.makeText(mContext, "命名中含有非法字符,请修改。", 0).show();
				return;
			}
				// The nickname is stored only after every check passed.
				mPendingInfo.Nickname = trimmedNickName;
		
		String temp = mSignature.getText().toString();
		if(SystemConst.CheckSensitive(temp)){
			Toast.makeText(mContext, "签名中包含敏感词语,请修改。", 0).show();
			return;
		}
		mPendingInfo.Signature = (temp);
		
		WaitingView.show(mContext);
		final EditInfoFetch mfetch = new EditInfoFetch();
	
		StringBuffer buffer = new StringBuffer();
		String hobbystr = "";   //最终要上传的爱好
		// If hobbyList has entries, flagged positions are sent as 1-based ids, e.g. [0,1,1] gives
		// "2,3" after the leading comma is cut; all zeros send "". An empty list sends oldhobbyid
		// joined with commas, or "" when it is null.
		int hobbgSize = hobbyList.size();
		if(hobbgSize!=0){
			for(int i=0;i<hobbgSize;i++){  //得到选择了的爱好的id（从1开始）
				if(hobbyList.get(i)==1){
					buffer.append(",");
					buffer.append(String.valueOf(1+i));
				}
			}
			if(buffer.toString().length()>0){   //去掉开头的逗号
				hobbystr =buffer.toString().substring(1,buffer.toString().length());
			}
		}else{	
			// buffer is always empty on this branch, so the original ids are used whenever
			// hobbyList is empty.
			if(buffer.length() <= 0){    //获取老的数组
				if(oldhobbyid==null){
					buffer.append("");
				}else{
              	for(int i=0;i<oldhobbyid.length;i++){   //拼接原有爱好的id
              		buffer.append(oldhobbyid[i]);
              		if(i!=oldhobbyid.length-1){
              			buffer.append(",");
              		}
              		
              	}
				}
              	hobbystr = buffer.toString();
			}
		}	
		LogUtil.e("编辑爱好", "默认爱好"+defaulthobby+" 修改的爱好: "+buffer.toString()+"获取到的要修改的爱好"+hobbystr);
		
		// When nothing was picked this session, the index is recovered by matching the label
		// against the array, e.g. a label equal to entry 2 gives 3; an unmatched label stays 0.
		if(choicepro==0){
			for(int i =0;i<moccupationals.length;i++){	
				if(moccupational.getText().equals(moccupationals[i])){
					if(i==moccupationals.length){
						choicepro=0;
					}else{
						choicepro=i+1;
					}
				}
			}
		}
		// Same label matching for salary.
		if(choicesal==0){
			for(int i =0;i<msalarys.length;i++){	
				if(msalary.getText().equals(msalarys[i]) &&i!=msalarys.length){	
					choicesal=i+1;
				}
			}
		}
		// Same label matching for marital status.
		if(choicemar==0){
			for(int i =0;i<mmaitals.length;i++){	
				if(mmarital.getText().equals(mmaitals[i]) &&i!=msalarys.length){	
					choicemar=i+1;	
				}
			}
		}
		
		WaitingView.show(mContext);
		LogUtil.v("EditDetailInfo ","iYears: "+iYears);
		mfetch.addParams(mPendingInfo.Nickname, mPendingInfo.Signature, iYears,
				          mPendingInfo.ZoneID,mPendingInfo.Constellation, mPendingInfo.Mood, 
				          mPendingInfo.Sex, "", "", hobbystr, choicepro, choicesal, choicemar);
		// On what 0 the pending profile is stored in the user session and the activity finishes;
		// on any other code the waiting view is hidden and the error shown.
		mfetch.request(new Handler(){
			@Override
			public void handleMessage(Message msg) {	
				if(msg.what == 0){
					Toast.makeText(mContext, "保存成功", 0).show();
					Intent data = new Intent();
					data.putExtra("Data", mPendingInfo.toString());
					UserSessionManager.SetDetailInfoToUser(mPendingInfo);
					EditDetailInfoActivity.this.setResult(msg.what, data);
					// Setting datas makes finish re-apply result code 500.
					datas = new Intent();
					EditDetailInfoActivity.this.setResult(500, datas);
					WaitingView.hide();
					EditDetailInfoActivity.this.finish();
				}else{
					WaitingView.hide();
					Toast.makeText(mContext, mfetch.getErrorDes(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	
	/**
	 * Starts the system crop activity on TakePictureUtil.photoUri, writing the result back to that
	 * URI instead of returning it in extras. It starts only when photoUri is non-null.
	 */
	private void cropImageUriByTakePhoto() {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(TakePictureUtil.photoUri,"image/*");
		if (TakePictureUtil.photoUri != null) {  
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 720);
			intent.putExtra("outputY", 1280);
			intent.putExtra("scale", true);
			intent.putExtra("output", TakePictureUtil.photoUri);
			intent.putExtra("return-data",false);
			intent.putExtra("outputFormat",Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("noFaceDetection", true); // no face detection
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
			}
	   }
	
	@Override
	public void finish(){
		if(datas != null){
			setResult(500, datas);
		}
		super.finish();
	}
	/**
	 * Returns null when the URI cannot be opened.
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
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		
		try{

			if (requestCode == activity_result_camara_with_data) {
				cropImageUriByTakePhoto();
				}
			if (data == null) {
				LogUtil.v(TAG, "is not data");
			} else {
				Bundle extras = data.getExtras();   //返回数据中直接带有图片
				if (((Bitmap) extras.get("data")) != null) {
					Bitmap b = (Bitmap) extras.get("data");
					up.addParams(b);
					mHead.setImageBitmap(b);	
				} else {   //否则从图片文件读取
					Bitmap bitmaps = decodeUriAsBitmap(TakePictureUtil.photoUri);
					up.addParams(bitmaps);   //上传剪切后的图片
					if(TakePictureUtil.picFile.exists()){
						TakePictureUtil.picFile.delete();
					}
					mHead.setImageBitmap(bitmaps);
				}
				Toast.makeText(mContext,"照片上传中", 0).show();
				WaitingView.show(mContext);
				up.request(new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if (msg.what == 0) {
							WaitingView.hide();
							Toast.makeText(mContext, "上传成功", 0).show();
							LogUtil.v(TAG, "up.picUrl  "+up.picUrl);
						}else{
							WaitingView.hide();
							String errorStr = up.getErrorDes();
							// Falls back to a generic retry message when the server gives no
							// description.
							if (StringUtil.isEmpty(errorStr)) {
								errorStr = "请求失败，请重试。";
							}
							Toast.makeText(mContext,errorStr, Toast.LENGTH_SHORT)
									.show();
						}
				    }
				});
			}
	  }catch (Exception e) {
		e.printStackTrace();
	  }
	}
	
	
	/**
	 * Remembers the province index in pro_id and opens its city list.
	 */
	protected void pickProvince() {
		ListAdapter adapter = new ArrayAdapter<String>(this,
				android.R.layout.select_dialog_item, province);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				pro_id=which;
				pickCity(which);
				dialog.dismiss();
				
			}
		});
		builder.create().show();
		
	}

	
	
	/*
	 *  市
	 */
	
	protected void pickCity(int position) {
		
		ListAdapter adapter = new ArrayAdapter<String>(this,
				android.R.layout.select_dialog_item, getCitSet(position));
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int position) {
				int mcityId =getCityNum(position);
				String cityname = getCityName(mcityId);
				mPendingInfo.ZoneID=mcityId;
				mZone.setText(cityname);
				dialog.dismiss();
			}
		});
		builder.create().show();
		
	}

	
	/**
	 * Reused list, cleared on each getCitSet call; callers get this same object back.
	 */
	private List<String> citset= new ArrayList<String>(); 
	/**
	 * Local city database holding table mycity with columns province_id, city_num and name.
	 */
	private File f=new File("/data/data/waco.citylife.android/databases/mycity.db");
	
	protected List<String> getCitSet(int pro_id) {

		citset.clear();
		SQLiteDatabase db1 = SQLiteDatabase.openOrCreateDatabase(f, null);
		// Sorted by city_num, the same order getCityNum uses to resolve a position.
		Cursor cursor = db1.query("mycity", null, "province_id="+pro_id, null, null, null, "city_num");
		while(cursor.moveToNext() ) {
			String pro= cursor.getString(cursor.getColumnIndexOrThrow("name"));
			 citset.add(pro);
		}
		cursor.close();
		db1.close();
		return citset;
	}
	/**
	 * Returns the name of the last matching row, or "" when none matches.
	 */
	protected String getCityName(int cityId) {
		SQLiteDatabase db1 = SQLiteDatabase.openOrCreateDatabase(f, null);
		Cursor cursor = db1.query("mycity", null, "city_num="+cityId, null, null, null, null);
		String cityName ="";
		while(cursor.moveToNext() ) {
			cityName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
		}
		cursor.close();
		db1.close();
		return cityName;
	}
	
	protected int getCityNum(int position) {
		SQLiteDatabase db1 = SQLiteDatabase.openOrCreateDatabase(f, null);
		Cursor cursor = db1.query("mycity", null, "province_id="+pro_id, null, null, null, "city_num");
		cursor.moveToPosition(position);
		// city_num is read as text, parsed as long and narrowed to int.
		int citynum=	(int) Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow("city_num")));
		cursor.close();
		db1.close();
		return citynum;	
	}
	
    /**
     * Lets the image fetcher run its tasks again once the screen is visible.
     */
    @Override
	public void onResume() {
        super.onResume();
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
	public void onRefresh(OverView view) {
			mRefreshableView.finishRefresh();		
	}
}
