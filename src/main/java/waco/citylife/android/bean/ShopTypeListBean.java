/*
 * Plain holder for a category and its child list; the list starts empty, never null.
 */
package waco.citylife.android.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 商圈及其子商圈
 * */
public class ShopTypeListBean {
	public int TypeCode;
	public String TypeName;
	public List<ShopTypeBean> ChildList = new ArrayList<ShopTypeBean>();
}
