package waco.citylife.android.ui.shops;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.brabetix.util.LogUtil;

import waco.citylife.android.R;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.ui.activity.CityLifeActivity;
import waco.citylife.android.ui.activity.account.LoginActivity;
import waco.citylife.android.ui.activity.friend.FriDetailInfoActivity;
import waco.citylife.android.ui.activity.more.PointsMallActivity;
import waco.citylife.android.ui.activity.more.TaskHallActivity;
import waco.citylife.android.util.FriendUtil;

public class QRWebStartActivity extends BaseActivity {
	private final static String TAG ="WebStartActivity";
	/**
	 * The two fixed links are matched by exact string equality, so a trailing slash or query
	 * string makes them fall through to the later checks.
	 */
	final String URL_TO_START_TASKHALL = "yedushi://TaskHall";
	final String URL_TO_START_POINTREWARD = "yedushi://PointReward";
	/**
	 * These two prefixes are matched with contains on the whole URI, and the id is then taken from
	 * the last path segment.
	 */
	final String URL_SHOPINFO_STANDER = "yedushi://ShopInfo/";
	final String URL_USERINFO_STANDER = "yedushi://UserInfo/";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.home_page);
		// Runs at once during creation; the branches that start another screen also call finish so
		// this dispatcher leaves the back stack.
		webToStartActivity();
	}
	
	 /**
     * Opens the screen that matches the incoming yedushi:// link (task hall, points mall, shop, user or QR code).
     */
    public void webToStartActivity(){	 
    	Intent serviceData = getIntent();
        Uri data = serviceData.getData();
        String mHost = data.getHost();
		LogUtil.v(TAG, "Get Host: " + mHost +" Get Query: " + data.getQuery() + " Get Path: " + data.getPath());
	
		String mStr = data.toString();
		int mStrLength = mStr.length();
		// Markers used only by the QRCode branch to cut the zone and shop ids out of the raw URI
		// string.
		String ZoneStander = "/ZoneId/";   
		String ShopStander = "/ShopId/";
		int ZoneStanderLen = ZoneStander.length();
		int ShopStanderLen = ShopStander.length();
		
		try{
			String mPath = data.getPath();		
			LogUtil.v(TAG, "Get Path: " + data.getPath());
			if(mStr.equals(URL_TO_START_TASKHALL)){
				if(UserSessionManager.isLogin()){
					Intent intent = new Intent(mContext, TaskHallActivity.class);
					startActivity(intent);
					finish();
				}else{
					Intent intent = new Intent(mContext, LoginActivity.class);
					startActivity(intent);
					finish();
				}
			}else if(mStr.equals(URL_TO_START_POINTREWARD)){
			    if(UserSessionManager.isLogin()){
					Intent intent = new Intent(mContext, PointsMallActivity.class);
					startActivity(intent);
					finish();
				}else{
					Intent intent = new Intent(mContext, LoginActivity.class);
					startActivity(intent);
					finish();
				}
			}else if(mStr.contains(URL_SHOPINFO_STANDER)){
				String[] shopArray = mPath.split("/");
	            if(shopArray.length > 0)
	            {
					int ShopID = Integer.parseInt(shopArray[shopArray.length-1]);
					Intent intent = new Intent(mContext, ShopDetailActivity.class);
					intent.putExtra("SHOP_ID", ShopID);
					startActivity(intent);
					finish();
	            }	
			}else if(mStr.contains(URL_USERINFO_STANDER)){
				 // User profiles require login; the id is parsed the same way as the shop id, and
				 // IsFriend opens the profile screen.
				 if(UserSessionManager.isLogin()){
		            	String[] infoArray = mPath.split("/");
			            if(infoArray.length > 0)
			            {
			            	int UserID = Integer.parseInt(infoArray[infoArray.length-1]);
							IsFriend(UserID);
			            }
		         }else{
					Intent intent = new Intent(mContext, LoginActivity.class);
					startActivity(intent);					
					finish();
				}		 			   	
			}else if(mHost.equals("QRCode")){
                int startSub,ZoneEnd,ShopStart;
                String ZoneStr;
            	if(mStr.contains(ZoneStander) && mStr.contains(ShopStander)){
                	startSub = mStr.indexOf(ZoneStander) + ZoneStanderLen;
                	ZoneEnd = mStr.indexOf(ShopStander);
                	ShopStart= mStr.indexOf(ShopStander) + ShopStanderLen;
                	ZoneStr = mStr.substring(startSub,ZoneEnd);
                	int ShopID = Integer.parseInt(mStr.substring(ShopStart,mStrLength-1));   
                	
                	int ZoneID = Integer.parseInt(ZoneStr);
                	
                	// A zero zone id or zero shop id starts nothing. A zone that differs from
                	// SystemConst.CURRENT_ZONE_ID shows a long toast and returns to the home
                	// activity instead of the shop.
                	if(ZoneID != 0){
	                	if(ZoneID == SystemConst.CURRENT_ZONE_ID){
		                	if(ShopID != 0){
		        				Intent intent = new Intent(this, ShopDetailActivity.class);                		
		            			intent.putExtra("SHOP_ID", ShopID);
		            			startActivity(intent);  
		        				finish();				
		                	}
	                	}else{
		                	Toast.makeText(SystemConst.appContext, "\u60a8\u4e0d\u5728\u8be5\u57ce\u5e02\uff0c\u65e0\u6cd5\u9886\u53d6\u3002\u8bf7\u5230\u5546\u6237-\u57ce\u5e02\u4e2d\u5207\u6362\u5230GPS\u5b9a\u4f4d\u57ce\u5e02\u3002", Toast.LENGTH_LONG).show();
		                	
		        				Intent intent = new Intent(this, CityLifeActivity.class);                		           			
		        				startActivity(intent);  
		        				finish();				
	                	}
                	}
            	}
            }else{
            	Intent intent = new Intent(this, CityLifeActivity.class);   
				startActivity(intent);
				finish();
    		} 					
		
		}catch(Exception e){
			e.printStackTrace();
			Intent intent = new Intent(this, CityLifeActivity.class);    
			startActivity(intent);
			finish();
		}
    }
	
    /**
     * Both branches open the same friend-detail screen with the same UID; only the isFriend extra
     * differs, based on whether FriendUtil's friend map holds the id.
     */
    protected void IsFriend(int uid){
    	if(FriendUtil.isInFriendMap(uid)){
			Intent intent = new Intent(mContext, FriDetailInfoActivity.class);
			intent.putExtra("UID", uid); 
			intent.putExtra("isFriend", true); 
			startActivity(intent);
			finish();				
		}else{
			Intent intent = new Intent(mContext, FriDetailInfoActivity.class);
			intent.putExtra("UID", uid); 
			intent.putExtra("isFriend", false);
			startActivity(intent);						
			finish();
		}  	
    }
    
}
