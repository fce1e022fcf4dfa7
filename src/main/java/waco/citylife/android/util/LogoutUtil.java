/*
 * Clears a user's session on logout and manages three named image caches. It also detects an
 * upgrade by comparing the installed versionCode with one saved in SharePrefs. CleanData clears
 * the push alias, records the user ID under key_recently_ds, deletes that user's friends and
 * resets the stored and in-memory session. Both version checks save the current version on every
 * call, so each reports an upgrade only on the first call after it.
 */
package waco.citylife.android.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.jpush.android.api.JPushInterface;

import com.brabetix.bitmapfetch.ImageCache;
import com.brabetix.util.LogUtil;

import waco.citylife.android.data.SystemConst;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.table.UserTable;

public class LogoutUtil {

	private final static String IsNeedCleanDataBase = "last_apk_version"; 

	public static void CleanData(){
		//清除推送的别名.
		JPushInterface.setAliasAndTags(  SystemConst.appContext , "" ,  null);	
		// Must be read before key_user_uid is reset to 0 below; otherwise the record and the
		// friend deletion would use uid 0.
		int uid = SharePrefs.get(SystemConst.appContext, "key_user_uid", 0);
		
		SharePrefs.set(  SystemConst.appContext , "key_recently_ds", String.valueOf( uid ) );

		UserTable.DeleAllFriend(SystemConst.appContext, String.valueOf(uid));
		SharePrefs.set(SystemConst.appContext, "key_user_detailinfo", "");
		
		SharePrefs.set(SystemConst.appContext, "key_sessionID", "");
		SharePrefs.set(SystemConst.appContext, "key_user_uid", 0);
		SharePrefs.set(SystemConst.appContext, "key_login_type", 0);
		UserSessionManager.setWeiboBindStatus( false, null );
		UserSessionManager.setUserInfo( null );
	}

	/**
	 * 关闭图片缓存
	 */
	public static void ColseImageFetch(){
		LogUtil.v("logoutUtil", " ColseImageFetch()");
		// Builds new ImageCache objects for the three cache names and closes those objects.
		ImageCache mImageCache = new ImageCache(SystemConst.appContext, "thumbs");
		ImageCache mImageCache1 = new ImageCache(SystemConst.appContext, "big_image");
		ImageCache mImageCache2 = new ImageCache(SystemConst.appContext, "gifts");
		mImageCache.close();
		mImageCache1.close();
		mImageCache2.close();
	}

	/**
	 * 清除图片缓存
	 */
	public static void CleanImageCache(){
		LogUtil.v("logoutUtil", " Clean ImageCache");
		ImageCache mImageCache = new ImageCache(SystemConst.appContext, "thumbs");
		ImageCache mImageCache1 = new ImageCache(SystemConst.appContext, "big_image");
		ImageCache mImageCache2 = new ImageCache(SystemConst.appContext, "gifts");
		mImageCache.clearCache();
		mImageCache1.clearCache();
		mImageCache2.clearCache();
	}
	
	/**
	 * 根据版本判断是否需要清理数据库，版本升级后返回true
	 */
	public static boolean IsNeedCleanDataBase(){

		// Example: with 12 saved and 13 installed, the call returns true and saves 13; the next
		// call compares 13 with 13 and returns false. With nothing saved, the default 0 makes the
		// first run return true.
		boolean isNeedCleanDataBase = false;
		try {
			PackageInfo packageInfo = SystemConst.appContext.getPackageManager().getPackageInfo("waco.citylife.android", 0);
			int currentVersion = packageInfo.versionCode;
			int lastVersion = SharePrefs.get(SystemConst.appContext, IsNeedCleanDataBase, 0);

			LogUtil.v("waco.citylife.android", "currentVersion:" + currentVersion + " lastVersion:" + lastVersion );
			
			if( currentVersion > lastVersion ){
				SharePrefs.set(SystemConst.appContext, IsNeedCleanDataBase,  currentVersion );
				isNeedCleanDataBase = true;
			}
			else{
				// A lower installed version is saved as well, so a downgrade followed by an
				// upgrade reports true again.
				SharePrefs.set(SystemConst.appContext, IsNeedCleanDataBase,  currentVersion );
			}

		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, nothing is saved and the result is false.
			e.printStackTrace();
		}
		return isNeedCleanDataBase;
	}
	
	/**
	 * 根据版本判断是否升级过.
	 * isNeedUpVersion 保存上次版本号的键.
	 */
	public static boolean IsUpVersion( String isNeedUpVersion ){
		// Same check as IsNeedCleanDataBase but under a caller-chosen key, so each key tracks its
		// own saved version.
		boolean isNeedClean =  false;
		try {
			PackageInfo packageInfo = ( SystemConst.appContext ).getPackageManager().getPackageInfo("waco.citylife.android", 0);
			int currentVersion = packageInfo.versionCode;
			int lastVersion = SharePrefs.get( SystemConst.appContext, isNeedUpVersion, 0 );

			LogUtil.v("waco.citylife.android", "currentVersion:" + currentVersion + " lastVersion:" + lastVersion );
			
			if( currentVersion > lastVersion ){
				SharePrefs.set( SystemConst.appContext, isNeedUpVersion,  currentVersion );
				isNeedClean = true;
			}
			else{
				SharePrefs.set( SystemConst.appContext, isNeedUpVersion,  currentVersion );
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return isNeedClean;
	}
}
