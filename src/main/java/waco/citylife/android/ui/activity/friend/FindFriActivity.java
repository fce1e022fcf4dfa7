/*
 * Lets the user build a friend search from a typed ID and dialog-picked filters, then opens
 * FindResultActivity with the filled FindFriBean. Each filter's dialog stores its chosen list
 * index in a field (sexid, ageid, jobid, salid, marryid, choicecityid, hobbytype), and the search
 * click turns those indices into bean fields. Index 0, and -1 for age, means no filter. The area
 * filter is picked in two steps, province then city, with cities read from a local SQLite file.
 * The hobby list is fetched from the server each time its dialog opens. Before leaving, the typed
 * ID is checked against the local friend table.
 */
package waco.citylife.android.ui.activity.friend;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brabetix.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import waco.citylife.android.R;
import waco.citylife.android.bean.FindFriBean;
import waco.citylife.android.bean.UserBean;
import waco.citylife.android.bean.UserDefalutHobbyBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.fetch.GetUserHobbysFetch;
import waco.citylife.android.table.UserTable;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.util.StringUtil;

public class FindFriActivity extends BaseActivity {

	
	/**
	 * Wires every filter row to its picker dialog and seeds the labels and ids with defaults, so a
	 * search works even if the user changes nothing.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.find_fri_page);
        initTitle("查找好友");
        final EditText content = (EditText) findViewById(R.id.content);
        final Button add = (Button) findViewById(R.id.find);
        
		// The dialogs index straight into these resource arrays, and the chosen index becomes the
		// filter value.
		province = getApplication().getResources().getStringArray(
				R.array.findprovince);

		moccupationals = getResources().getStringArray(
				R.array.findoccupationals);
		msalarys = getResources().getStringArray(
				R.array.findsalarys);
		mmaitals = getResources().getStringArray(
				R.array.findmarital);

		setEditTextFocusListener(content);
		
		final RelativeLayout sexrl = (RelativeLayout) findViewById(R.id.sex_ly);
		final RelativeLayout arearl = (RelativeLayout) findViewById(R.id.zone_ly);
		final RelativeLayout constellationrl = (RelativeLayout) findViewById(R.id.constellation_ly);
		final RelativeLayout hobbyrl = (RelativeLayout) findViewById(R.id.hobby_ly);
		final RelativeLayout jobrl = (RelativeLayout) findViewById(R.id.work_ly);
		final RelativeLayout salaryrl = (RelativeLayout) findViewById(R.id.salary_ly);
		final RelativeLayout marryrl = (RelativeLayout) findViewById(R.id.marry_ly);
		
		sextv = (TextView) findViewById(R.id.sex_province);
		// The default sex filter is the opposite of the logged-in user's Sex. sexid is set to the
		// matching index of sexprovince: 2 for "女", 1 for "男".
		if(((UserBean) (UserSessionManager.UserInfo)).Sex == 1)//如果是男，则显示女；反之，亦然
		{
			sextv.setText("女");
			sexid = 2;
		}
		else
		{
			sextv.setText("男");
			sexid = 1;
		}
		
		areatv = (TextView) findViewById(R.id.zone_province);
		areatv.setText(SystemConst.CURRENT_CITY_NAME);
		// The area starts as the current zone, so the search stays local until the user picks
		// province entry 0, which sets choicecityid to 0 and drops the filter.
		choicecityid = SystemConst.CURRENT_ZONE_ID;
		constellationtv = (TextView) findViewById(R.id.constellation_province);
		// ageprovince comes from a field initializer, so it is already filled when onCreate runs.
		// ageid stays -1, so no age range is sent until the user picks one.
		constellationtv.setText(ageprovince[0]);
		hobbytv = (TextView) findViewById(R.id.hobby_province);
		hobbytv.setText("不限");
		jobtv = (TextView) findViewById(R.id.work_province);
		jobtv.setText("不限");
		salarytv = (TextView) findViewById(R.id.salary_province);
		salarytv.setText("不限");
		marrytv = (TextView) findViewById(R.id.marry_province);
		marrytv.setText("不限");
		
		sexrl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 选择性别
				sexpick();
			}
		});
		arearl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 选择地区
				areapickProvince();
			}
		});
		constellationrl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 选择年龄段
				agepick();
			}
		});
		hobbyrl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 选择爱好
				getdefaulthobby();
				
			}
		});
		jobrl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 选择职业
				changeprofessional();
			}
		});
		salaryrl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 选择年薪
				changgsalary();
			}
		});
		marryrl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 选择婚姻
				changemarital();
			}
		});
		add.setOnClickListener(new OnClickListener() {
					
			@Override
			public void onClick(View v) {
				// 跳转至查找结果界面
				try
				{
					Intent intent = new Intent(mContext, FindResultActivity.class);
					FindFriBean bean = new FindFriBean();
					String temp = content.getText().toString();

					// Text longer than 11 characters only shows an alert, and no search starts.
					if(temp.length() > 11)
					{
						//跳出提示框
						showAlert("查无此人。");
					}
					else
					{
						// Only non-empty text of up to 9 characters becomes bean.ID, and 9 digits
						// always fit in an int. Text of 10 or 11 characters reaches the results
						// page only as the "editText" extra. Non-digit text makes Integer.valueOf
						// throw, and the catch below swallows that, so the click does nothing.
						if(!StringUtil.isEmpty(temp) && temp.length() <= 9)
						{
							bean.ID = Integer.valueOf(temp);
						}
						// A zero id is the "不限" entry at index 0, so the bean field is left unset.
						if(sexid != 0)
							bean.Sex = sexid;
						if(choicecityid != 0)
							bean.ZoneID = choicecityid;
						// ageid is an index into ageprovince. Both -1 (never picked) and 0 ("不限")
						// skip the range. For example, picking "19~30岁" (index 2) sends AgeStart
						// 19 and AgeEnd 30.
						if(ageid != -1)
						{
							if(ageid == 1)
							{
								bean.AgeStart = 0;
								bean.AgeEnd = 18;
							}
							else if(ageid == 2)
							{
								bean.AgeStart = 19;
								bean.AgeEnd = 30;
							}
							else if(ageid == 3)
							{
								bean.AgeStart = 31;
								bean.AgeEnd = 40;
							}
							else if(ageid == 4)
							{
								bean.AgeStart = 41;
								bean.AgeEnd = 100;
							}
						}
						// hobbytype holds indices into mhobbys, joined with commas in the order
						// they were checked, so [2, 5] becomes "2,5". A lone "0" means only "不限"
						// was picked and is dropped. "0,3" is still sent.
						int fetcherListSize = hobbytype.size();
						StringBuffer buffer = new StringBuffer();
						if(fetcherListSize > 0)
						{
							for (int i = 0; i < fetcherListSize; i++) {
								int child = hobbytype.get(i);
								buffer.append(String.valueOf(child));
								if (i != fetcherListSize - 1)
									buffer.append(",");
							}
							if(!buffer.toString().equals("0"))
								bean.UserInfoHobby = buffer.toString();
						}
			
						if(jobid != 0)
							bean.Profession = jobid;
						if(salid != 0)
							bean.Salary = salid;
						if(marryid != 0)
							bean.Marital = marryid;
						
						LogUtil.e(TAG, "DataBean: " + bean.toString());
						// bean.ID is checked against the local friend table. A match shows an
						// alert instead of opening the results.
						if(SearchInDataBase(bean.ID))
						{
							showAlert("该用户已经是你的好友了。");
						}
						else
						{
							// The bean travels as its string form, together with the raw search
							// text.
							intent.putExtra("FindFriBean", bean.toString());
							intent.putExtra("editText", temp);
							startActivity(intent);
						}
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		Button backBtn = (Button)findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 返回
				FindFriActivity.this.finish();
			}
		});
    }
	
    /**
     * Keeps the clear button in step with the search box: clicking it empties the box and hides
     * the button.
     */
    private void setEditTextFocusListener(final EditText content) {
    	final Button cleanBtn = (Button) findViewById(R.id.clear_button);
		cleanBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 清除文本
				content.setText("");
				cleanBtn.setVisibility(View.INVISIBLE);
			}
		});
		// 设置焦点改变监听事件
		content.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String eString = content.getText().toString().trim();
				// On a focus change, the button shows only while the box is focused and holds
				// non-blank text.
				if (!hasFocus || StringUtil.isEmpty(eString)) {
					cleanBtn.setVisibility(View.INVISIBLE);
				} else {
					cleanBtn.setVisibility(View.VISIBLE);
				}
			}
		});
		//监听内容改变事件
		content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String eString = content.getText().toString().trim();
				if (!StringUtil.isEmpty(eString)) {
					cleanBtn.setVisibility(View.VISIBLE);
				} else {
					cleanBtn.setVisibility(View.INVISIBLE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
    
  //显示信息
  	private void showAlert(String dialogMsg) {
  		new AlertDialog.Builder(mContext)
  			.setTitle("提示")
  			.setMessage(dialogMsg)
  			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
  				
  				@Override
  				public void onClick(DialogInterface dialog, int which) {
  					dialog.dismiss();
  				}
  			}).show();
  	}
  	/**
  	 * 查询本地数据库用户是否为好友
  	 */
  	private boolean SearchInDataBase(int UserID) {
  		// The int ID is passed as a string to the friend-table lookup.
  		return UserTable.SearchFriendByUID(mContext, String.valueOf(UserID));
  	}
    /**
     * Positions in this array are the values stored in sexid: 0 "不限", 1 "男", 2 "女".
     */
    String [] sexprovince={ "不限", "男","女"};

    int sexid = 0;
	// 性别选择
	protected void sexpick() {
		ListAdapter adapter = new ArrayAdapter<String>(
				mContext,
				android.R.layout.select_dialog_singlechoice,
				sexprovince);
		Builder builder = new AlertDialog.Builder(mContext);
		builder.setSingleChoiceItems(adapter, -1,
	            new DialogInterface.OnClickListener() {

	                public void onClick(DialogInterface dialog, int which) {
	                	// The raw list position becomes the filter value, so this array's order
	                	// must match what the search expects.
	                	sexid = which;
	                	FindFriActivity.this.sextv.setText(sexprovince[which]);
	                	LogUtil.v(TAG, "点击选择性别按钮" + sexid + " " + which + " 性别"
	                			+ sexprovince[which]);
	                    dialog.dismiss();
	                }
	            });
		builder.create().show();
	}
	
	
	String[] ageprovince = { "不限", "0~18岁", "19~30岁", "31~40岁", "41岁以上"};
    private TextView jobtv;
    private TextView salarytv;
    private TextView marrytv;
    private TextView sextv;
    private TextView areatv;
    private TextView constellationtv;
    /**
     * -1 marks "never chosen", which is separate from 0 ("不限"). Both are skipped at search time.
     */
    int ageid = -1;
	// 地区选择
	private String[] province = null;
	//爱好选择
	private GetUserHobbysFetch hobbysFetch;
	private TextView hobbytv;
	private String[] mhobbys = null;
	/**
	 * Left null, so the hobby dialog opens with no item pre-checked.
	 */
	private boolean hobbyischoice[] = null;
	private String mchoicehobby = "";
	
	// 职业选择
	private String[] moccupationals = null;
	// 年薪选择
	private	 String[] msalarys = null;
	// 婚姻选择
	private String[] mmaitals = null;
	private FindFriBean bean = new FindFriBean();

  	// 年龄选择
  	protected void agepick() {
  		ListAdapter adapter = new ArrayAdapter<String>(
  				mContext,
  				android.R.layout.select_dialog_singlechoice,
  				ageprovince);
  		Builder builder = new AlertDialog.Builder(mContext);
  		builder.setSingleChoiceItems(adapter, -1,
  	            new DialogInterface.OnClickListener() {

  	                public void onClick(DialogInterface dialog, int which) {
  	                	ageid = which;
  	                	FindFriActivity.this.constellationtv.setText(ageprovince[which]);
  	                	LogUtil.v(TAG, "点击选择年龄按钮" + ageid + " " + which + " 性别"
  	                			+ ageprovince[which]);
  	                    dialog.dismiss();
  	                }
  	            });
  		builder.create().show();
  	}
	/**
	 * Positions in mhobbys the user has checked, read by the search click. hobbyslist holds the
	 * fetched hobbies.
	 */
	List<Integer> hobbytype = new ArrayList<Integer>();
	List<UserDefalutHobbyBean> hobbyslist = new ArrayList<UserDefalutHobbyBean>();

	protected void getdefaulthobby() {
		// Opening the dialog discards the previous hobby selection and fetches the list again.
		hobbytype.clear();
		hobbysFetch = new GetUserHobbysFetch();
		hobbysFetch.request(new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				if(msg.what ==0){
					hobbyslist = hobbysFetch.getHobbylist();
					LogUtil.v(TAG, "获取的默认爱好列表大小" + hobbyslist.size() + "  " +hobbysFetch.getHobbylist().size());
					if (hobbyslist.size() != 0) {
						// "不限" is placed at index 0, so entry i + 1 is hobbyslist item i. The
						// stored hobbytype values are these shifted positions.
						mhobbys = new String[hobbyslist.size() + 1];
						mhobbys[0] = "不限";
						for(int i = 0; i < hobbyslist.size(); i++)
						{
							mhobbys[i + 1] = hobbyslist.get(i).HobbyName;
						}
						LogUtil.v("获取的默认爱好名称", ""+mhobbys.toString());
						hobbytype.clear();//清空字段
					}
					
					if(mhobbys.length > 0){
						AlertDialog.Builder hobbydialog = new AlertDialog.Builder(mContext);
						hobbydialog.setTitle("爱好");
						hobbydialog.setMultiChoiceItems(mhobbys, hobbyischoice, new DialogInterface.OnMultiChoiceClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which, boolean isChecked) {
								// Unchecking removes by value: Integer.valueOf makes this
								// remove(Object), not remove(index). The label is then rebuilt
								// from what remains. For example, with [1, 3], unchecking 1 leaves
								// [3] and the label mhobbys[3].
								if(!isChecked)
								{
									hobbytype.remove(Integer.valueOf(which));
									mchoicehobby = "";
									for (int t : hobbytype)
										mchoicehobby += (StringUtil.isEmpty(mchoicehobby) ? "" : "/") + mhobbys[t];
									LogUtil.v("选中的爱好类型", ""+hobbytype);
									return;
								}
								// Checking appends the index, and the label gains a "/"-separated
								// name, or starts fresh when it is empty.
								if(which == 0)
								{
									mchoicehobby = mhobbys[which];
									hobbytype.add(which);
								}
								else if(StringUtil.isEmpty(mchoicehobby))
								{
									mchoicehobby = mhobbys[which];
									LogUtil.v("爱好对话框", "选中的爱好：" + mchoicehobby + which);
									hobbytype.add(which);
								}
								else
								{
									mchoicehobby += ("/" + mhobbys[which]);
									LogUtil.v("爱好对话框", "选中的几项爱好：" + mchoicehobby + which);
									hobbytype.add(which);
								}
								LogUtil.v("选中的爱好类型", ""+hobbytype);
							}
						});
						hobbydialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
								LogUtil.v("爱好对话框", "确定选中的爱好：" + mchoicehobby + hobbytype );
								for (int i = 0; i < hobbytype.size(); i++) {
									int child = hobbytype.get(i);
									LogUtil.v("确定要修改的爱好ID", "" + String.valueOf(child));
								}
								// Confirming copies the label to the row and resets it. hobbytype
								// keeps the picks for the search.
								hobbytv.setText(mchoicehobby);
								mchoicehobby = "";
							}
						});
						hobbydialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Cancelling drops the picks from hobbytype, but hobbytv still
								// shows the last confirmed label.
								mchoicehobby = null;
								hobbytype.clear();
							}
						});
						hobbydialog.create();
						hobbydialog.show();
					}
					LogUtil.v(TAG, "Detailfetcher  request handle" + mhobbys.length);
				}
				else{
					// Duration 0 is Toast.LENGTH_SHORT.
					Toast.makeText(mContext, "" + hobbysFetch.getErrorDes(), 0).show();
				}
			}
		});
	}
  	
  	// 选择职业
  	private void changeprofessional() {
  		// The picked position is stored as jobid. The search click sends it only when it is
  		// non-zero. The salary and marital pickers below follow the same pattern.
  		ListAdapter adapter = new ArrayAdapter<String>(this,
  				android.R.layout.select_dialog_item, moccupationals);
  		Builder builder = new AlertDialog.Builder(this);
  		builder.setSingleChoiceItems(adapter, -1,
  				new DialogInterface.OnClickListener() {

  					public void onClick(DialogInterface dialog, int which) {
  						jobtv.setText(moccupationals[which]);
  						jobid = which;
  						LogUtil.v(TAG, "点击选择职业按钮" + jobid + "   " + which + " 性别"
  								+ moccupationals[which]);
  						dialog.dismiss();
  					}
  				});
  		builder.create().show();
  	}
  	
  	// 选择年薪
  	private void changgsalary() {
  		ListAdapter adapter = new ArrayAdapter<String>(this,
  				android.R.layout.select_dialog_item , msalarys);
  		Builder builder = new AlertDialog.Builder(this);
  		builder.setSingleChoiceItems(adapter, -1,
  				new DialogInterface.OnClickListener() {

  					public void onClick(DialogInterface dialog, int which) {
  						salarytv.setText(msalarys[which]);
  						salid = which;
  						LogUtil.v(TAG, "点击选择年薪按钮" + salid + "   " + which + " 性别"
  								+ msalarys[which]);
  						dialog.dismiss();
  					}
  				});
  		builder.create().show();
  	}

  	// 选择婚姻
  	private void changemarital() {
  		ListAdapter adapter = new ArrayAdapter<String>(this,
  				android.R.layout.select_dialog_item , mmaitals);
  		Builder builder = new AlertDialog.Builder(this);
  		builder.setSingleChoiceItems(adapter, -1,
  				new DialogInterface.OnClickListener() {

  					public void onClick(DialogInterface dialog, int which) {
  						marrytv.setText(mmaitals[which]);
  						marryid = which;
  						LogUtil.v(TAG, "点击选择婚姻按钮" + marryid + "   " + which
  								+ " 性别" + mmaitals[which]);
  						dialog.dismiss();
  					}
  				});
  		builder.create().show();
  	}
  	
    int jobid = 0;
    int salid = 0;
    int marryid = 0;
  	int pro_id = 0;
	int choicecityid = 0;
	
	// 地区选择
	protected void areapickProvince() {
		ListAdapter adapter = new ArrayAdapter<String>(this,
				android.R.layout.select_dialog_item, province);
		Builder builder = new AlertDialog.Builder(this);
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// Province entry 0 clears the area filter. Entry k opens the city list for
						// province_id k - 1 and records that id in pro_id for getCityNum.
						if (which > 0) {
							pro_id = which - 1;
							 pickCity(which - 1);
						}  else {
							choicecityid = which;
							areatv.setText(province[which]);
						}
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Lists the cities of one province. The tapped position is turned into a city_num, and that
	 * city_num into a display name, which becomes choicecityid and the row label.
	 */
	protected void pickCity(int position) {
		ListAdapter adapter = new ArrayAdapter<String>(this,
				android.R.layout.select_dialog_item, getCitSet(position));
		Builder builder = new AlertDialog.Builder(this);
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						int mcityId = getCityNum(which);
						String cityname = getCityName(mcityId);
						choicecityid = mcityId;
						areatv.setText(cityname);
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * A single list reused by getCitSet. It is cleared on each call, so the adapter shows whatever
	 * the latest query loaded.
	 */
	private List<String> citset = new ArrayList<String>();
	
	
	private File f = new File("/data/data/waco.citylife.android/databases/mycity.db");

	/**
	 * Reads city names for a province, ordered by city_num. getCityNum relies on the same order so
	 * that positions line up.
	 */
	protected List<String> getCitSet(int pro_id) {
		citset.clear();
		SQLiteDatabase db1 = SQLiteDatabase.openOrCreateDatabase(f, null);
		Cursor cursor = db1.query("mycity", null, "province_id=" + pro_id, null,
				null, null, "city_num");
		while (cursor.moveToNext()) {
			String pro = cursor.getString(cursor.getColumnIndexOrThrow("name"));
			citset.add(pro);
		}
		cursor.close();
		db1.close();
		return citset;
	}
	
	/**
	 * Returns the name of the last row matching city_num, or "" when there is none.
	 */
	protected String getCityName(int cityId) {
		SQLiteDatabase db1 = SQLiteDatabase.openOrCreateDatabase(f, null);
		Cursor cursor = db1.query("mycity", null, "city_num=" + cityId, null,
				null, null, null);
		String cityName= "";
		while (cursor.moveToNext()) {
			cityName = cursor
					.getString(cursor.getColumnIndexOrThrow("name"));
		}
		cursor.close();
		db1.close();
		return cityName;
	}

	/**
	 * Re-runs the getCitSet query using the pro_id field rather than a parameter, and reads the
	 * row at the dialog position. areapickProvince sets pro_id to the same value it passes to
	 * pickCity.
	 */
	protected int getCityNum(int position) {
		SQLiteDatabase db1 = SQLiteDatabase.openOrCreateDatabase(f, null);
		Cursor cursor = db1.query("mycity", null, "province_id=" + pro_id, null,
				null, null, "city_num");
		cursor.moveToPosition(position);
		// city_num is read as text and parsed as a long, then narrowed to int.
		int citynum = (int) Long.parseLong(cursor.getString(cursor
				.getColumnIndexOrThrow("city_num")));
		cursor.close();
		db1.close();
		return citynum;
	}


}
