package waco.citylife.android.ui.shops;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.brabetix.util.LogUtil;

import waco.citylife.android.R;

public class WebStartActivity extends Activity {

    private static final String TAG = "WebStartActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_page);
        webToStartActivity();
    }

    /**
     * Takes the shop ID from the URI host after its last '='; for example, "id=42" gives 42.
     * Without an '=', parsing starts at the second character. Text that is not a number throws,
     * and ID 0 leaves this screen open.
     */
    public void webToStartActivity() {

        Intent intent = this.getIntent();
        Uri uri = intent.getData();
        String mHost = uri.getHost();
        LogUtil.v(TAG, "Get Host "+mHost);
        int startSub = 0;
        int mHostLength = mHost.length();
        for(int i=0;i<mHostLength;i++){
            if(mHost.charAt(i)=='='){
                startSub = i;
            }
        }

        int ShopID = Integer.parseInt(mHost.substring(startSub+1, mHostLength));

        if (ShopID != 0){

            Intent intent_new = new Intent(WebStartActivity.this,
                    ShopDetailActivity.class);
            intent_new.putExtra("SHOP_ID", ShopID);
            startActivity(intent_new);
            finish();
        }
    
    }

}
