/*
 * Order form for exchanging the product passed in as "PointsMallProductBean". Clicking mImage
 * switches between self-pickup and delivery, showing one layout and hiding the other. The submit
 * button sends one of two OrderFetch parameter sets, chosen by that mode. When the result message
 * has what 0, it opens OrderPayTestActivity with the product, the returned order and the mode;
 * otherwise it shows the fetch's error text. onCreate must call initview before intidata, because
 * intidata writes to views that initview looks up.
 */
package waco.citylife.android.ui.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import waco.citylife.android.R;
import waco.citylife.android.bean.OrderBean;
import waco.citylife.android.bean.PointsMallProductBean;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.fetch.OrderFetch;
import waco.citylife.android.ui.activity.BaseActivity;

public class PointsMallProductwriteorderActivity extends BaseActivity  {
	/**
	 * True means self-pickup; it starts true, flips on each mImage click, picks the request at
	 * submit and is passed to the next screen.
	 */
	boolean getmyself=true;
	private TextView text_needpoints;
	private TextView text_gitname;
	private TextView phone;
	private ImageView mImage;
	private View mLinearLayout;
	private View mLinearLayoutbot;
	private Button mButton;
	private PointsMallProductBean mbean;
	private ArrayAdapter<String> adapter;
	/**
	 * Shows the chosen spinner option; at submit its text is sent as the delivery time.
	 */
	private TextView view;
	private Spinner spinner;
	private String mTel;
	private TextView emsphone;
	private EditText order_address;
	private EditText order_mail;
	private EditText name;
	private String sessionid;
	/**
	 * One fetcher is reused for every submit; each result handler reads the order or error back
	 * from this same instance.
	 */
	OrderFetch fetch=new OrderFetch();
	private OrderBean orderBean;
	/**
	 * Spinner positions index this array directly, because the adapter is built from it.
	 */
	private  static final String[] timeOptions = { "时间不限", "工作日", "节假日" };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.points_mall_product_write_orderl);
		// Setting the adapter selects position 0 by default, which fills the time label through
		// the listener.
		intispinner();
		initview();
		intidata();

	}

	private void intispinner() {

		view=(TextView) findViewById(R.id.spinnerText);
		spinner=(Spinner) findViewById(R.id.Spinner01);
		adapter = new ArrayAdapter<String>(this,R.layout.spinner_item, timeOptions);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
		spinner.setVisibility(View.VISIBLE);
		
	}

	private void intidata() {
		// Fields are read right away, so the extra must be present.
		mbean=(PointsMallProductBean) this.getIntent().getSerializableExtra("PointsMallProductBean");
		text_needpoints.setText(new StringBuilder(String.valueOf(mbean.NeedPoints)).toString());
		text_gitname.setText(mbean.Name);
		// String.valueOf turns a null phone into the text "null" instead of throwing.
		phone.setText(new StringBuilder(String.valueOf(UserSessionManager.UserInfo.Tel)).toString());
		
	}

	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener{

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			// position is valid for timeOptions because the adapter holds exactly these three
			// entries.
			PointsMallProductwriteorderActivity.this.view.setText(timeOptions[position]);
			
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
		
	}

	public String turnString(EditText editText){		
		 return editText.getText().toString().trim();

	}
	
	/**
	 * 初始化View
	 */
	private void initview() {
		initTitle("填写订单");
		// Phone is copied once at creation; later changes to the session phone are not seen by
		// this screen.
		mTel =new StringBuilder(String.valueOf(UserSessionManager.UserInfo.Tel )).toString();
		sessionid=UserSessionManager.getSessionID();
		text_needpoints=(TextView) findViewById(R.id.order_text1);
		text_gitname=(TextView) findViewById(R.id.textView_b);
		mImage=(ImageView) findViewById(R.id.image_instead);
		mLinearLayout=(View) findViewById(R.id.LinearLayout2);
		mLinearLayoutbot=(View) findViewById(R.id.LinearLayout_bottom);
		mButton=(Button) findViewById(R.id.order_button);
		//手机号
		phone=(TextView) findViewById(R.id.order_Edt);
		//邮编
		order_mail=(EditText) findViewById(R.id.order_mail);
		//地址
		order_address=(EditText) findViewById(R.id.order_address);
		
		emsphone=(TextView) findViewById(R.id.order_phone);
		//收货人姓名	
		name=(EditText) findViewById(R.id.order_phone_bot);
		
		emsphone.setText(mTel);
		
		mButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			// All form fields are read and trimmed up front, but only the delivery branch sends
			// them, and it sends them even when empty.
			String order_mails=turnString(order_mail);
			String  order_addresss=turnString(order_address);
			String names=turnString(name);
			String time=view.getText().toString();
			if (getmyself) {
				// Self-pickup sends only the product id, phone, session id and the constant 1.
				fetch.setParamters(mbean.ID,mTel,sessionid,1);
				fetch.request(new Handler(){   
	                @Override  
	                public void handleMessage(Message msg)  
	                {  
	                	// what 0 means the order was placed; any other value shows the fetch's
	                	// error description.
	                	if (msg.what==0) {
	                		orderBean=fetch.getorderbean();
	                		Intent intent=new Intent(PointsMallProductwriteorderActivity.this,OrderPayTestActivity.class);
	                		intent.putExtra("PointsMallProductBean", mbean);
	                		intent.putExtra("OrderBean",orderBean);
	                		intent.putExtra("isgetmyself", getmyself);;
	                		startActivity(intent);
						}else {
	                   // Duration 1 equals Toast.LENGTH_LONG.
	                   Toast.makeText(PointsMallProductwriteorderActivity.this, fetch.getErrorDes(),1).show();
						}
	                   
	                };  
	            });
			}else {
				// The delivery request adds the time option, recipient name, postcode and address
				// to the shared phone, session and product id.
				fetch.setParamters(1,mTel,1,time,sessionid,names,order_mails,mbean.ID,order_addresss);
				fetch.request(new Handler(){   
	                @Override  
	                public void handleMessage(Message msg)  
	                {  
	                	if (msg.what==0) {
	                		orderBean=fetch.getorderbean();
	                		Intent intent=new Intent(PointsMallProductwriteorderActivity.this,OrderPayTestActivity.class);
	                		intent.putExtra("PointsMallProductBean", mbean);
	                		intent.putExtra("OrderBean", orderBean);
	                		intent.putExtra("isgetmyself", getmyself);;
	                		startActivity(intent);
						}else {
	                   Toast.makeText(PointsMallProductwriteorderActivity.this, fetch.getErrorDes(),1).show();
						}
	                   
	                };  
	            });
			}
			}
		});
		
		mImage.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				// Each click flips the mode, swaps the icon and shows exactly one of the two
				// layouts, so the visible layout always matches getmyself.
				if (!getmyself) {
					mImage.setImageResource(R.drawable.order);
					mLinearLayout.setVisibility(View.VISIBLE);
					mLinearLayoutbot.setVisibility(View.GONE);
					getmyself=true;
				}else {
					mImage.setImageResource(R.drawable.btn_fastmail);
					mLinearLayout.setVisibility(View.GONE);
					mLinearLayoutbot.setVisibility(View.VISIBLE);
					getmyself=false;
				}
				
				
			}
		});
		
			//	返回键单击事件
		Button backbtn = (Button) findViewById(R.id.points_mall_product_back);
		backbtn.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				// Closes the form without sending anything.
				finish();
				
			}
		});
	}
	
}
