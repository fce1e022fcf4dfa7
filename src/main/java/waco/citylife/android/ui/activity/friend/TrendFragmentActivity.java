/*
 * Hosts TrendFragment under a back button, a spinner and a photo button, and starts the publish
 * flow for new dynamics. The typedynamic extra picks the load type passed to the fragment; for 5
 * it also sets the recommended title and hides the spinner and photo button. The photo button
 * sends signed-out users to login and otherwise starts picking a picture. A picked image goes to
 * DynamicPublishActivity, and when that returns the refresh code, the activity broadcasts the
 * action TrendFragment listens for, so the list reloads.
 */
package waco.citylife.android.ui.activity.friend;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.brabetix.util.LogUtil;

import waco.citylife.android.R;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.ui.activity.account.LoginActivity;
import waco.citylife.android.ui.tools.TakePictureUtil;
import waco.citylife.android.ui.weibotrends.DynamicPublishActivity;
import waco.citylife.android.util.PhotoTakerHelp;

/**
 * 消费者的动态页
 */
public class TrendFragmentActivity extends BaseActivity {

    Context mContext;

    /**
     * setContentView has to come before addFragment because the fragment looks up spinner1 in this
     * activity's layout.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trends);
        mContext = this;
        // 图片获取器
        mPicFetch = new TakePictureUtil(this,
                false,
                "发布个人动态，您需要先选取图片！",
                false);
        // Defaults to 0 when the extra is absent; the same value becomes the fragment's loadtype.
        dynamcitype = getIntent().getIntExtra("typedynamic", 0);
        mSpinner = (Spinner)findViewById(R.id.spinner1);
	  	  LogUtil.v(TAG,"点击的是那种类型的动态 "+dynamcitype);	  	  	 
        takePhoto = (Button)findViewById(R.id.take_myphoto_btn);
	  	  if(dynamcitype == 5){ // 挡掉标签5推荐动态界面的sppiner
	  		  initTitle("推荐动态");
	  		  // INVISIBLE keeps the spinner's space; the fragment also hides it, with GONE, for
	  		  // the same type.
	  		  mSpinner.setVisibility(View.INVISIBLE);
		 	  takePhoto.setVisibility(View.GONE);
	  	  }else{
	  		  initTitle("");
	  		  mSpinner.setVisibility(View.VISIBLE);
	  	  }
		  addFragment();
        // 返回按钮,点击后关闭页面
        Button backBtn = (Button)findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v) {      	   
        		finish();   		 	   
        }});
		 initUpdateAndTakePhoto();
    }
    
    int dynamcitype=0;
    /**
     * 添加Fragment
     */
    private void addFragment(){

        Fragment newFragment = TrendFragment.newinstance(dynamcitype);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace, under the tag trends, puts this new TrendFragment in place of whatever the
        // container held.
        ft.replace(R.id.trends_mainFragment, newFragment,
                "trends");
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commit();

    }

    Button takePhoto;

    private void initUpdateAndTakePhoto() {
        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserSessionManager.isLogin()) {
                    // 跳转到登录界面
                    startActivity(new Intent(TrendFragmentActivity.this,LoginActivity.class));
                } else {
                    // 选取图片
                    mPicFetch.take();
                }
            }
        });
    }

    /**
     * 图片获取器
     */
    TakePictureUtil mPicFetch;

    /**
     * 标记Intent在动态页跳转的final值
     */
    private final int TO_REFRESH_TRENDS_FRAGMENT = 1537;
    Spinner mSpinner;
    int lastItem;
    
    /**
     * 处理选取图片和发布动态的返回结果
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	LogUtil.v("trendFragement-onresult", requestCode+" result"+resultCode);
       	super.onActivityResult(requestCode, resultCode, data);
    	try {
    		 // 1537 is both the request code for DynamicPublishActivity and the result it must
    		 // return; only that pair sends the broadcast that makes TrendFragment refresh.
    		 if (requestCode == TO_REFRESH_TRENDS_FRAGMENT
    	     && resultCode == TO_REFRESH_TRENDS_FRAGMENT) {
    			sendBroadcast(new Intent(
                                "WACO.CITYLIFE.ANDROID.REFRESH.TRENDs.CHANGED"));
            }
    	    if (requestCode == 3021
        	|| requestCode == 3023) {
            if (data == null) {
                LogUtil.v("TrendFragment","is not data");
            } else {
                Uri originalUri;
                String path="";
                Bitmap bitMap = null;
                boolean hasBitmapData = false;
                // 3021 delivers a content URI, resolved to a file path through the MediaStore DATA
                // column; 3023 delivers the image itself, read as a bitmap.
                if (requestCode == 3021) {
                    originalUri = data.getData();
                    String[] proj = {MediaStore.Images.Media.DATA}; 
                    Cursor cursor = managedQuery(originalUri,proj, null, null, null);                
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);    
                    cursor.moveToFirst( );
                    path = cursor.getString(column_index);
                    patha = path;
                    LogUtil.v("", "PATH: " + path);
                } else {
                    bitMap = PhotoTakerHelp.getBitmapFromBundler(mContext, data);
                    hasBitmapData = true;
                }
                // These result codes end handling after the image is read, without opening the
                // publish screen.
                if (resultCode == 8192
                        || resultCode == 12288
                        || resultCode == 16384
                        || resultCode == 28672) {
                    return;
                }

                Intent intent = new Intent(mContext, DynamicPublishActivity.class);
                // Either the bitmap, wrapped in a bundle, or the stored path is sent, and
                // hasBitmapData tells the publish screen which one to read.
                if (hasBitmapData) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("bitmap",bitMap);
                    bitMap = PhotoTakerHelp.getBitmapFromBundler(mContext, data);
                    intent.putExtra("bundle", bundle);
                }else{
                	intent.putExtra("path", patha);
                }
                intent.putExtra("hasBitmapData", hasBitmapData);
                // ShopID carries the signed-in user's UID.
                intent.putExtra("ShopID", String.valueOf(UserSessionManager.UserInfo.UID));

                /**
                 * 这里采用startActivityForResult的方式跳转，以实现返回时刷新原
                 * 有的Activity的功能
                 */
                startActivityForResult(intent, TO_REFRESH_TRENDS_FRAGMENT);
            }
      
        }
    	}catch (Exception e) {   		
			// Any exception while reading the picture or starting the publish screen is printed
			// and shown as a short toast (0 is Toast.LENGTH_SHORT).
			e.printStackTrace();
			Toast.makeText(mContext,"图片获取失败！",0).show();
		}       	     
   }
    
    /**
     * Path from the last gallery pick, sent as the path extra when no bitmap is present.
     */
    String patha="";

}
