package waco.citylife.android.ui.adapter;

import android.content.Context;
import android.view.View;

import java.text.DecimalFormat;

import waco.citylife.android.R;
import waco.citylife.android.bean.NearShopBean;

/**
 * 附近商户列表，商户行同ShopListAdapter，另外显示距离
 */
public abstract class ShopNearListAdapter extends BaseListViewAdapter<ShopListAdapter.ShopHolder, NearShopBean> {

	public ShopNearListAdapter(Context ctx) {
		super(ctx);
	}

	public void clearn() {
		mBeanList.clear();
	}

	public void setRequestStatus(int status) {
		changeFooter(mFootView, status);
	}

	@Override
	protected View createItem() {
		return View.inflate(context, R.layout.shop_item, null);
	}

	@Override
	protected ShopListAdapter.ShopHolder initHolder(View view) {
		return ShopListAdapter.initShopHolder(view);
	}

	@Override
	protected void setViewContent(ShopListAdapter.ShopHolder holder, NearShopBean bean, int position) {
		ShopListAdapter.setShopView(holder, bean, mImageFetcher);
		holder.distance.setText(DistanceFormat(bean.Distance));
		holder.distance.setVisibility(View.VISIBLE);
	}

	/**
	 * 距离格式化：100 → "<100m"；456 → "450m"；2500 → "2.5km"；12345 → "12km"
	 */
	static String DistanceFormat(int distance) {
		if (distance <= 100) {
			return "<100m";
		} else if (distance <= 1000) {
			return distance / 10 * 10 + "m";
		} else if (distance <= 10000) {
			return new DecimalFormat("0.0").format(distance / 1000f) + "km";
		}
		return distance / 1000 + "km";
	}
}
