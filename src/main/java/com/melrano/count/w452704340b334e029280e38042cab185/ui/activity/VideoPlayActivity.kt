/*
 * Reads the video extras, builds an ExoPlayer bound to the texture view, and starts it without
 * user action. Playback errors only show a toast, and the page stays open. onDestroy releases the
 * player, so each page instance owns exactly one player.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity

import android.content.pm.ActivityInfo
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.melrano.count.app.common.base.BaseViewModel
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseActivity
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.ToastUtil
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.ActivityVideoPlayBinding

/** Plays one classroom video, in the orientation it was made for (2 = landscape). */
class VideoPlayActivity : BaseActivity<ActivityVideoPlayBinding, BaseViewModel>() {
    private var player: ExoPlayer? = null

    override fun getViewBinding() = ActivityVideoPlayBinding.inflate(layoutInflater)
    override fun getViewModelClass() = BaseViewModel::class.java

    override fun initData() {
        // Any other value, including a missing extra (default 1), leaves the orientation request
        // untouched.
        if (intent.getIntExtra("video_orientation", 1) == 2) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
        binding.title.text = intent.getStringExtra("video_title")
        binding.desc.text = intent.getStringExtra("video_desc")
        player = ExoPlayer.Builder(this).build().also {
            it.setVideoTextureView(binding.videoView)
            it.addListener(object : Player.Listener {
                override fun onPlayerError(error: PlaybackException) {
                    ToastUtil.showMessage("视频加载失败")
                }
            })
            // A missing URL becomes an empty string here.
            it.setMediaItem(MediaItem.fromUri(intent.getStringExtra("video_url").orEmpty()))
            it.prepare()
            // Playback begins as soon as the player is ready, with no tap needed.
            it.playWhenReady = true
        }
    }

    override fun initClick() {
        binding.back.setOnClickListener { finish() }
    }

    override fun onDestroy() {
        // This frees the player's resources, and the field is cleared so the released instance is
        // not touched again.
        player?.release()
        player = null
        super.onDestroy()
    }
}
