/*
 * Holds the fields inherited from PicBean plus the shop that owns the image.
 */
package waco.citylife.android.bean;

/**
 * 商户图片
 * */
public class ShopPicBean extends PicBean {
	public int ShopID;
}
