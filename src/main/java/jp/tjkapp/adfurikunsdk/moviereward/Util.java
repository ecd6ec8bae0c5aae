/*
 * Shared helpers for the ad SDK: reading an activity's display size in pixels, building a view
 * holder, and finding classes by name so that ad-network code can be probed or built without a
 * compile-time link. Both lookups catch their failures, log them under the "adfurikun" tag and
 * return null or false, so callers must check the result.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.graphics.Point;

/**
 * SDKの共通処理
 */
public class Util {

    /**
     * 画面サイズを取得する（アクティビティが無ければ0x0）
     */
    public static Point getDisplaySize(Activity activity) {
        // Starting at 0x0 means a null activity still yields a Point instead of null, so callers
        // should treat a 0 width or height as unknown.
        Point size = new Point(0, 0);
        if (activity != null) {
            // The sizes are physical pixels from DisplayMetrics, not dp.
            size.set(activity.getResources().getDisplayMetrics().widthPixels,
                    activity.getResources().getDisplayMetrics().heightPixels);
        }
        return size;
    }

    public static AdfurikunViewHolder createViewHolder(Activity activity, int width, int height) {
        return new AdfurikunViewHolder(width, height);
    }

    /**
     * このパッケージのクラスを名前から生成する（クラスが無い・型が違う場合はnull）
     */
    static <T> T newInstance(Class<T> type, String className) {
        try {
            // The name is taken relative to this package, so "Foo" becomes
            // "jp.tjkapp.adfurikunsdk.moviereward.Foo", and the class needs an accessible
            // no-argument constructor. If the class is not a T, type.cast throws
            // ClassCastException, and the catch turns that into null too.
            return type.cast(Class.forName(Util.class.getPackage().getName() + "." + className)
                    .getDeclaredConstructor().newInstance());
        } catch (Exception e) {
            LogUtil.debug("adfurikun", className + " is not available: " + e);
            return null;
        }
    }

    /**
     * 広告ネットワークのSDKのクラスが読み込めるか
     */
    static boolean isClassAvailable(String adNetworkKey, String className) {
        try {
            // Class.forName also initialises the class, so the network SDK's static initialisers
            // run on the first probe.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            LogUtil.debug("adfurikun", adNetworkKey + ": " + className + " is not found");
            return false;
        }
    }
}
