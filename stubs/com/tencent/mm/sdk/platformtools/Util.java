// Stand-in for WeChat SDK's platformtools.Util (only stringsToList).
package com.tencent.mm.sdk.platformtools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Util {
	public static List<String> stringsToList(String[] strings) {
		return new ArrayList<String>(Arrays.asList(strings));
	}
}
