/*
 * Shows a role's bath image, either directly or under a fog layer that the user wipes away.
 * initData reads the role id from the intent and either asks the view model for bath data or goes
 * straight to a local placeholder. The observers send a result to bindBath and an error to the
 * placeholder. bindBath loads the same image twice, once as a downscaled fog bitmap and once at
 * full size, and applies the wipe state only after both loads finish. Any load failure falls back
 * to the placeholder, and track reports page events through the view model.
 */
package com.melrano.count.app.ui.activity.harem

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.melrano.count.app.R
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseActivity
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.LogUtil
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.SpUtil
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.ToastUtil
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.BehaviorTrigger
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.harem.HaremBathData
import com.melrano.count.app.databinding.ActivityHaremLotusBinding
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.harem.HaremViewModel

class HaremLotusActivity : BaseActivity<ActivityHaremLotusBinding, HaremViewModel>() {

    /**
     * Raw intent extra, empty when absent. It is assigned before the first track call so the
     * page_view event already carries role_id.
     */
    private var aiId: String = ""

    override fun getViewBinding(): ActivityHaremLotusBinding = ActivityHaremLotusBinding.inflate(layoutInflater)

    override fun getViewModelClass(): Class<HaremViewModel> = HaremViewModel::class.java

    override fun initObserver() {
        super.initObserver()
        viewModel.haremBathResult.observe(this) {
            dismissLoadingDialog()
            bindBath(it)
        }
        // On an error the page still shows a placeholder, with the fog always on and the gender
        // taken from stored preferences.
        viewModel.haremBathError.observe(this) {
            dismissLoadingDialog()
            ToastUtil.showMessage(it)
            bindLocalBath(isLocalMale(), true)
        }
    }

    override fun initData() {
        super.initData()
        setupWindowInsetsForTopBar()
        applyStatusBarTopInset(binding.ivBack, BACK_GAP_DP)
        // aiId must be set before the track call below, or the page_view content would lack
        // role_id.
        aiId = intent.getStringExtra("aiId").orEmpty()
        track("page_view", "userInto", "共沐莲池页面展示")

        // A missing, non-numeric, zero or negative id skips the request. For example, "abc"
        // becomes 0, which leads to the fogged local placeholder.
        val roleId = aiId.toIntOrNull() ?: 0
        if (roleId <= 0) {
            bindLocalBath(isLocalMale(), true)
            return
        }

        // The dialog is dismissed by whichever observer fires.
        showLoadingDialog()
        viewModel.haremBath(
            roleId = roleId,
            aiId = roleId.toString(),
            operationId = intent.getStringExtra("operationId")
        )
    }

    override fun initClick() {
        super.initClick()
        binding.ivBack.setOnClickListener { finish() }
    }

