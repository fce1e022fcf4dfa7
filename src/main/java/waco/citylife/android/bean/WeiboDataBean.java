/*
 * Plain data holder for one weibo post, with an optional image and an optional reposted original.
 */
package waco.citylife.android.bean;

/**
 * 微博
 * */
public class WeiboDataBean {
	public String title;
	public String createdTime;
	public boolean hasImage;
	public String normalPic;
	public boolean hasThumb;// 有转发的原微博
	public String thumbTitle;
	public String thumbPic;
}
