/*
 * Callbacks for the playback, fullscreen and volume events of a Facebook MediaView; each one
 * receives the view concerned, and onVolumeChange also gets the new volume.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import com.facebook.ads.MediaView

interface FBLowerMediaViewListener {
    fun onPlay(mediaView: MediaView?)
    fun onPause(mediaView: MediaView?)
    fun onComplete(mediaView: MediaView?)
    fun onEnterFullscreen(mediaView: MediaView?)
    fun onExitFullscreen(mediaView: MediaView?)
    fun onFullscreenBackground(mediaView: MediaView?)
    fun onFullscreenForeground(mediaView: MediaView?)
    fun onVolumeChange(mediaView: MediaView?, volume: Float)
}
