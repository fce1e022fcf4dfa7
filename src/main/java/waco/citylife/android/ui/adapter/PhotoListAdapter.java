package waco.citylife.android.ui.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import waco.citylife.android.bean.PicBean;
import waco.citylife.android.bean.ShopPicBean;
import waco.citylife.android.bean.UserPicBean;
import waco.citylife.android.ui.activity.friend.DialogPhotoListAdapter;

/**
 * 相册大图：商户相册用mList，用户相册(picListType为2)用uList，商品图片用productpiclist(图片URL)
 */
public class PhotoListAdapter extends DialogPhotoListAdapter {
	public int picListType = 0;
	public List<UserPicBean> uList = new ArrayList<UserPicBean>();
	public List<String> productpiclist = new ArrayList<String>();

	public PhotoListAdapter(Context context) {
		super(context);
	}

	@Override
	public int getCount() {
		if (picListType == 2) {
			return uList.size();
		}
		if (productpiclist.size() > 0) {
			return productpiclist.size();
		}
		return mList.size();
	}

	@Override
	public PicBean getItem(int position) {
		if (picListType == 2) {
			return uList.get(position);
		}
		if (productpiclist.size() > 0) {
			PicBean bean = new PicBean();
			bean.SmallPicUrl = productpiclist.get(position);
			bean.BigPicUrl = productpiclist.get(position);
			return bean;
		}
		return mList.get(position);
	}

	public UserPicBean getUserPicItem(int position) {
		return uList.get(position);
	}

	public ShopPicBean getShopPicItem(int position) {
		return (ShopPicBean) mList.get(position);
	}
}
