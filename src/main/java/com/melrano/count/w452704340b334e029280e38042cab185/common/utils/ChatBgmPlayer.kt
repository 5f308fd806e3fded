/*
 * Keeps one MediaPlayer and the url it plays. play reuses the player for the same url; otherwise
 * it releases the old one and prepares a new looping player that starts once prepared.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.common.utils

import android.media.MediaPlayer

/** The chat's background music: one looping track at a time. */
object ChatBgmPlayer {
    private var player: MediaPlayer? = null
    private var url: String? = null

    fun play(url: String) {
        val current = player
        // The same url resumes the existing player instead of preparing it again.
        if (current != null && this.url == url) {
            if (!current.isPlaying) current.start()
            return
        }
        release()
        this.url = url
        player = MediaPlayer().apply {
            isLooping = true
            setOnPreparedListener { it.start() }
            // An error releases the player and clears url, so the next play builds a fresh player.
            setOnErrorListener { _, _, _ -> release(); true }
            try {
                setDataSource(url)
                prepareAsync()
            } catch (e: Exception) {
                LogUtil.e("ChatBgmPlayer", "play failed: ${e.message}")
            }
        }
    }

    fun pause() {
        player?.takeIf { it.isPlaying }?.pause()
    }

    fun release() {
        player?.release()
        player = null
        url = null
    }
}
