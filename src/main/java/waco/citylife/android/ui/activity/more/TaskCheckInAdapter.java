/*
 * List adapter whose rows show a nearby shop's name and keyword with a check-in button.
 * BaseListViewAdapter drives each row through createItem, initHolder and setViewContent, and the
 * footer's click listener calls doRequest. checkInShop and doRequest have empty bodies here, so
 * loading and checking in do nothing unless a subclass overrides them. DistanceFormat turns a
 * distance in metres into a short display string.
 */
package waco.citylife.android.ui.activity.more;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.List;

import waco.citylife.android.R;
import waco.citylife.android.bean.NearShopBean;
import waco.citylife.android.ui.adapter.BaseListViewAdapter;

public class TaskCheckInAdapter extends BaseListViewAdapter<TaskCheckInHolder, NearShopBean> {
	
	public TaskCheckInAdapter(Context ctx) {
		super(ctx);
		// Overwrites the inherited thumbnail size with the image_detail_pager_margin dimension.
		mImageThumbSize = context.getResources().getDimensionPixelSize(R.dimen.image_detail_pager_margin);
	}
	
	@Override
	protected void setViewContent(final TaskCheckInHolder holder , final NearShopBean bean, int position) {
		
		holder.shopName.setText(bean.ShopName);
	    holder.keyword.setText(bean.Keyword);
	    // The listener is reset on each bind, so a recycled row's button always refers to the bean
	    // now shown in it.
	    holder.checkInBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkInShop(holder.checkInBtn, bean);
			}
		});
	}
	
	protected void checkInShop(View view , NearShopBean bean){
		
	}
	
	/**
	 * Passes the load status to the base class's footer view.
	 */
	public void setRequestStatus(int status) {
		changeFooter(mFootView, status);
	}

	/**
	 * 距离格式化
	 */
	protected String DistanceFormat(float Distancevaluet) {
		// Rounds by band: up to 100 shows "<100m"; up to 1000 truncates to tens (456.7 gives 45,
		// then "450m"); up to 10000 shows one decimal in km (2340 gives "2.3km"); above that the
		// value is truncated to whole km (25000 gives "25km").
		String Spitstr = "";
		DecimalFormat df = new DecimalFormat("0.0");
		if (Distancevaluet <= 100) {
			Spitstr = "<100m";
		} else if (Distancevaluet <= 1000) {
			int Disinit = (int) (Distancevaluet / 10);
			Disinit = Disinit * 10;
			Spitstr = String.valueOf(Disinit + "m");
		} else if (Distancevaluet <= 10000) {
			Distancevaluet = Distancevaluet / 1000.0F;
			Spitstr = String.valueOf(df.format(Distancevaluet) + "km");
		} else if (Distancevaluet < 10000000) {
			int Dis = (int) Distancevaluet;
			Spitstr = String.valueOf(Dis / 1000 + "km");
		} else {
			int Disinit = (int) (Distancevaluet / 1000);
			Spitstr = String.valueOf(Disinit + "km");
		}
		return Spitstr;
	}
	
	@Override
	protected View.OnClickListener getOnClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the footer retries the load through doRequest.
				doRequest();
			}
		};
	}

	@Override
	protected TaskCheckInHolder initHolder(View view) {
		TaskCheckInHolder holder = new TaskCheckInHolder();
		holder.shopName = (TextView)view.findViewById(R.id.shop_name);
		holder.keyword = (TextView)view.findViewById(R.id.keyword);
		holder.checkInBtn = (Button)view.findViewById(R.id.check_in_btn);
		return holder;
	}

	@Override
	protected View createItem() {
		return View.inflate(context, R.layout.task_check_int_item, null);
	}

	@Override
	protected void doRequest() {
	}
	
	protected List<NearShopBean> getBeanList(){
		return mBeanList;
	}
	
	/**
	 * Empties the backing list without notifying the list view, so the caller must refresh it.
	 */
	public void clearn(){
		mBeanList.clear();
	}
	
}
