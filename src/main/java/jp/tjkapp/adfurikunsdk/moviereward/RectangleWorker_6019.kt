package jp.tjkapp.adfurikunsdk.moviereward

/**
 * ADNW: AdMob
 */
class RectangleWorker_6019 : NativeAdWorker_6019() {
}
