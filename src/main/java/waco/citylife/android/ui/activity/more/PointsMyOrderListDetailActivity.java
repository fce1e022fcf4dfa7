/*
 * Shows the current session's orders as a paged list. onCreate builds an anonymous
 * BaseListViewAdapter, starts its first request, and only then binds it to the ListView in
 * initview. Each doRequest fetches the next page of ten through OrderListFetch, appends the rows,
 * and hides the footer once a short page arrives. Tapping a row passes its OrderListBean as the
 * "OrderListBean" extra to PointsMyOrderListDetailitemActivity.
 */
package waco.citylife.android.ui.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import waco.citylife.android.R;
import waco.citylife.android.bean.OrderListBean;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.fetch.OrderListFetch;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.ui.adapter.BaseListViewAdapter;
import waco.citylife.android.util.TimeUtil;

public class PointsMyOrderListDetailActivity extends BaseActivity
{
	
    /**
     * Created in intiadapter, so intiadapter must run before request or initListViews touch this
     * field.
     */
    public BaseListViewAdapter<ViewHolder, OrderListBean> adapter;

    final int LOAD_PRODUCT_GALLERY_PIC = 0;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.points_myorderlist );

        // Adapter creation comes first because both the request on the next line and initview
        // dereference adapter.
        intiadapter();
        adapter.request();
        initview();
    }
    
    public void intiadapter(){
        adapter = new BaseListViewAdapter<ViewHolder, OrderListBean>(this){
        	// Starts at -1 so that the increment in doRequest makes the first request ask for page
        	// 0; each later call asks for the next page.
        	private int page=-1;
        	
        	@Override
        	protected void setViewContent(ViewHolder holder, final OrderListBean bean, int position) {
        		holder.ordernumber.setText(bean.OrderID);
        		holder.isget.setText(bean.ShipmentsStatusDesc);
        		holder.giftname.setText(bean.Product);
        		// AddDate is parsed as a long timestamp and shown as a relative time through
        		// TimeUtil; a non-numeric value throws NumberFormatException.
        		holder.ordertime.setText(TimeUtil.getTimediffence(Long.valueOf(bean.AddDate)));
        		holder.item.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(PointsMyOrderListDetailActivity.this,PointsMyOrderListDetailitemActivity.class);
						// The key "OrderListBean" must match the one the detail screen reads back
						// with getSerializableExtra.
						intent.putExtra("OrderListBean", bean);
						context.startActivity(intent);
					}
        		});
        	}
        		
			@Override
			protected View createItem() {
				return View.inflate(PointsMyOrderListDetailActivity.this, R.layout.points_myorderlist_item, null);
			}
			
			@Override
			protected void doRequest() {
				final OrderListFetch orderlistfetch = new OrderListFetch();
				page++;
				// Asks for ten rows per page; the size checks against 10 below rely on this page
				// size.
				orderlistfetch.setParamters( UserSessionManager.getSessionID(), page, 10 );
				orderlistfetch.request( new Handler()
				{
					@Override public void handleMessage( Message msg )
					{
						if ( msg.what == 0 )
						{
							getlist = orderlistfetch.getlist();
							// An empty first page means the user has no orders, so the footer is
							// switched with changeFooter and a toast says so. An empty later page
							// falls to the else branch, where size 0 < 10 with page > 0 hides the
							// footer and reports that all data has loaded.
							if ( getlist.size() == 0 && page == 0 )
							{
								View view = mFootView;
								changeFooter(view,5);
								Toast.makeText( PointsMyOrderListDetailActivity.this, "您还没有订单", 500 ).show();
							}
							else
							{
								if ( getlist != null )
								{
									appendData( getlist );
								}
								// Example: 4 orders on page 0 hide the footer silently; 10 orders
								// on page 0 keep it so another page can load; 3 orders on page 1
								// hide it and show the all-loaded toast.
								if ( getlist.size() < 10 && page == 0 && getlist.size()>0 )
    							{
    								setFootViewGone();
    							}
								else if ( getlist.size() < 10 && page > 0 )
								{
    								setFootViewGone();
									Toast.makeText( PointsMyOrderListDetailActivity.this, "已加载完全部数据", 500 ).show();
								}
							}

						}
					}

				} );

			}

			@Override
			protected ViewHolder initHolder(View view) {
				ViewHolder holder = new ViewHolder();
				holder.ordernumber = (TextView)view.findViewById( R.id.textView3 );
				holder.item = view.findViewById( R.id.LinearLayout_orderlist);
				holder.isget = (TextView)view.findViewById( R.id.textView4 );
				holder.giftname = (TextView)view.findViewById( R.id.textView5 );
				holder.ordertime = (TextView)view.findViewById( R.id.textView6 );
				return holder;
			}
        };
    }
    private List<OrderListBean> getlist;

    private void initview()
    {

        initTitle( "我的订单" );

        ListView listView = (ListView)findViewById( R.id.listView_order_list );
        adapter.initListViews(listView);
        Button backbtn = (Button) findViewById( R.id.points_mall_product_back );
    	backbtn.setOnClickListener( new View.OnClickListener()
		{
			public void onClick( View v )
			{
				PointsMyOrderListDetailActivity.this.finish();
			}
		} );

    }
    class ViewHolder{
    	View item;
        TextView giftname;
        TextView ordernumber;

        TextView ordertime;

        TextView isget;
    }

}
