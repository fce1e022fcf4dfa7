package waco.citylife.android.net;

/**
 * Holds the status codes passed to network callbacks and the base URLs that requests are built on;
 * NetFetcherImp shows its toast only for -99 and -101.
 */
public class NetConst {
	/**网络请求成功*/
	public static final int ERROR_CODE_SUCCESS=0;

	/**超时错误*/
	public static final int ERROR_CODE_TIMEOUT_ERROR=-101;

	/**socket超时错误*/
	public static final int ERROR_CODE_SOCKET_TIMEOUT=-99;

	/**解析错误*/
	public static final int ERROR_CODE_PARSE_FAILED=-98;

	/**不明错误*/
	public static final int ERROR_CODE_ERROR=-100;

	public static final String API_URL="http://api.app.example/API/";
	
	public static final String MSM_API_URL="http://sms.app.example/API/";
}
