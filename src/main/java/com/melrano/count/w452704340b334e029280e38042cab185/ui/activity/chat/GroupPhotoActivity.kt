/*
 * Starts a photo together for the role id in the intent, then hands off at once. The preview opens
 * in its generating state with saving enabled, and this screen finishes so that going back skips
 * it.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat

import android.content.Intent
import com.melrano.count.w452704340b334e029280e38042cab185.common.manager.PhotoTogetherTaskManager
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.ImagePreviewActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.PlainActivity

/** A photo together with the role: generation starts, and the preview shows it while it is made and lets it be saved. */
class GroupPhotoActivity : PlainActivity() {
    override val screenTitle = "合照"

    override fun initData() {
        super.initData()
        // A missing extra sends a role id of 0 to generate.
        PhotoTogetherTaskManager.generate(listOf(intent.getIntExtra("extra_ai_role_id", 0)))
        startActivity(
            Intent(this, ImagePreviewActivity::class.java)
                .putExtra(ImagePreviewActivity.EXTRA_GENERATING, true).putExtra(ImagePreviewActivity.EXTRA_ENABLE_SAVE, true)
        )
        finish()
    }
}
