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
        Point size = new Point(0, 0);
        if (activity != null) {
            size.set(activity.getResources().getDisplayMetrics().widthPixels,
                    activity.getResources().getDisplayMetrics().heightPixels);
        }
        return size;
    }

    public static AdfurikunViewHolder createViewHolder(Activity activity, int width, int height) {
        return new AdfurikunViewHolder(width, height);
    }

    /**
     * 広告ネットワークのSDKのクラスが読み込めるか
     */
    static boolean isClassAvailable(String adNetworkKey, String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            LogUtil.debug("adfurikun", adNetworkKey + ": " + className + " is not found");
            return false;
        }
    }
}
