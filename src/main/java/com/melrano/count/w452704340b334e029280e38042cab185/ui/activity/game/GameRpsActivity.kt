/*
 * Runs a rock-paper-scissors exchange with the server through HaremViewModel. initData asks to
 * start a game for roleId, and the start answer stores gameId and types the intro. Each gesture
 * tap sends gameId with ROCK, SCISSORS or PAPER, and the play answer or any error is typed out.
 * All animation runs as runnables on countdownHandler, with at most one thinking runnable and one
 * typewriter runnable tracked at a time. A tap starts the thinking runnable, and any typed text
 * cancels it.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.game

import android.os.Handler
import android.os.Looper
import android.view.View
import com.melrano.count.w452704340b334e029280e38042cab185.R
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseActivity
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.ActivityGameRpsBinding
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.harem.HaremViewModel
import kotlin.jvm.internal.Ref

/**
 * The finger-guessing drinking game (猜拳行酒令) with a harem role (extras roleId, aiName): the role's
 * lines are typed out; while a round is played the role is shown thinking.
 */
class GameRpsActivity : BaseActivity<ActivityGameRpsBinding, HaremViewModel>() {
    /**
     * Main-looper handler shared by both runnables; onDestroy clears everything posted to it.
     */
    val countdownHandler = Handler(Looper.getMainLooper())
    var typewriterRunnable: Runnable? = null
    /**
     * Non-null from a tap until the next typed text; play uses it to refuse a second gesture while
     * one is still awaiting its answer.
     */
    private var thinkingRunnable: Runnable? = null
    private var aiName = ""
    /**
     * Stays empty until the start answer arrives, so taps before then are ignored.
     */
    private var gameId = ""

    override fun getViewBinding(): ActivityGameRpsBinding = ActivityGameRpsBinding.inflate(layoutInflater)
    override fun getViewModelClass(): Class<HaremViewModel> = HaremViewModel::class.java

    override fun initData() {
        aiName = intent.getStringExtra("aiName").orEmpty()
        binding.title.text = getString(R.string.rps_title, aiName)
        viewModel.guessWineStart(intent.getIntExtra("roleId", 0))
    }

    override fun initObserver() {
        viewModel.guessWineStartResult.observe(this) {
            gameId = it.gameId.orEmpty()
            typeText(it.intro.orEmpty())
        }
        viewModel.guessWinePlayResult.observe(this) { typeText(it.text.orEmpty()) }
        // Errors also end the thinking state through typeText, so a failed play unblocks the
        // gestures.
        viewModel.errorState.observe(this) { typeText(it) }
    }

    override fun initClick() {
        binding.back.setOnClickListener { finish() }
        listOf(binding.rock to "ROCK", binding.scissors to "SCISSORS", binding.paper to "PAPER").forEach { (button, gesture) ->
            button.setOnClickListener { play(gesture) }
        }
    }

    private fun play(gesture: String) {
        if (gameId.isEmpty() || thinkingRunnable != null) return
        stopTyping()
        thinkingRunnable = ThinkingRunnable(Ref.IntRef(), this).also { countdownHandler.post(it) }
        viewModel.guessWinePlay(gameId, gesture)
    }

    fun thinkingText(dots: Int): CharSequence = getString(R.string.rps_thinking, aiName) + ".".repeat(dots)

    fun scrollDialogToBottom() {
        binding.scroll.fullScroll(View.FOCUS_DOWN)
    }

    /** Stops the thinking dots and types text out in their place. */
    private fun typeText(text: String) {
        thinkingRunnable?.let { countdownHandler.removeCallbacks(it) }
        thinkingRunnable = null
        stopTyping()
        typewriterRunnable = TypewriterRunnable(Ref.IntRef(), this, text).also { countdownHandler.post(it) }
    }

    private fun stopTyping() {
        typewriterRunnable?.let { countdownHandler.removeCallbacks(it) }
        typewriterRunnable = null
    }

    override fun onDestroy() {
        countdownHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
