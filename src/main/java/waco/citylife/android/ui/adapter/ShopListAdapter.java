package waco.citylife.android.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabetix.bitmapfetch.ImageFetcher;

import java.util.List;

import waco.citylife.android.R;
import waco.citylife.android.bean.ShopBean;
import waco.citylife.android.util.ShopUtil;

/**
 * 商户列表，子类在doRequest里取数据后appendData
 */
public abstract class ShopListAdapter extends BaseListViewAdapter<ShopListAdapter.ShopHolder, ShopBean> {

	protected String mSql;// 本地商户表的查询语句

	public ShopListAdapter(Context ctx) {
		super(ctx);
	}

	public ShopListAdapter(Context ctx, String sql) {
		super(ctx);
		mSql = sql;
	}

	public List<ShopBean> getList() {
		return mBeanList;
	}

	public void clear() {
		mBeanList.clear();
		notifyDataSetChanged();
	}

	@Override
	protected View createItem() {
		return View.inflate(context, R.layout.shop_item, null);
	}

	@Override
	protected ShopHolder initHolder(View view) {
		return initShopHolder(view);
	}

	static ShopHolder initShopHolder(View view) {
		ShopHolder holder = new ShopHolder();
		holder.pic = (ImageView) view.findViewById(R.id.pic);
		holder.shopName = (TextView) view.findViewById(R.id.shopName);
		holder.price = (TextView) view.findViewById(R.id.price);
		holder.address = (TextView) view.findViewById(R.id.address_text);
		holder.distance = (TextView) view.findViewById(R.id.distance);
		return holder;
	}

	@Override
	protected void setViewContent(ShopHolder holder, ShopBean bean, int position) {
		setShopView(holder, bean, mImageFetcher);
		holder.distance.setVisibility(View.GONE);
	}

	/**
	 * 商户图片、名称(有礼物的加礼物图标)、人均和地址
	 */
	static void setShopView(ShopHolder holder, ShopBean bean, ImageFetcher imageFetcher) {
		holder.pic.setTag(bean.SmallPicUrl);
		imageFetcher.loadImage(bean.SmallPicUrl, holder.pic, 0);
		ShopUtil.setGiftText(holder.shopName, bean.ShopName, bean.HasGift);
		holder.price.setText("人均: " + bean.AvgPrice + "元");
		holder.address.setText(bean.Address);
	}

	static class ShopHolder {
		ImageView pic;
		TextView shopName;
		TextView price;
		TextView address;
		TextView distance;
	}
}
