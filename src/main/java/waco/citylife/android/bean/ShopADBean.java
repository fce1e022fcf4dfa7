/*
 * Plain holder for one ad: image, link and display interval.
 */
package waco.citylife.android.bean;

/**
 * 周边广告
 * */
public class ShopADBean {
	public int Icon;
	public String IconUrl;// 广告图片
	public String ADUrl;// 广告链接
	public int Time;// 轮播间隔(秒)
}
