/*
 * Maps four municipal city zone IDs to their province-level IDs and leaves every other ID
 * unchanged.
 */
package waco.citylife.android.util;

/**
 * 人气榜等按城市查询时, 直辖市用省级编码: 110100 -> 110000, 310100 -> 310000,
 * 500100 -> 500000, 120100 -> 120000; 其他城市不变。
 */
public class CityZoneIdUtil {

	public static int ZoneIDChanger(int zoneId) {
		switch (zoneId) {
		case 110100:
		case 310100:
		case 500100:
		case 120100:
			// Integer division drops the last four digits: 310100 / 10000 = 31, and 31 * 10000 =
			// 310000.
			return zoneId / 10000 * 10000;
		default:
			return zoneId;
		}
	}
}
