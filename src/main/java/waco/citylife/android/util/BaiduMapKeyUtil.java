/*
 * Holds three map key strings; getMapKey returns mStrKey, which BDLbsUtil passes to setAK.
 */
package waco.citylife.android.util;

public class BaiduMapKeyUtil {
    public static final String mPcTestStrKey = "YOUR_BAIDU_PC_TEST_KEY";
    
    public static final String mStrKey = "YOUR_BAIDU_MAP_KEY";
    
    public static final String mTestStrKey = "YOUR_BAIDU_TEST_KEY";
	
	static public String getMapKey(){
		return mStrKey;
	}
}
