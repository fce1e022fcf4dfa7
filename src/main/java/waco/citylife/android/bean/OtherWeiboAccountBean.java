/*
 * Plain holder for another user's linked account type and ID.
 */
package waco.citylife.android.bean;

/**
 * 其他用户绑定的账号
 * */
public class OtherWeiboAccountBean {
	public int AccountType;// 1新浪 3QQ 4人人
	public long WeiboUID;
}
