/*
 * Static zone and group lists, which must be filled before getCode or getPosition runs.
 */
package waco.citylife.android.bean;

import java.util.List;

public class ShopGroup {
	public static List<String> zoneName = null;
	public static List<Integer> zonecode = null;
	public static List<String> groupName = null;
	public static List<Integer> groupcode = null;

	
	
	public static int getCode(int position){
		int code = 0;
		code=groupcode.get(position);
		
		return code;
	}
	
	/**
	 * Returns the last matching index, or 0 if none matches; for groupcode [5, 9, 5], code 5 gives
	 * 2.
	 */
	public static int getPosition(int code){
		int index=0;
		for (int i=0;i<groupcode.size();i++){
			if (code==groupcode.get(i)){
			index=i;
			}
		}
		return index;
	}
}
