/*
 * Builds an ExoPlayer that loops its single item, stays muted and starts as soon as it is
 * prepared, with playback errors passed to onError. The caller owns the returned player and must
 * pass it to releasePlayer, which ignores null.
 */
package com.melrano.count.app.common.utils

import android.content.Context
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player

/** Plays a looping muted background video. */
object ExoPlayerCacheUtil {
    fun buildCachedPlayer(context: Context, url: String, onError: (Exception) -> Unit): ExoPlayer =
        ExoPlayer.Builder(context).build().apply {
            repeatMode = Player.REPEAT_MODE_ONE
            volume = 0f
            addListener(object : Player.Listener {
                override fun onPlayerError(error: PlaybackException) = onError(error)
            })
            setMediaItem(MediaItem.fromUri(url))
            prepare()
            playWhenReady = true
        }

    fun releasePlayer(player: ExoPlayer?) {
        player?.release()
    }
}
