/*
 * Builds the privacy settings screen. It has a back button and a list of the user's privacy
 * switches filled by PrivacyAdapter. Two further rows open the blacklist screen and the Weibo
 * binding screen.
 */
package waco.citylife.android.ui.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import waco.citylife.android.R;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.ui.activity.friend.BlackFriendActivity;

/**
 * 隐私
 */
public class PrivacyActivity extends BaseActivity
{
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.privacy_page );
        initTitle( "隐私" );
        initViews();
    }
    private void initViews(){
        Button backBtn = (Button) findViewById( R.id.back_btn );
        backBtn.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                finish();
            }
        } );

        ListView list = (ListView) findViewById( R.id.table );
        // Without a divider, row separation comes only from the top, middle and bottom frame
        // backgrounds that the adapter assigns.
        list.setDivider( null );
        final PrivacyAdapter mAdapter = new PrivacyAdapter( mContext );
        list.setAdapter( mAdapter );
        // The fetch is started directly after setAdapter. The list fills asynchronously when the
        // fetch's handler appends the result and notifies the adapter.
        mAdapter.doRequest();



        RelativeLayout blackLstRly = (RelativeLayout) findViewById( R.id.black_name_rly );
        blackLstRly.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                startActivity( new Intent( mContext, BlackFriendActivity.class ) );
            }
        } );

        RelativeLayout bindWeiboRly = (RelativeLayout) findViewById( R.id.bind_weibo_rly );
        bindWeiboRly.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                Intent intent = new Intent( mContext, BindWeiboActivity.class );
                startActivity(intent);
            }
        } );






    }
}
