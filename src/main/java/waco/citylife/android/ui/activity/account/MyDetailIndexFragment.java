/*
 * Shows a user's profile details and linked social accounts, and lets the user open or start a
 * Sina Weibo binding. onCreate reads the uid argument and starts an asynchronous detail fetch. Its
 * success handler fills the views found in onCreateView through initdata, which then starts a
 * second fetch of the linked accounts. That fetch sets the hasBind flags and ToWeiboUID, then
 * posts FLUSH_WEIBOBINDS_MSG so mHandler rewrites the binding labels. Tapping the Sina row either
 * opens WeiboDataActivity or, after confirmation, runs the Weibo OAuth dialog, whose
 * AuthDialogListener sends the new token to the server and records the binding in
 * UserSessionManager.
 */
package waco.citylife.android.ui.activity.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brabetix.util.LogUtil;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;

import java.io.File;

import waco.citylife.android.R;
import waco.citylife.android.bean.OtherWeiboAccountBean;
import waco.citylife.android.bean.SinaWeiboBean;
import waco.citylife.android.bean.UserDetailBean;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.fetch.GetOtherWeiboAccount;
import waco.citylife.android.fetch.GetUserDetailInfo;
import waco.citylife.android.fetch.WeiboAccountBindFetch;
import waco.citylife.android.ui.emojipase.ParseMsgUtil;
import waco.citylife.android.ui.tools.WaitingView;
import waco.citylife.android.util.StringUtil;

public class MyDetailIndexFragment extends Fragment implements View.OnClickListener {

    private TextView mSignature, maccount, mage, maddress, mhobby, msex,
            mmarital, moccupational, msalary, mrenrenbind, msinabind,
            mtencentbind, mTelBind, mDS;

    private RelativeLayout mrenren, msina, mtencent, bindTelRl;

