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
     * Without an '=', parsing starts at the second character. Missing data, text that is not a
     * number, and ID 0 leave this screen open.
     */
    public void webToStartActivity() {

        Intent intent = this.getIntent();
        Uri uri = intent.getData();
        if (uri == null || uri.getHost() == null || uri.getHost().length() == 0) {
            return;
        }
        String mHost = uri.getHost();
        LogUtil.v(TAG, "Get Host "+mHost);
        int startSub = 0;
        int mHostLength = mHost.length();
        for(int i=0;i<mHostLength;i++){
            if(mHost.charAt(i)=='='){
                startSub = i;
            }
        }

        int ShopID = 0;
        try {
            ShopID = Integer.parseInt(mHost.substring(startSub+1, mHostLength));
        } catch (NumberFormatException e) {
            LogUtil.v(TAG, "No shop id in host "+mHost);
        }

        if (ShopID != 0){

            Intent intent_new = new Intent(WebStartActivity.this,
                    ShopDetailActivity.class);
            intent_new.putExtra("SHOP_ID", ShopID);
            startActivity(intent_new);
            finish();
        }
    
    }

}
