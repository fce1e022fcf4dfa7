/*
 * Provides the shop search entry screen: a keyword box plus a list of group entries built from
 * ShopGroup's static name and code lists. Tapping the search button or a group entry starts
 * ShopFilterActivity. The search button passes the keyword and the current zone, and a group entry
 * passes its group code as ZONE. The clear button is shown only while the box holds non-blank
 * text, and the focus and text listeners keep it updated. getSql builds the query used to count
 * local shops for searchByType, which opens the filter only when at least one shop matches.
 */
package waco.citylife.android.ui.shops;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabetix.util.LogUtil;

import java.util.List;

import waco.citylife.android.R;
import waco.citylife.android.bean.ShopGroup;
import waco.citylife.android.bean.ShopTypeBean;
import waco.citylife.android.bean.ShopTypeListBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.fetch.GetShopTypeListFetch;
import waco.citylife.android.table.ShopTable;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.util.MMAlert;
import waco.citylife.android.util.StringUtil;

public class SearchDetailActivity extends BaseActivity{
	Button backButton;
	LinearLayout mZoneLinearLayout,mTypeLinearLayout;   //市场的分类
	List<ShopTypeListBean> mZoneList;
	List<ShopTypeBean> mTypeList; 
	List<ShopTypeBean> mShopGroupList;
	int count=0;
	
