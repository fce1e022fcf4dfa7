/*
 * Holds shop category codes and maps each code to its display label.
 */
package waco.citylife.android.bean;

public class ShopType {
	public static int TYPE_SIZE = 5;
	public static int TYPE_ALL = 0;
	
	public static int TYPE_BAR = 937;
	public static int TYPE_KTV = 938;
	public static int TYPE_SAUNA = 939;
	public static int TYPE_TEA_HOUSE = 940;
	public static int TYPE_NET_BAR = 941;
	public static int TYPE_MUSIC = 942;
	public static int TYPE_NIGHT = 943;
	public static int TYPE_EAT = 944;
	
	
	/**
	 * Returns the label for codes 937 to 944 and an empty string for any other value, including
	 * TYPE_ALL. The checks are separate ifs, so with these distinct codes at most one assigns
	 * value; e.g. 939, TYPE_SAUNA, gets the label under that check.
	 */
	public static String GetTypeStr(int type){
		String value = "";
		//酒吧/夜总会
		if(type == TYPE_BAR){
			value = "酒吧/夜总会";
		}

		//KTV/RTV
		if(type == TYPE_KTV){
			value = "KTV/RTV";
		}
		
		//夜景/广场/公园
		if(type == TYPE_NIGHT){
			value = "夜景/广场/公园";
		}
		
		//桑拿/足浴/美容
		if(type == TYPE_SAUNA){
			value = "桑拿/足浴/美容";
		}
		
		//茶酒/咖啡/休闲
		if(type == TYPE_TEA_HOUSE){
			value = "茶酒/咖啡/休闲";
		}
		
		//网吧/电玩/体育
		if(type == TYPE_NET_BAR){
			value = "网吧/电玩/体育";
		}
		
		//音乐/影剧/文化
		if(type == TYPE_MUSIC){
			value = "音乐/影剧/文化";
		}
		
		//夜宵/养生/保健
		if(type == TYPE_EAT){
			value = "夜宵/养生/保健";
		}		
		return value;
	}
}
