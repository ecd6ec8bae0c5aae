/*
 * Subclasses NativeAdWorker_6018 without adding or overriding any members.
 */
package jp.tjkapp.adfurikunsdk.moviereward

class RectangleWorker_6018: NativeAdWorker_6018() {
}