    private UserDetailBean mDetailInfo;
    private Context mContext;
    /**
     * True once the linked-account fetch finds an account of type 1; it is set only in
     * hasBindWeibo and checked before any Sina row action.
     */
    private boolean hasBindWeibo = false;
    private final int FLUSH_WEIBOBINDS_MSG = 1;
    private final int FLUSH_ALL_INFO_FINISGH = 1001;
    private GetUserDetailInfo fetcher = new GetUserDetailInfo();
    private int uid = 0;
    /**
     * Only FLUSH_WEIBOBINDS_MSG is handled. Each label is set only when its flag is true, so this
     * handler changes labels to the bound wording and never clears them.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == FLUSH_WEIBOBINDS_MSG) {
                if (hasBindWeibo)
                    msinabind.setText("查看");
                if (hasBindTencent)
                    mtencentbind.setText("已绑定");
                if (hasBindRenRen)
                    mrenrenbind.setText("已绑定");
            }
        }
    };

    /**
     * Stores UID in the arguments under "uid" for getDetailInfo to read back, so the fragment has
     * to be built here; otherwise getArguments() would be null.
     */
    public static MyDetailIndexFragment newinstance(int UID) {
        MyDetailIndexFragment pf = new MyDetailIndexFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("uid", UID);
        pf.setArguments(bundle);
        return pf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // The fetch starts before onCreateView runs, and initdata touches the views only from the
        // fetch's handler, once the reply arrives.
        getDetailInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.mydetail_index_fragment, container,
                false);
        initview(v);
        return v;
    }

    private void getDetailInfo() {
        uid = getArguments().getInt("uid");
        mDetailInfo = new UserDetailBean();
        // The waiting view is hidden on any reply code, but the fetched data is applied only when
        // what is 0.
        WaitingView.show(mContext);
        fetcher.setParams(uid);
        fetcher.request(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                WaitingView.hide();
                if (msg.what == 0) {
                    mDetailInfo = fetcher.getUserDetailInfo();
                    // The phone number comes from the session's logged-in user rather than the
                    // fetched bean, so the bind-phone row reflects the current session.
                    mDetailInfo.Tel = UserSessionManager.UserInfo.Tel;
                    initdata();
                }
            }
        });
    }

    private void initview(View v) {
        mSignature = (TextView) v.findViewById(R.id.mydetail_index_whatsay);
        maccount = (TextView) v.findViewById(R.id.mydetail_index_account);
        mDS = (TextView) v.findViewById(R.id.mydetail_index_dsaccount);
        msex = (TextView) v.findViewById(R.id.mydetail_index_sex);
        maddress = (TextView) v.findViewById(R.id.mydetail_index_address);
        mage = (TextView) v.findViewById(R.id.mydetail_index_age);
        mhobby = (TextView) v.findViewById(R.id.mydetail_index_hobby);
        moccupational = (TextView) v
                .findViewById(R.id.mydetail_index_occupational);
        msalary = (TextView) v.findViewById(R.id.mydetail_index_salary);
        mmarital = (TextView) v.findViewById(R.id.mydetail_index_marital);

        msina = (RelativeLayout) v.findViewById(R.id.mydetail_index_sinarl);
        msinabind = (TextView) v.findViewById(R.id.mydetail_index_sinabind);
        mtencent = (RelativeLayout) v
                .findViewById(R.id.mydetail_index_tencentrl);
        mtencentbind = (TextView) v
                .findViewById(R.id.mydetail_index_tencentbind);
        mrenren = (RelativeLayout) v.findViewById(R.id.mydetail_index_renrenrl);
        mrenrenbind = (TextView) v.findViewById(R.id.mydetail_index_renrenbind);
        bindTelRl = (RelativeLayout) v
                .findViewById(R.id.mydetail_index_bind_telrl);
        mTelBind = (TextView) v.findViewById(R.id.mydetail_index_telbind);
    }

    private void initdata() {
        // An empty signature shows blank text; otherwise ParseMsgUtil converts it to HTML-styled
        // text before display.
        if (StringUtil.isEmpty(mDetailInfo.Signature))
            mSignature.setText("");
        else
            mSignature.setText(ParseMsgUtil.convetToHtml(mDetailInfo.Signature,
                    mContext));
        maccount.setText(UserSessionManager.UserInfo.Account);
        mDS.setText(String.valueOf(mDetailInfo.UID));
        // Only 1 gives the male label; 0 or any other value shows the female label.
        if (mDetailInfo.Sex == 1)
            msex.setText("男");
        else
            msex.setText("女");
        maddress.setText(getCityName());
        // Example: Age 25 gives "25/" followed by the constellation name that StringUtil looks up
        // for the Constellation value.
        String mstr = mDetailInfo.Age + "/"
                + StringUtil.getConstellation(mContext, mDetailInfo.Constellation);
        mage.setText(mstr);

        // hobbies
        StringBuffer bf = new StringBuffer();
        // Names are joined with a slash between them and none after the last, so hobbies A, B, C
        // give "A/B/C". An empty list leaves the buffer empty, which shows the private label 保密.
        if (mDetailInfo.hobbies.size() > 0) {
            for (int i = 0; i < mDetailInfo.hobbies.size(); i++) {
                String child = mDetailInfo.hobbies.get(i).HobbyName;
                bf.append(String.valueOf(child));
                if (i != mDetailInfo.hobbies.size() - 1)
                    bf.append("/");
            }
        }
        if (StringUtil.isEmpty(bf.toString()))
            mhobby.setText("保密");
        else
            mhobby.setText(bf.toString());

        // Salary, profession and marital status each fall back to the same private label when
        // their name is empty.
        if (StringUtil.isEmpty(mDetailInfo.SalaryName))
            msalary.setText("保密");
        else
            msalary.setText(mDetailInfo.SalaryName);
        if (StringUtil.isEmpty(mDetailInfo.ProfessionName))
            moccupational.setText("保密");
        else
            moccupational.setText(mDetailInfo.ProfessionName);
        if (StringUtil.isEmpty(mDetailInfo.MaritalName))
            mmarital.setText("保密");
        else
            mmarital.setText(mDetailInfo.MaritalName);
        msina.setOnClickListener(this);
        mtencent.setOnClickListener(this);
        mrenren.setOnClickListener(this);
        // Starting through the host activity means the result for request code 2 is delivered to
        // the activity's onActivityResult, not to this fragment's.
        bindTelRl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,
                        BindTelphoneActivity.class);
                intent.putExtra("mTel", mDetailInfo.Tel);
                getActivity().startActivityForResult(
                        intent,
                        2);
            }
        });
        if (!StringUtil.isEmpty(mDetailInfo.Tel))
            mTelBind.setText("已绑定");
        else
            mTelBind.setText("未绑定");
        // Runs only after the details arrive, because the linked-account fetch needs
        // mDetailInfo.UID.
        hasBindWeibo();
    }

    /**
     * Colors the characters from start up to but excluding end; for "abcd", 1, 3 only "bc" is
     * colored. The exclusive flags keep text inserted at either edge uncolored.
     */
    public SpannableString getForegroundColorSpan(Context context, String str,
            int start, int end, int color) {
        SpannableString ss = new SpannableString(str);
        ss.setSpan(new ForegroundColorSpan(color), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ss;
    }

    /**
     * Fixed path of the app's private city database that getCityName reads.
     */
    private File f = new File("/data/data/waco.citylife.android/databases/mycity.db");

    /**
     * Looks up rows whose city_num equals ZoneID. If several match, the last one's name wins, and
     * with none the result is an empty string. The database is opened and closed on each call, on
     * the calling thread.
     */
    public String getCityName() {
        SQLiteDatabase db1 = SQLiteDatabase.openOrCreateDatabase(f, null);
        Cursor cursor = db1.query("mycity", null,
                "city_num=" + mDetailInfo.ZoneID, null, null, null, null);
        String cityName = "";
        while (cursor.moveToNext()) {
            cityName = cursor
                    .getString(cursor.getColumnIndexOrThrow("name"));
        }
        cursor.close();
        db1.close();
        return cityName;
    }

    private void go2WeiboDataActivity() {

    }

    /**
     * Weibo uid of the type-1 linked account, passed to WeiboDataActivity; it stays null until the
     * linked-account fetch finds one.
     */
    private Long ToWeiboUID;
    boolean hasBindTencent = false, hasBindRenRen = false;

    public void hasBindWeibo() {
        if (UserSessionManager.isLogin()) {

        }
        // A new fetcher is made per call, and it is held as a final local because the handler
        // reads its bean list.
        final GetOtherWeiboAccount wAccountFetch = new GetOtherWeiboAccount();
        wAccountFetch.setParams(mDetailInfo.UID);
        wAccountFetch.request(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    int count = wAccountFetch.getBeanList().size();
                    boolean contains = false;
                    int mType;
                    // account types: 1 = Sina Weibo, 3 = Tencent, 4 = RenRen
                    for (int i = 0; i < count; i++) {
                        // If several type-1 accounts come back, the last one's WeiboUID is kept.
                        mType = ((OtherWeiboAccountBean) wAccountFetch.getBeanList().get(i)).AccountType;
                        if (mType == 1) {
                            contains = true;
                            ToWeiboUID = ((OtherWeiboAccountBean) wAccountFetch.getBeanList().get(i)).WeiboUID;
                        }
                        if (mType == 3) {
                            hasBindTencent = true;
                        }
                        if (mType == 4) {
                            hasBindRenRen = true;
                        }
                    }
                    // The flags are updated here, and the label refresh goes through mHandler as a
                    // separate message rather than being applied inline.
                    hasBindWeibo = contains;
                    Message msg2Handle = new Message();
                    msg2Handle.what = FLUSH_WEIBOBINDS_MSG;
                    mHandler.sendMessage(msg2Handle);
                }
            }
        });
    };

    private Weibo mWeibo;
    public Oauth2AccessToken accessToken;

    String token, expires_in, weibo_uid;
    Long mWeiboUid;
    WeiboParameters mWeiboParams = new WeiboParameters();

    /**
     * Each call adds forcelogin to the shared mWeiboParams and opens the OAuth dialog; the result
     * arrives in AuthDialogListener.
     */
    public void BindWeibo() {
        mWeibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY",
                "http://api.weibo.com/oauth2/default.html");
        mWeiboParams.add("forcelogin", String.valueOf(true));
        mWeibo.startDialog(mContext, mWeiboParams, new AuthDialogListener());
    }

    /**
     * Filled in onComplete, and stored in the session in its toString form once the server accepts
     * the binding.
     */
    SinaWeiboBean SinaBean = new SinaWeiboBean();

    /**
     * Registered for the Sina, Tencent and RenRen rows, but the switch only handles the Sina row,
     * so taps on the other two do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mydetail_index_sinarl:
                // Nothing happens until the linked-account fetch has reported a Sina account. With
                // one, a session that also records a Sina binding opens the Weibo data screen for
                // ToWeiboUID; otherwise the user is asked to confirm, and confirming starts
                // BindWeibo.
                if (hasBindWeibo) {
                    if (UserSessionManager.hasBindSinaWeibo()) {
                        Intent intent = new Intent(mContext, WeiboDataActivity.class);
                        intent.putExtra("ToUID", ToWeiboUID);
                        mContext.startActivity(intent);
                    } else {
                        new AlertDialog.Builder(mContext)
                                .setTitle("绑定微博")
                                .setMessage("您还未绑定微博，是否绑定？")
                                .setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                    }
                                }).setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int whichButton) {
                                        BindWeibo();
                                    }
                                }).show();
                    }
                }
                break;
        }
    }

    /**
     * Receives the outcome of the Weibo OAuth dialog. Only success is acted on; the error, cancel
     * and exception callbacks leave every field unchanged.
     */
    class AuthDialogListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            token = values.getString("access_token");
            expires_in = values.getString("expires_in");
            weibo_uid = values.getString("uid");
            // Long.parseLong throws NumberFormatException if the uid value is missing or not
            // numeric, before any state is saved.
            mWeiboUid = Long.parseLong(weibo_uid);
            LogUtil.v("weibo RequestListener ID ", "" + mWeiboUid);
            accessToken = new Oauth2AccessToken(token, expires_in);
            // An invalid or expired token stops here, so nothing is sent and the session binding
            // stays as it was.
            if (accessToken.isSessionValid()) {
                SinaBean.AccessToken = token;
                SinaBean.AccountType = 1;
                SinaBean.ExpiresIn = expires_in;
                SinaBean.weiboUID = weibo_uid;

                WaitingView.show(mContext);
                WeiboAccountBindFetch weiboFetch = new WeiboAccountBindFetch();
                // Account type 1 matches the Sina type that hasBindWeibo looks for.
                weiboFetch.setParams(weibo_uid, token, expires_in, 1, 1);
                weiboFetch.request(new Handler() {

                    @Override
                    public void handleMessage(Message msg) {
                        WaitingView.hide();
                        if (msg.what == 0) {
                            // The session is marked bound only on a 0 reply, so a later tap on the
                            // Sina row opens the data screen instead of the bind prompt.
                            UserSessionManager.setWeiboBindStatus(true, SinaBean.toString());
                        }
                    }
                });
            }

        }

        @Override
        public void onError(WeiboDialogError e) {

        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onWeiboException(WeiboException e) {

        }

    }

}
