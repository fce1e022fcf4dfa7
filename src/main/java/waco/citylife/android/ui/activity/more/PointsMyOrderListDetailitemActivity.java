/*
 * Displays one order that arrives as the serializable "OrderListBean" extra. It fills the labelled
 * fields from the bean and shows the pickup section only when ReceiveType is 0. It also offers a
 * button that places a phone call and one that closes the screen.
 */
package waco.citylife.android.ui.activity.more;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import waco.citylife.android.R;
import waco.citylife.android.bean.OrderListBean;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.util.TimeUtil;

public class PointsMyOrderListDetailitemActivity extends BaseActivity
{
	
	private OrderListBean mBean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.points_myorderlistdeatil);
		// The extra must be present, because initview dereferences mBean without a check.
		mBean = (OrderListBean) this.getIntent().getSerializableExtra("OrderListBean");
		initview();
	}

	private void initview()
	{
		initTitle("订单详情");
		
		TextView paystaus = (TextView) findViewById(R.id.txvs_1);
		TextView PayCode = (TextView) findViewById(R.id.txvs_2);
		TextView Deadline = (TextView) findViewById(R.id.txvs_3);
		TextView OrderID = (TextView) findViewById(R.id.txvs_4);
		TextView Product = (TextView) findViewById(R.id.txvs_5);
		TextView needpoints = (TextView) findViewById(R.id.txvs_6);
		TextView ReceiveType = (TextView) findViewById(R.id.txvs_7);
		TextView ReceiverTel = (TextView) findViewById(R.id.txvs_8);
		final View layout = findViewById(R.id.product_detailssss);
		Button callphone = (Button) findViewById(R.id.button1);
		
		paystaus.setText(mBean.PayStatusDesc);
		PayCode.setText(mBean.PayCode);
		// Deadline is treated as a numeric timestamp string and rendered as a relative time, the
		// same way the list screen renders AddDate.
		Deadline.setText(TimeUtil.getTimediffence(Long.valueOf(mBean.Deadline)));
		OrderID.setText(mBean.OrderID);
		Product.setText(mBean.Product);
		callphone.setOnClickListener( new View.OnClickListener()
		{

			public void onClick( View v )
			{
				// ACTION_CALL dials at once instead of opening the dialer, and needs the
				// CALL_PHONE permission; the number is fixed, not taken from the bean.
				Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:01234567890"));
				PointsMyOrderListDetailitemActivity.this.startActivity(intent);		
			}
		});
		
		
		// ReceiveType 0 shows the self-pickup label and the product_detailssss section; any other
		// value hides that section and shows the courier label.
		if (mBean.ReceiveType == 0)
		{
			ReceiveType.setText("自领");
			layout.setVisibility(View.VISIBLE);
		}
		else
		{
			layout.setVisibility(View.GONE);
			ReceiveType.setText("快递方式");
		}
		// Price is turned into text first, because setText has an int overload that treats its
		// argument as a resource id.
		needpoints.setText(mBean.Price+"");
		ReceiverTel.setText(mBean.ReceiverTel);
		Button backbtn = (Button) findViewById( R.id.points_mall_product_back );
    	backbtn.setOnClickListener( new View.OnClickListener()
		{
			public void onClick( View v )
			{
				PointsMyOrderListDetailitemActivity.this.finish();
			}
		} );
	}
	
}
