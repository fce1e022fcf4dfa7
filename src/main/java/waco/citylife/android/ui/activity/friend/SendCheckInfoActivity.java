/*
 * Sends a friend verification message. onCreate reads the target user's ID from the "ID" extra.
 * The send button passes that ID and the EditText text to AddFriFetch. Result code 0 shows a
 * success toast and closes the screen; any other code shows a failure toast and leaves the screen
 * open for another try.
 */
package waco.citylife.android.ui.activity.friend;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import waco.citylife.android.R;
import waco.citylife.android.fetch.AddFriFetch;
import waco.citylife.android.ui.activity.BaseActivity;

public class SendCheckInfoActivity extends BaseActivity {

    Button mSend;

    private int mFriendId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_check_add_fri);
        initTitle("发送好友验证请求");
        getParams_2();
        initViews();
    }

    private void getParams_2() {
        // Uses -1 when the extra is missing, and that value is passed to AddFriFetch unchanged.
        mFriendId = getIntent().getIntExtra("ID", -1);
    }

    private void initViews() {
    	
    	Button backBtn = (Button) findViewById(R.id.back_btn);
    	backBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
    		
    	});
    	
        mSend = (Button) findViewById(R.id.send);
        mSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                EditText text = (EditText) findViewById(R.id.editText1);
                // The text is read at the moment of the click and may be empty; it is sent as is.
                String content = text.getText().toString();

                //send friend request
                AddFriFetch fetch = new AddFriFetch();
                fetch.addParams(mFriendId, content);
                fetch.request(new Handler() {
                    public void handleMessage(Message msg) {
                        if (msg.what == 0) {
                            Toast.makeText(mContext, "发送好友请求成功！", Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            Toast.makeText(mContext, "发送好友请求失败！", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });

    }
}
