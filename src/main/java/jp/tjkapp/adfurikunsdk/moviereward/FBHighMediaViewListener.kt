/*
 * Callbacks for a Facebook MediaView's playback: play, pause, completion, volume changes, and
 * entering, leaving, backgrounding or foregrounding fullscreen, each passing the possibly null
 * view.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import com.facebook.ads.MediaView

interface FBHighMediaViewListener {
    fun onPlay(mediaview: MediaView?)
    fun onVolumeChange(mediaview: MediaView?, volume: Float)
    fun onPause(mediaview: MediaView?)
    fun onComplete(mediaview: MediaView?)
    fun onEnterFullscreen(mediaview: MediaView?)
    fun onExitFullscreen(mediaview: MediaView?)
    fun onFullscreenBackground(mediaview: MediaView?)
    fun onFullscreenForeground(mediaview: MediaView?)
}
