/*
 * Screen for creating or editing the persona of one AI role. It reads the role id, the
 * pass-through operation and resource ids and any prefill text from the launching Intent. On save
 * it validates the input and calls PersonaSettingViewModel.personaMaskSave. The saving flag blocks
 * repeat taps from the start of a request until one of three observers (personaMaskSaveResult,
 * errorState or apiException) clears it and hides the loading dialog. Only the success observer
 * returns RESULT_OK and finishes the page.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat

import android.app.Activity

import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseActivity
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.FontManager
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.ToastUtil
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.ActivityPersonaSettingBinding
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.chat.PersonaSettingViewModel

/**
 * 人设设置页：编辑并保存人设描述与偏好。
 */
class PersonaSettingActivity : BaseActivity<ActivityPersonaSettingBinding, PersonaSettingViewModel>() {

    companion object {
        /** 入参-AI角色ID */
        const val EXTRA_AI_ROLE_ID = "aiAdConfigId"

        /** 入参-保存接口透传的 operationId / resourceId，原样回传，为空不生成 */
        const val EXTRA_OPERATION_ID = "v5OperationId"
        const val EXTRA_RESOURCE_ID = "v5ResourceId"

        /** 入参-预填描述 */
        const val EXTRA_DESCRIPTION = "personaDescription"

        /** 入参-预填偏好 */
        const val EXTRA_PREFERENCE = "personaPreference"
    }

    // roleId：AI角色ID，解析失败为 0
    private var roleId: Long = 0L

    // operationId/resourceId：保存接口的透传标识
    private var operationId: String = ""
    private var resourceId: String = ""

    // 防重复提交：保存进行中忽略重复点击，回调后释放
    private var saving = false

    override fun getViewBinding(): ActivityPersonaSettingBinding {
        return ActivityPersonaSettingBinding.inflate(layoutInflater)
    }

    override fun getViewModelClass(): Class<PersonaSettingViewModel> {
        return PersonaSettingViewModel::class.java
    }

    override fun initData() {
        super.initData()
        FontManager.applyFont(binding.title, 2)

        // roleId：0 即入参缺失/不合法
        roleId = intent.getStringExtra(EXTRA_AI_ROLE_ID)?.toLongOrNull() ?: 0L

        operationId = intent.getStringExtra(EXTRA_OPERATION_ID).orEmpty()
        resourceId = intent.getStringExtra(EXTRA_RESOURCE_ID).orEmpty()

        // 预填：描述或偏好非空白 → 编辑模式并回显；否则为新建
        val desc = intent.getStringExtra(EXTRA_DESCRIPTION).orEmpty()
        val pref = intent.getStringExtra(EXTRA_PREFERENCE).orEmpty()
        // Whitespace-only prefill counts as empty. For example, desc = "  " and pref = "" gives
        // the 新建人设 title, but the blank text is still put into the fields below.
        val isEdit = desc.isNotBlank() || pref.isNotBlank()
        binding.title.text = if (isEdit) "编辑人设" else "新建人设"
        binding.etDescription.setText(desc)
        binding.etPreference.setText(pref)
    }

    override fun initClick() {
        super.initClick()
        binding.back.setOnClickListener {
            // Back finishes without calling setResult, so the caller receives RESULT_CANCELED.
            finish()
        }

        binding.btnSave.setOnClickListener { save() }
    }

    override fun initObserver() {
        // 保存成功：回传结果并关闭页面
        viewModel.personaMaskSaveResult.observe(this) {
            saving = false
            dismissLoadingDialog()
            ToastUtil.showMessage("保存成功")
            setResult(Activity.RESULT_OK)
            finish()
        }
        // Errors only clear the flag, hide the loading dialog and show a toast. The page stays
        // open with the entered text, so the user can tap save again.
        viewModel.errorState.observe(this) { msg ->
            saving = false
            dismissLoadingDialog()
            ToastUtil.showMessage(msg)
        }
        viewModel.apiException.observe(this) { e ->
            saving = false
            dismissLoadingDialog()
            // A null or blank message falls back to 保存失败. For example, msg = " " shows 保存失败.
            ToastUtil.showMessage(e.msg?.takeIf { it.isNotBlank() } ?: "保存失败")
        }
    }

    /**
     * 保存：校验描述与角色ID后调用保存接口，saving 防重复提交。
     */
    private fun save() {
        // This check runs first, so a tap while a request is in flight does nothing, not even the
        // validation toasts.
        if (saving) return
        // Both fields are trimmed before they are checked and sent, so "  abc " is saved as "abc".
        val description = binding.etDescription.text.toString().trim()
        val preference = binding.etPreference.text.toString().trim()

        // description 必填
        if (description.isEmpty()) {
            ToastUtil.showMessage("请填写人设描述")
            return
        }
        // roleId 缺失/非法 → 拦截提示
        if (roleId <= 0L) {
            // roleId is 0 when the extra was missing or not a number. Description is checked
            // first, so an empty description is reported before a missing role.
            ToastUtil.showMessage("角色信息缺失，请返回重试")
            return
        }

        // The flag is set only after both checks pass. Whichever observer fires next dismisses the
        // loading dialog shown here.
        saving = true
        showLoadingDialog()
        viewModel.personaMaskSave(
            roleId = roleId,
            description = description,
            preference = preference,
            operationId = operationId,
            resourceId = resourceId,
        )
    }
}
