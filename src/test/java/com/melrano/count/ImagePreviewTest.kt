/*
 * Drives the group photo (合照) flow end to end: it opens a chat, taps its group photo button,
 * follows the started GroupPhotoActivity and builds the ImagePreviewActivity that it asked for
 * from the captured intent. Each preview built this way is kept in previews so that closePreviews
 * can destroy it after the test. The tests check the coin charge, the hidden generating layer and
 * saving through the content resolver, then the two failure paths: a coin shortage and a server
 * error.
 */
package com.melrano.count

import android.provider.MediaStore
import android.view.View
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.ImagePreviewActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat.GroupPhotoActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.TipDialog3
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/** The image preview, as the chat's group photo (合照) opens it: made on the server, shown, saved. */
class ImagePreviewTest : ChatTestBase() {
    /**
     * Holds every preview controller built here; only closePreviews empties it, and a test may
     * also call that midway.
     */
    private val previews = mutableListOf<ActivityController<ImagePreviewActivity>>()

    private fun openGroupPhoto(): ImagePreviewActivity {
        val chat = openChat()
        chat.binding.groupPhoto.performClick()
        val groupPhoto = follow(chat) as GroupPhotoActivity
        // The intent GroupPhotoActivity started is taken from its shadow and built by hand with
        // setup(), which takes the preview through create, start and resume.
        val intent = waitFor { shadowOf(groupPhoto).nextStartedActivity }
        return Robolectric.buildActivity(ImagePreviewActivity::class.java, intent).setup().also { previews += it }.get()
    }

    /** A finished preview is destroyed, as Android does, so it stops listening for results. */
    @After
    fun closePreviews() {
        previews.forEach { it.destroy() }
        previews.clear()
    }

    @Test
    fun theGroupPhotoShowsAndIsSaved() {
        signIn()
        user.coins = 20
        val preview = openGroupPhoto()
        waitFor { preview.binding.img.drawable }
        assertEquals(View.GONE, preview.binding.llGenerating.visibility)
        // The user had 20 coins before and has 10 after, so one generation is charged 10 coins.
        assertEquals(10, user.coins)

        preview.binding.img.performLongClick()
        dialog<TipDialog3>().click("保存")
        waitFor { ShadowToast.getTextOfLatestToast()?.takeIf { it == "图片已保存到相册" } }
        val saved = shadowOf(preview.contentResolver).insertStatements.single()
        assertEquals("Pictures/Chat", saved.contentValues.getAsString(MediaStore.Images.Media.RELATIVE_PATH))
        val bytes = preview.contentResolver.openInputStream(saved.uri)!!.use { it.readBytes() }
        // Byte 1 of the PNG signature is 'P', so this checks that the written file begins like a
        // PNG without decoding it.
        assertTrue("a PNG was written", bytes.size > 8 && bytes[1] == 'P'.code.toByte())
    }

    @Test
    fun aFailedGenerationShowsItsErrorOrTheCoinGuide() {
        // This test sets no coins, so generation is refused and the preview finishes with the
        // top-up toast.
        val short = openGroupPhoto()
        waitFor { short.isFinishing.takeIf { it } }
        assertEquals("心动币不足，请先充值", ShadowToast.getTextOfLatestToast())
        // Called midway so the finished preview is destroyed before the second opens; the @After
        // call then finds only the second in the list.
        closePreviews()

        // The generate route now fails with status 500 and a message, and the preview shows that
        // message in its error layer instead of a toast.
        server.route("ai/photo-together/generate") { throw standin.ApiError(500, "合照生成繁忙") }
        val failed = openGroupPhoto()
        waitFor { failed.binding.llError.takeIf { it.visibility == View.VISIBLE } }
        assertEquals("合照生成繁忙", failed.binding.tvErrorTip.text.toString())
        failed.binding.back.performClick()
        assertTrue(failed.isFinishing)
    }
}
