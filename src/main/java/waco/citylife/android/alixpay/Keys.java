/*
 * Holds partner, seller, merchant private key and Alipay public key constants as static strings.
 */
package waco.citylife.android.alixpay;

public final class Keys {
	//合作身份者id
	public static final String DEFAULT_PARTNER = "";
	
	//商家
	public static final String DEFAULT_SELLER = "";

	// 商户的私钥
	public static final String PRIVATE = "";
	
	// 支付宝的公钥
	public static final String PUBLIC = "";
}
