// Stand-in for the cssky splash module: the "front ads" page, which asks the user to watch
// numberOfAds reward ads (through the host's listener) and then calls complete(). Its view is
// built in code: title, image, watched count, a "watch ad" button with a cooldown, an optional
// adult prompt and an optional floating icon.
package com.cssky.splash.fragment

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.cssky.splash.data.SplashAdData

class SplashFragment : Fragment() {

    interface SplashEventListener {
        fun loadImg(img: ImageView, url: String?)
        fun loadImg2(img: ImageView, url: String?)
        fun setImg(img: ImageView)
        fun showReward(hasLookAdNum: Int)
        fun showToast(msg: String)
        fun jumpUrl()
        fun complete()
    }

    companion object {
        private const val ARG_DATA = "splash_ad_data"
        private const val ARG_SHOW_FLOAT = "show_float"
        private const val STATE_WATCHED = "watched"

        fun newInstance(data: SplashAdData, showFloat: Boolean): SplashFragment =
            SplashFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_DATA, data)
                    putBoolean(ARG_SHOW_FLOAT, showFloat)
                }
            }
    }

    private var listener: SplashEventListener? = null
    private val handler = Handler(Looper.getMainLooper())
    private var watched = 0

    private var titleText: TextView? = null
    private var countText: TextView? = null
    private var watchButton: Button? = null

    private val enableButton = Runnable { watchButton?.isEnabled = true }

    @Suppress("DEPRECATION")
    private val data: SplashAdData by lazy {
        arguments?.getSerializable(ARG_DATA) as? SplashAdData
            ?: SplashAdData(1, null, null, null, null, true, 0L, null, null, null)
    }

    private val showFloat: Boolean get() = arguments?.getBoolean(ARG_SHOW_FLOAT) ?: false

    fun setSplashEventListener(l: SplashEventListener) {
        listener = l
    }

    /** Stops this page's pending callback (the button cooldown) and lets the button be used again. */
    fun removeCallback() {
        handler.removeCallbacksAndMessages(null)
        watchButton?.isEnabled = true
    }

    /** One more ad watched: completes the page once numberOfAds are watched. */
    fun addNum() {
        watched++
        if (watched >= data.numberOfAds) {
            listener?.complete()
        } else {
            updata()
            listener?.showToast("还需观看 ${data.numberOfAds - watched} 个广告")
        }
    }

    /** Refreshes the texts. */
    fun updata() {
        titleText?.text = titleOf(data)
        countText?.text = "已观看 ${watched.coerceAtMost(data.numberOfAds)}/${data.numberOfAds}"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        watched = savedInstanceState?.getInt(STATE_WATCHED) ?: 0
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(STATE_WATCHED, watched)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val ctx = requireContext()
        val d = data
        val column = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setBackgroundColor(Color.parseColor("#1E1B2E"))
            setPadding(dp(24), dp(32), dp(24), dp(32))
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        if (showFloat && d.floatingTrafficIcon != null) {
            val icon = ImageView(ctx).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
                background = rounded(Color.parseColor("#FFB74D"), dp(28).toFloat())
                contentDescription = "floating"
                setOnClickListener { listener?.jumpUrl() }
            }
            column.addView(icon, LinearLayout.LayoutParams(dp(56), dp(56)).apply { gravity = Gravity.END })
            listener?.loadImg2(icon, d.floatingTrafficIcon)
        }
        titleText = text(ctx, 22f, Color.WHITE).also {
            column.addView(it, wrap().apply { bottomMargin = dp(16) })
        }
        val image = ImageView(ctx).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            setBackgroundColor(Color.parseColor("#2E2A40"))
        }
        // The image takes the height left over, so the button stays on screen.
        column.addView(image, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        if (d.imageJson.isNullOrBlank()) listener?.setImg(image) else listener?.loadImg(image, d.imageJson)
        countText = text(ctx, 16f, Color.parseColor("#DDDDDD")).also {
            column.addView(it, wrap().apply { topMargin = dp(16) })
        }
        if (!d.isAdult && d.adultPromptText != null) {
            column.addView(text(ctx, 13f, Color.parseColor("#FFCC80")).apply { text = d.adultPromptText },
                wrap().apply { topMargin = dp(8) })
        }
        watchButton = Button(ctx).apply {
            text = "观看广告"
            isAllCaps = false
            setTextColor(ColorStateList(
                arrayOf(intArrayOf(-android.R.attr.state_enabled), intArrayOf()),
                intArrayOf(Color.parseColor("#9A96A8"), Color.WHITE)))
            background = GradientDrawable().apply {
                cornerRadius = dp(24).toFloat()
                setColor(ColorStateList(
                    arrayOf(intArrayOf(-android.R.attr.state_enabled), intArrayOf()),
                    intArrayOf(Color.parseColor("#4A4560"), Color.parseColor("#796BFF"))))
            }
            setOnClickListener {
                isEnabled = false
                handler.removeCallbacks(enableButton)
                handler.postDelayed(enableButton, d.buttonCooldown.coerceAtLeast(0L))
                listener?.showReward(watched)
            }
        }
        column.addView(watchButton, LinearLayout.LayoutParams(dp(220), dp(48)).apply { topMargin = dp(24) })
        updata()
        return column
    }

    override fun onDestroyView() {
        handler.removeCallbacksAndMessages(null)
        titleText = null
        countText = null
        watchButton = null
        super.onDestroyView()
    }

    private fun titleOf(d: SplashAdData): String = d.titleOfAds?.takeIf { it.isNotBlank() } ?: "观看广告后进入"

    private fun text(ctx: android.content.Context, sp: Float, color: Int) = TextView(ctx).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, sp)
        setTextColor(color)
        gravity = Gravity.CENTER
    }

    private fun wrap() = LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)

    private fun rounded(color: Int, radius: Float) = GradientDrawable().apply {
        setColor(color)
        cornerRadius = radius
    }

    private fun dp(v: Int): Int = (v * resources.displayMetrics.density + 0.5f).toInt()
}
