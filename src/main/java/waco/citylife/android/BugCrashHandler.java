/*
 * Process-wide handler for uncaught exceptions. It writes the full stack trace to the log and
 * sends it to MobclickAgent.reportError, then hands the same exception to whatever default handler
 * was installed before it. init must run before a crash so that the context and the previous
 * handler are set.
 */
package waco.citylife.android;

import android.content.Context;

import com.brabetix.util.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 未捕获异常的处理：记下异常堆栈并上报友盟，再交给系统默认的处理
 */
public class BugCrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "BugCrashHandler";

	/**
	 * A single instance, so the check in init can compare the current default handler with it.
	 */
	private static BugCrashHandler INSTANCE = new BugCrashHandler();

	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private BugCrashHandler() {
	}

	public static BugCrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		mContext = context;
		// Application 再次创建时不把自己当作默认处理，免得循环调用
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter writer = new StringWriter();
		ex.printStackTrace(new PrintWriter(writer));
		String info = writer.toString();
		LogUtil.e(TAG, info);
		MobclickAgent.reportError(mContext, info);
		// Passing the exception on lets the earlier handler finish the crash as usual; with no
		// earlier handler, this method simply returns.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
