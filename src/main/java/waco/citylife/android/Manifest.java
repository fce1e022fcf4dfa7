/*
 * Declares the app's custom JPush message permission name as a constant.
 */
package waco.citylife.android;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE="waco.citylife.android.permission.JPUSH_MESSAGE";
    }
}