	GetShopTypeListFetch mfetch = new GetShopTypeListFetch();
	EditText mSearchContent;
	Button cleanBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_detail);
		
		initTitle("\u5bfb\u627e\u73a9\u4e50");
		backButton = (Button) findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		initSearch();		
		initGroup();
	}
	
	private void initGroup(){
		mZoneLinearLayout = (LinearLayout) findViewById(R.id.shop_zone_layout);    
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
				(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = 10;
		params.rightMargin = 10;
		int groupNameSize;
		// When the ShopGroup lists are not loaded, no entries are added.
		if(ShopGroup.groupName != null) {
			groupNameSize = ShopGroup.groupName.size();
			// Because entry 0 is skipped, a list of five names yields four views.
			for(int i = 1; i<groupNameSize; i++){                         //从下标1开始，跳过第0项
				TextView view = initZoneView(i);
				mZoneLinearLayout.addView(view,params);
			}
		}
	}
	
	private TextView initZoneView(int i){
		TextView OneView = new TextView(mContext);
		OneView.setText(ShopGroup.groupName.get(i));
		OneView.setPadding(10, 10, 10, 10);
		OneView.setTextAppearance(mContext, R.style.normalText_Big);
		OneView.setTextColor(getResources().getColor(R.color.text_color));
		// The group code is also the view id, which the click handler reads back as the ZONE
		// value. groupcode must therefore have at least as many elements as groupName.
		OneView.setId(ShopGroup.groupcode.get(i));
		OneView.setBackgroundResource(R.drawable.frame_middle);
		
		OneView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int id = v.getId();
				// Group entries pass false as Parent; searchByType passes true.
				searchByGroup(String.valueOf(id),false);
			}
		});
		return OneView;
		
	}
	
	void searchByGroup(String hotId,boolean value) {
		Intent intent = new Intent(this, ShopFilterActivity.class);
    	// hotId comes from String.valueOf of an int view id on this path, so parsing it back
    	// cannot fail here.
    	intent.putExtra("ZONE", Integer.parseInt(hotId));   //ZoneId 父Id 传值
    	intent.putExtra("Parent", value);
    	startActivity(intent);
	}
	private void initSearch(){
		Button ib = (Button)findViewById(R.id.mSearchButton);
		ib.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchByKey();
			}
		});
		mSearchContent= (EditText)findViewById(R.id.search);
		
		//点击清空
		cleanBtn = (Button) findViewById(R.id.clear_button);
		cleanBtn.setOnClickListener(new View.OnClickListener() {
	  		public void onClick(View v) {
	  			mSearchContent.setText("");
                cleanBtn.setVisibility(View.INVISIBLE);
            }
		});
		
		//点击了editText就显示出来清空按钮
		mSearchContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View view, boolean hasFocus) {

                // Text that is blank after trimming hides the button even while the box has focus.
                String eString = mSearchContent.getText().toString().trim();

                if (hasFocus && !StringUtil.isEmpty(eString)) {

                	cleanBtn.setVisibility(View.VISIBLE);

                } else {

                	cleanBtn.setVisibility(View.INVISIBLE);

                }

            }

        });

		//文本改变的时候也要显示清空按钮
		mSearchContent.addTextChangedListener(new TextWatcher() {
		    public void afterTextChanged(Editable e) {
		    }

		    public void beforeTextChanged(CharSequence s, int start, int count,
		            int after) {
		    }

		    public void onTextChanged(CharSequence s, int start, int before,
		            int count) {
		        // Trimming means that spaces alone keep the button hidden.
		        String eString = mSearchContent.getText().toString().trim();
		        if (!StringUtil.isEmpty(eString)) {

		        	cleanBtn.setVisibility(View.VISIBLE);

                } else {

                	cleanBtn.setVisibility(View.INVISIBLE);

                }
		    }
		});
	}
	
	private void searchByKey(){
    	Intent intent = new Intent(this, ShopFilterActivity.class);
    	// The untrimmed text is passed as KEY, together with the current zone.
    	intent.putExtra("KEY", mSearchContent.getText().toString());
    	intent.putExtra("title", "\u641c\u7d22\u7ed3\u679c");
    	intent.putExtra("ZONE", SystemConst.CURRENT_ZONE_ID);
    	intent.putExtra("SearchByKey", true);
    	
    	startActivity(intent);
    }
	
	private int getSearchResultCount(String mKey, String mZone,
			int mShopType, boolean fatherIsZone) {
		return ShopTable.getShopSearchResultCount(mContext,getSql(mKey,mZone,mShopType,fatherIsZone));
	}
	
	/**
	 * Single quotes in the key and zone are doubled so they stay inside the LIKE literals. When
	 * mZone is given, the method returns only that condition, with no SELECT.
	 */
	protected String getSql(String mKey,String mZone,int mShopType, boolean fatherIsZone) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("SELECT * FROM t_shops ");
		String key = "",zone = "",type = "";
		String sql;
		if(mKey != null) {
			key =  " ShopName LIKE '%" + mKey.replace("'", "''") + "%'";
		}
		// 指定了区域时只返回区域条件
		if(mZone != null) {
			
			if(fatherIsZone){
				zone = " ZoneID LIKE '%" + mZone.replace("'", "''") + "%'";
			}else{
				// Group membership is matched inside a comma-delimited list, so code 5 matches
				// ",5," but not ",15,".
				zone = " GroupIDList LIKE '%,"+mZone.replace("'", "''")+",%'";
			}
			return zone;
		}
		if(mShopType != 0){     
			type = " ShopTypeIDList LIKE  '%,"+mShopType+",%' ";
		}
		
			buffer.append(" WHERE");
			// Rows are limited to zones whose ZONEID starts with CURRENT_ZONE_ID/100; for example,
			// 123456 gives the prefix 1234.
			buffer.append(" ZONEID LIKE '" + SystemConst.CURRENT_ZONE_ID/100+ "%'");
		
		// With no conditions, the query ends with two placeholders for offset and count.
		if(("".equals(key)) && ("".equals(zone)) && ("".equals(type)) ){
			buffer.append(" LIMIT ?,? ");
			sql = buffer.toString();
		} else{
			// Trace for the call from searchByType with type 7: key and zone are empty, so " AND "
			// is followed directly by " ShopTypeIDList LIKE  '%,7,%' ". No extra AND is added,
			// because neither key nor zone is set.
			buffer.append(" AND " + key);
			if(!"".equals(key) && !"".equals(zone)){
				buffer.append(" AND ");
			}
			
			buffer.append(zone);
			
			if((!"".equals(key) || !"".equals(zone)) && !"".equals(type)){
				buffer.append(" AND ");
			}
			buffer.append(type);
			LogUtil.v(TAG, buffer.toString());
			sql = buffer.toString();
		}
		return sql;
	}
	
	void searchByType(int id){
		// Counts the matching local rows first; with zero matches it shows an alert instead of
		// opening an empty list.
		int count = getSearchResultCount(null,null,id,true);
		if(count>0){
			Intent intent = new Intent(this, ShopFilterActivity.class);
	    	intent.putExtra("TYPE", id);
	    	intent.putExtra("Parent", true);
	    	startActivity(intent);
		} else {
			MMAlert.showNullShopAlert(mContext, null, null);
		}
	}
	  	
    View.OnClickListener searchByTypeListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			searchByType(id);
		}
	};
	
}
