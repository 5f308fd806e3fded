package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat

import android.media.MediaPlayer
import android.view.View
import androidx.activity.viewModels
import com.google.android.exoplayer2.ExoPlayer
import com.melrano.count.app.common.base.BaseActivity
import com.melrano.count.app.common.utils.ExoPlayerCacheUtil
import com.melrano.count.app.common.utils.GlideUtil
import com.melrano.count.app.common.utils.LogUtil
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.MessageListRequest
import com.melrano.count.app.databinding.ActivityMainChatBinding
import com.melrano.count.app.ui.adapter.chat.MainChatAdapter
import com.melrano.count.app.viewmodel.ads.AdsViewModel
import com.melrano.count.app.viewmodel.chat.ChatViewModel

class MainChatActivity : BaseActivity<ActivityMainChatBinding, ChatViewModel>() {

    private val TAG = this.javaClass.simpleName          // TAG used for log messages
    private var messages = mutableListOf<MessageListRequest>()
    private var mainChatAdapter: MainChatAdapter? = null

    private val adsViewModel: AdsViewModel by viewModels()  // View model for ads
    private var exoPlayer: ExoPlayer? = null// Holds ExoPlayer reference for video playback 
    private var mediaPlayer: MediaPlayer? = null// Holds MediaPlayer reference for audio playback 
    override fun getViewBinding(): ActivityMainChatBinding {// Inflate the view binding for this activity 
        return ActivityMainChatBinding.inflate(layoutInflater)
    }

    // Declare the ViewModel type used by this activity 
    override fun getViewModelClass(): Class<ChatViewModel> {
        return ChatViewModel::class.java
    }

    private fun rollbackPendingUserMessage() {
        // Only a trailing message whose role is "user" is dropped; an empty list or a list ending
        // in another role is left unchanged but still redrawn.
        if (messages.isNotEmpty() && messages.lastOrNull()?.role == "user") {
            messages.removeAt(messages.size - 1)
        }
        mainChatAdapter?.setData(messages)
        mainChatAdapter?.notifyDataSetChanged()
        // Guarded because an empty list would give scroll position -1.
        if (messages.isNotEmpty()) {
            binding.recyclerView.scrollToPosition(messages.size -  1 )
        }
    }

    // Decide whether the background should be treated as a video or image 
    private fun loadBackground(url: String?) {
        // A null URL becomes an empty string and so takes the image branch.
        val backgroundUrl = url.orEmpty()
        // The extension check ignores case, so ".MP4" is also played as video.
        if (backgroundUrl.endsWith(".mp4", true)) {
            // Hide image view and show video view 
            binding.img.visibility =  View.GONE
            binding.videoView.visibility =  View.VISIBLE
            // Prepare ExoPlayer with local caching 
            releaseVideoPlayer()
            // The old player was released just before, so a replaced player is not left attached
            // to the view.
            exoPlayer = ExoPlayerCacheUtil.buildCachedPlayer(
                this,
                backgroundUrl
            ) { error ->
                LogUtil.e(TAG, "Video playback error: ${error.message}")
                // Release the player when an error occurs 
                releaseVideoPlayer()
                // Fall back to loading the URL as an image if playback fails 
                binding.img.visibility =  View.VISIBLE
                binding.videoView.visibility =  View.GONE
                // On playback failure the same URL is passed to the image loader instead.
                GlideUtil.loadImage(this, backgroundUrl, binding.img)
            }
            binding.videoView.player = exoPlayer
        } else {
            // Show image view and hide video view when URL is not a video 
            binding.img.visibility =  View.VISIBLE
            binding.videoView.visibility =  View.GONE
            // Clear any existing player before showing image content 
            releaseVideoPlayer()
            // If not video, treat as image 
            GlideUtil.loadImage(this, backgroundUrl, binding.img)
        }
    }

    // Release video player and detach from view 
    private fun releaseVideoPlayer() {
        ExoPlayerCacheUtil.releasePlayer(exoPlayer)
        exoPlayer = null
        binding.videoView.player = null
    }

    // Release audio player and reset state 
    private fun releaseMediaPlayer() {
        mediaPlayer?.let {
            // stop() is called only while playing; reset and release run either way.
            if (it.isPlaying) it.stop()
            it.reset()
            it.release()
        }
        // Nulled so a repeated call skips the let block and does nothing.
        mediaPlayer = null
    }
}
