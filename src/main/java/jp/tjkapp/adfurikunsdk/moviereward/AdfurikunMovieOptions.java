/*
 * Process-wide user settings kept in static fields and shared by every caller; the age defaults to
 * 0, which reads as unset, and consent defaults to false.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

/**
 * 広告ネットワークへ渡すユーザー情報
 */
public class AdfurikunMovieOptions {
    private static int sCommonUserAge;
    private static boolean sHasUserConsent;

    /**
     * @return ユーザーの年齢（0以下は未設定）
     */
    public static int getCommonUserAge() {
        return sCommonUserAge;
    }

    public static void setCommonUserAge(int age) {
        sCommonUserAge = age;
    }

    public static boolean getHasUserConsent() {
        return sHasUserConsent;
    }

    public static void setHasUserConsent(boolean hasUserConsent) {
        sHasUserConsent = hasUserConsent;
    }
}
