/*
 * Lets the user write a moment with an optional picture and publish it. Picking an image checks
 * its size, prepares a file and hands it to the view model for upload. The uploaded URL comes back
 * through uploadImageResult and is kept for publishing. Publishing needs non-empty trimmed text
 * and then runs the V5 unlock. Only the unlock's grant callback calls publishMoment, passing the
 * grant's operation and resource ids, and a successful publish closes the screen.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.role

import androidx.activity.result.contract.ActivityResultContracts
import com.melrano.count.app.ad.AdTrigger
import com.melrano.count.app.data.model.remote.unlock.V5UnlockPoint
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseActivity
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.QiniuUploader
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.ToastUtil
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.ActivityPostUpdateBinding
import com.melrano.count.w452704340b334e029280e38042cab185.manage.V5UnlockManager
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.role.PostUpdateViewModel

/** Posting a moment: text and one picture; publishing passes the V5 unlock (MOMENT_POST). */
class PostUpdateActivity : BaseActivity<ActivityPostUpdateBinding, PostUpdateViewModel>() {
    /**
     * Null until an upload result arrives, and each later upload replaces it with the newer URL;
     * publishMoment receives whatever it holds when the grant comes back.
     */
    private var imageUrl: String? = null

    /**
     * A null uri means the picker was cancelled. A size failure or a preparation failure each ends
     * with a toast and no upload.
     */
    private val pickImage = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri ?: return@registerForActivityResult
        if (!QiniuUploader.isImageSizeValid(this, uri)) return@registerForActivityResult ToastUtil.showMessage("单张图片不能超过5MB")
        val file = QiniuUploader.prepareUploadFile(this, uri) ?: return@registerForActivityResult ToastUtil.showMessage("图片处理失败")
        viewModel.uploadImage("image", file)
    }

    override fun getViewBinding() = ActivityPostUpdateBinding.inflate(layoutInflater)
    override fun getViewModelClass() = PostUpdateViewModel::class.java

    override fun initData() = setupWindowInsetsForTopBar()

    override fun initObserver() {
        viewModel.uploadImageResult.observe(this) { (_, url) ->
            imageUrl = url
            binding.imageState.text = "图片已上传"
        }
        viewModel.uploadImageError.observe(this) { (_, msg) -> ToastUtil.showMessage(msg) }
        viewModel.publishResult.observe(this) {
            ToastUtil.showMessage("发布成功")
            finish()
        }
        viewModel.publishError.observe(this) { ToastUtil.showMessage(it) }
    }

    override fun initClick() {
        binding.back.setOnClickListener { finish() }
        binding.btnImage.setOnClickListener { pickImage.launch("image/*") }
        binding.btnPublish.setOnClickListener {
            val content = binding.content.text.toString().trim()
            if (content.isEmpty()) return@setOnClickListener ToastUtil.showMessage("请输入内容")
            // The lambda runs only when the unlock grants. A null resourceId in the grant falls
            // back to "moment", the same id passed in here.
            V5UnlockManager.unlock(this, V5UnlockPoint.AI_V5_MOMENT_POST, resourceId = "moment", adTrigger = AdTrigger.AI_TIP_DIALOG_BOTTOM.value) { grant ->
                viewModel.publishMoment(content, imageUrl, grant.operationId, grant.resourceId ?: "moment")
            }
        }
    }
}