    /**
     * An empty URL falls back to a placeholder chosen by the server gender, where 0 means male.
     */
    private fun bindBath(data: HaremBathData) {
        val url = data.imageUrl.orEmpty()
        if (url.isEmpty()) {
            bindLocalBath(data.gender == GENDER_MALE, data.needWipe)
            return
        }
        val metrics = resources.displayMetrics
        LogUtil.d(TAG, "bath data: needWipe=${data.needWipe}, gender=${data.gender}, roleAlbumImage=${data.roleAlbumImage}, imageUrl=$url")
        // With no wipe needed, no fog load starts, so fogReady begins true and only the bath image
        // gates applyIfReady. applied is shared by both Glide callbacks so that only the first
        // outcome, success or fallback, takes effect.
        var fogReady = !data.needWipe
        var bathReady = false
        var applied = false

        // Applies the wipe state only once, after both the fog and the bath image are ready.
        fun applyIfReady() {
            if (applied || !fogReady || !bathReady) return
            applied = true
            applyWipeState(data.needWipe)
        }

        // Either load failing shows the placeholder once. Callbacks that arrive later see applied
        // and do nothing.
        fun fallback() {
            if (applied) return
            applied = true
            bindLocalBath(data.gender == GENDER_MALE, data.needWipe)
        }

        if (data.needWipe) {
            // On a 1080x2400 screen with FOG_DOWNSCALE 4, the fog bitmap is 270x600. coerceAtLeast
            // keeps both sides at least 1 on very small metrics.
            val fogWidth = (metrics.widthPixels / FOG_DOWNSCALE).coerceAtLeast(1)
            val fogHeight = (metrics.heightPixels / FOG_DOWNSCALE).coerceAtLeast(1)
            Glide.with(this)
                .asBitmap()
                .load(url)
                .override(fogWidth, fogHeight)
                .disallowHardwareConfig()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        // After a fallback the placeholder stays under and in the fog alike.
                        if (applied) return
                        binding.fogView.setContentBitmap(resource)
                        fogReady = true
                        applyIfReady()
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        fallback()
                    }

                    override fun onLoadCleared(placeholder: Drawable?) = Unit
                })
        }

        // The full-size load runs whether or not a wipe is needed, and it alone sets bathReady.
        Glide.with(this)
            .load(url)
            .override(metrics.widthPixels, metrics.heightPixels)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(object : CustomViewTarget<ImageView, Drawable>(binding.ivBath) {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    // After a fallback this keeps the placeholder from being replaced by a late
                    // remote image.
                    if (applied) return
                    binding.ivBath.setImageDrawable(resource)
                    bathReady = true
                    applyIfReady()
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    fallback()
                }

                override fun onResourceCleared(placeholder: Drawable?) = Unit
            })
    }

    /**
     * The fog receives a bitmap drawn from the same placeholder, so the fogged picture and the
     * picture underneath match.
     */
    private fun bindLocalBath(isMale: Boolean, needWipe: Boolean) {
        val bgRes = if (isMale) R.drawable.bg_lotus_male_placeholder else R.drawable.bg_lotus_female_placeholder
        binding.ivBath.setImageResource(bgRes)
        binding.fogView.setContentBitmap(decodeBathBitmap(bgRes))
        applyWipeState(needWipe)
    }

    private fun applyWipeState(needWipe: Boolean) {
        LogUtil.d(TAG, "applyWipeState: needWipe=$needWipe, forceWipe=$FORCE_WIPE")
        if (needWipe || FORCE_WIPE) {
            startWipe()
        } else {
            showImageDirectly()
        }
    }

    /**
     * Stored GENDER uses 1 for male, unlike the server gender where 0 means male. When nothing is
     * stored, the default 0 does not equal 1, so the female placeholder is used.
     */
    private fun isLocalMale(): Boolean = SpUtil.getInt(this, "GENDER", GENDER_MALE) == LOCAL_GENDER_MALE

    /**
     * Resets the image transforms, then fades the fog in from 0 to 1 over 200 ms. Cancelling first
     * stops a running fade from fighting the new one.
     */
    private fun startWipe() {
        binding.ivBath.alpha = 1f
        binding.ivBath.scaleX = 1f
        binding.ivBath.scaleY = 1f

        binding.fogView.visibility = View.VISIBLE
        binding.fogView.animate().cancel()
        binding.fogView.alpha = 0f
        binding.fogView.animate().alpha(1f).setDuration(200).start()

        binding.tvHint.visibility = View.VISIBLE
        // post starts the droplets on a later main-thread pass, after the visibility change above.
        binding.fogView.post {
            binding.fogView.startSlideDroplets()
        }

        // The hint fades out on the first wipe gesture and is then removed from layout.
        binding.fogView.setOnWipeStart {
            binding.tvHint.animate().alpha(0f).setDuration(200).withEndAction {
                binding.tvHint.visibility = View.GONE
            }.start()
        }

        binding.fogView.setOnRevealed {
            revealImage()
        }
    }

    /**
     * The fog stops animating, fades out over 250 ms and becomes GONE, so the image below stays
     * visible.
     */
    private fun revealImage() {
        track("bath_wipe_done", "other", "共沐莲池-擦雾完成")
        binding.fogView.stopSlideDroplets()
        binding.fogView.animate().alpha(0f).setDuration(250).withEndAction {
            binding.fogView.visibility = View.GONE
        }.start()
    }

    /**
     * Hides the fog and hint at once and restores full opacity and scale on the image.
     */
    private fun showImageDirectly() {
        track("bath_direct_show", "userInto", "共沐莲池-直接展示浴桶图")
        binding.fogView.visibility = View.GONE
        binding.tvHint.visibility = View.GONE
        binding.ivBath.alpha = 1f
        binding.ivBath.scaleX = 1f
        binding.ivBath.scaleY = 1f
    }

    /**
     * For event "page_view" with aiId "12", content is the name followed by
     * "|event=page_view|target=bath|role_id=12". An extra of "a=1;b=2" adds "|a=1|b=2". A blank
     * aiId or extra adds nothing.
     */
    private fun track(event: String, behaviorType: String, name: String, extra: String = "") {
        val content = buildString {
            append(name)
            append("|event=").append(event)
            append("|target=bath")
            if (aiId.isNotBlank()) {
                append("|role_id=").append(aiId)
            }
            if (extra.isNotBlank()) {
                append("|")
                append(extra.replace(";", "|"))
            }
        }
        viewModel.behaviorAdd(
            behaviorValue = BehaviorTrigger.AI_HAREM_EVENT.value,
            behaviorModule = "other",
            behaviorType = behaviorType,
            pageName = "共沐莲池页",
            behaviorDesc = BehaviorTrigger.AI_HAREM_EVENT.desc,
            behaviorName = BehaviorTrigger.AI_HAREM_EVENT.desc,
            name = content,
            referer = "宫殿页",
            extend = ""
        )
    }

    /**
     * Draws the drawable at 360 px wide, keeping its aspect ratio. For example, 720x1600 becomes
     * 360x800. A drawable without an intrinsic size falls back to a width of 360 and the screen
     * height, so it fills 360 by the screen height. A missing drawable or any exception returns
     * null.
     */
    private fun decodeBathBitmap(resId: Int): Bitmap? {
        return runCatching {
            val drawable = ContextCompat.getDrawable(this, resId) ?: return null
            val targetWidth = 360
            val intrinsicWidth = drawable.intrinsicWidth.takeIf { it > 0 } ?: targetWidth
            val intrinsicHeight = drawable.intrinsicHeight.takeIf { it > 0 } ?: resources.displayMetrics.heightPixels
            val targetHeight = (intrinsicHeight.toFloat() * targetWidth / intrinsicWidth).toInt().coerceAtLeast(1)
            val bitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888)
            drawable.setBounds(0, 0, targetWidth, targetHeight)
            drawable.draw(Canvas(bitmap))
            bitmap
        }.getOrNull()
    }

    /**
     * GENDER_MALE is the server gender code and LOCAL_GENDER_MALE is the stored preference code.
     * When FORCE_WIPE is true, applyWipeState starts the wipe regardless of needWipe.
     */
    private companion object {
        private const val TAG = "HaremLotus"
        private const val GENDER_MALE = 0
        private const val LOCAL_GENDER_MALE = 1
        private const val FOG_DOWNSCALE = 4
        private const val BACK_GAP_DP = 16
        private const val FORCE_WIPE = false
    }
}
