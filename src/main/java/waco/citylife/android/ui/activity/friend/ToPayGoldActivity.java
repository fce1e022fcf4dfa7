/*
 * Pays for gold coins with a prepaid card. On create it fetches the card denominations for the
 * CardType extra; the network callback fills mList and posts to mHandler, which builds the dialog
 * labels and shows the selected denomination. The user picks an entry (stored in mPosition),
 * enters card number and password, and ToPay sends them with the selected bean through
 * PayByOfpayFetch. Results come back as handler messages, so widget updates run on the thread that
 * created mHandler; a success message shows a toast and closes the activity.
 */
package waco.citylife.android.ui.activity.friend;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brabetix.util.UrlParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import waco.citylife.android.R;
import waco.citylife.android.bean.PayCardInfoBean;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.fetch.PayByOfpayFetch;
import waco.citylife.android.net.FetcherParams;
import waco.citylife.android.net.NewNetFetcher;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.util.MMAlert;
import waco.citylife.android.util.StringUtil;

public class ToPayGoldActivity extends BaseActivity {

	RelativeLayout chooseBtn;

	TextView mChooseText;
	TextView indentInfo;

	EditText mAccountEdit; // 账号
	EditText mPwdEdit; // 密码

	String mCardType = "";

	String[] toAlert;
	Dialog dlg;

	PayCardInfoBean mInfoBean = new PayCardInfoBean();

	/**
	 * Message codes understood by mHandler; they only need to differ from one another.
	 */
	final int ACTION_TO_REFRESH_ADAPTER_LIST = 10001;
	final int ACTION_TO_RESET_CARDINFO = 10002;
	final int ACTION_PAY_SUCCESS = 10003;
	final int ACTION_PAY_FAILE = 10004;
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A fresh list needs both its labels rebuilt and the current entry shown, while a new
			// pick needs only the entry shown.
			if (msg.what == ACTION_TO_REFRESH_ADAPTER_LIST) {
				List2Array(mList);
				setCardInfo();
			}
			if (msg.what == ACTION_TO_RESET_CARDINFO) {
				setCardInfo();
			}
			if (msg.what == ACTION_PAY_FAILE) {
				Toast.makeText(mContext, payErrorInfo, 0).show();
			}
			if (msg.what == ACTION_PAY_SUCCESS) {
				Toast.makeText(mContext, payErrorInfo, 0).show();
				finish();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ofpay_page);
		if (UserSessionManager.isLogin()) {

		}
		initTitle("支付");
		mCardType = getIntent().getStringExtra("CardType");
		initViews();
	}

	private void initViews() {
		Button backBtn = (Button) findViewById(R.id.back_button);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mAccountEdit = (EditText) findViewById(R.id.card_account);
		mPwdEdit = (EditText) findViewById(R.id.card_pwd);

		Button payBtn = (Button) findViewById(R.id.pay_btn);
		payBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ToPay();
			}
		});
		chooseBtn = (RelativeLayout) findViewById(R.id.choose_rly);
		mChooseText = (TextView) findViewById(R.id.choose_tv);
		indentInfo = (TextView) findViewById(R.id.indent_info_tv);

		TextView mAccountInfo = (TextView) findViewById(R.id.my_account_info);
		mAccountInfo.setText(UserSessionManager.UserInfo.UID + "");

		// Started last, after every widget is bound, because the reply's handler message writes to
		// mChooseText and indentInfo.
		getCardList();

	}

	private void toChooseCardAmont() {

		dlg = MMAlert.showChooseCardAlert(mContext, "请选择卡种", toAlert,
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// The range check keeps mPosition a valid index into mList before
						// setCardInfo reads it.
						if (position >= 0 && position < mList.size()) {
							dlg.dismiss();
							mPosition = position;
							mHandler.sendEmptyMessage(ACTION_TO_RESET_CARDINFO);
						}
					}
				});
	}

	/**
	 * Filled by getCardList; mPosition indexes it and starts at 0, so the first card is shown once
	 * the list arrives.
	 */
	List<PayCardInfoBean> mList = new ArrayList<PayCardInfoBean>();
	int mPosition = 0;

	protected void getCardList() {
		FetcherParams params = new FetcherParams(new UrlParse(
				"https://api.service.example/API/").appendRegion("User")
				.appendRegion("CardList"));
		params.put("CardType", mCardType);

		NewNetFetcher.INetFetcher fetchHandler = new NewNetFetcher.INetFetcher() {
			@Override
			public void sendSuccessMessage(String data) {
				try {
					JSONObject object = new JSONObject(data);

					// Only Code 0 replaces the list; any other code, a missing Code (read as -1)
					// or a parse error leaves the old list and UI as they were.
					int code = object.optInt("Code", -1);
					if (code == 0) {
						// Cleared before refilling so a repeated reply does not duplicate entries.
						mList.clear();
						JSONArray array = object.getJSONArray("CardList");
						int count = array.length();
						for (int i = 0; i < count; i++) {
							JSONObject jsonBean = array.getJSONObject(i);
							PayCardInfoBean bean = PayCardInfoBean
									.getData(jsonBean);
							mList.add(bean);
						}
						Message popmsg = new Message();
						popmsg.what = ACTION_TO_REFRESH_ADAPTER_LIST;
						mHandler.sendMessage(popmsg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void sendErrorMessage(Throwable able) {

			}
		};
		NewNetFetcher asyncNetFetchType = new NewNetFetcher();
		asyncNetFetchType.request(params.toString(), fetchHandler);
	}

	/**
	 * Builds one label per card as its amount plus 元, e.g. Amount 50 gives "50元". The chooser is
	 * wired here, after the list has loaded, so the dialog never opens with toAlert still null.
	 */
	private void List2Array(List<PayCardInfoBean> list) {
		int size = list.size();

		toAlert = new String[size];
		for (int i = 0; i < size; i++) {
			toAlert[i] = list.get(i).Amount + "元";
		}
		chooseBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toChooseCardAmont();

			}
		});

	}

	String msg = "";

	private void setCardInfo() {
		if (mList.size() > 0) {
			// mInfoBean is what ToPay sends, so it changes with every pick even when the text
			// below is not updated.
			mInfoBean = mList.get(mPosition);
			// Only a positive amount updates the text. With Amount 10, WealthNum 100 and
			// ExtraWealthNum 20 the line reads "10元购买100+20金币"; with ExtraWealthNum 0 it reads
			// "10元购买100金币".
			if (mInfoBean != null && mInfoBean.Amount > 0) {
				mChooseText.setText(mInfoBean.Amount + "元");
				if (mInfoBean.ExtraWealthNum > 0) {
					msg = mInfoBean.Amount + "元" + "购买" + mInfoBean.WealthNum
							+ "+" + mInfoBean.ExtraWealthNum + "金币";
				} else {
					msg = mInfoBean.Amount + "元" + "购买" + mInfoBean.WealthNum
							+ "金币";
				}
				indentInfo.setText(msg);
			}

		}

	}

	String payErrorInfo = "";

	private void ToPay() {

		// Both fields are trimmed, so input made only of spaces counts as empty and is rejected
		// with a toast.
		String maccount = mAccountEdit.getText().toString().trim();
		String pwd = mPwdEdit.getText().toString().trim();

		if (StringUtil.isEmpty(maccount)) {
			Toast.makeText(mContext, "请输入卡号。", 0).show();
		} else if (StringUtil.isEmpty(pwd)) {
			Toast.makeText(mContext, "请输入密码。", 0).show();
		}
		else {
			final PayByOfpayFetch mPayFetch = new PayByOfpayFetch();
			// Uses the bean from the last setCardInfo; if the card list never loaded, this is the
			// default PayCardInfoBean from the field initialiser.
			mPayFetch.setParams(maccount, pwd, mInfoBean.Cardcode, pwd,
					mInfoBean.Amount);
			mPayFetch.request(new Handler() {
				public void handleMessage(Message msg) {
					// Result 2000 goes through mHandler as a success, -1 shows nothing, and any
					// other result shows the fetch's error description.
					if (msg.what == 2000) {
						Message popmsg = new Message();
						popmsg.what = ACTION_PAY_SUCCESS;
						mHandler.sendMessage(popmsg);
					} else if(msg.what ==-1){
						
					}else {
						Toast.makeText(mContext, mPayFetch.getErrorDes(), 0)
								.show();
					}

				}

			});
		}
	}
}
