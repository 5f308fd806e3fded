/*
 * A PlainActivity screen with three buttons for one role, identified by the aiAdConfigId extra. It
 * sets RESULT_OK with that id up front, so the caller gets it back however the page closes. After
 * a successful clearMemory it adds extra_memory_cleared to the same result Intent. The other two
 * buttons open the bubble and persona screens, passing the same id.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Button
import androidx.lifecycle.lifecycleScope
import com.melrano.count.app.data.model.remote.chat.ChatSettingsData
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.ToastUtil
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.ChatRepository
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.PlainActivity
import kotlinx.coroutines.launch

/** A role's chat settings: clear the chat's memory, the bubble style, the persona. */
class ChatSettingActivity : PlainActivity() {
    override val screenTitle = "聊天设置"
    /**
     * A getter, so each read takes the id from the current intent. A missing extra becomes empty.
     */
    private val aiAdConfigId get() = intent.getStringExtra(EXTRA_AI_AD_CONFIG_ID).orEmpty()
    private val result = Intent()

    override fun initData() {
        super.initData()
        result.putExtra(EXTRA_AI_AD_CONFIG_ID, aiAdConfigId)
        // The result is set before any button is used, so closing at once still returns RESULT_OK
        // with the id.
        setResult(Activity.RESULT_OK, result)
        entry("清除记忆") {
            lifecycleScope.launch {
                runCatching { ChatRepository().clearMemory(aiAdConfigId) }
                    .onSuccess {
                        result.putExtra("extra_memory_cleared", true)
                        // setResult is called again with the same Intent object so the result
                        // carries the new extra.
                        setResult(Activity.RESULT_OK, result)
                        ToastUtil.showMessage("记忆已清除")
                    }.onFailure { ToastUtil.showMessage(it.message) }
            }
        }
        entry("聊天气泡") {
            startActivity(Intent(this, ChatBubbleSettingActivity::class.java).putExtra("aiAdConfigId", aiAdConfigId))
        }
        entry("编辑人设") {
            startActivity(Intent(this, PersonaSettingActivity::class.java).putExtra(PersonaSettingActivity.EXTRA_AI_ROLE_ID, aiAdConfigId))
        }
    }

    private fun entry(label: String, onClick: () -> Unit) =
        binding.root.addView(Button(this).apply { text = label; setOnClickListener { onClick() } })

    companion object {
        const val EXTRA_AI_AD_CONFIG_ID = "aiAdConfigId"

        // settings may be null. Because PlainActivity lists every extra, it also appears there as
        // a line.
        fun buildIntent(context: Context, aiAdConfigId: String, settings: ChatSettingsData?): Intent =
            Intent(context, ChatSettingActivity::class.java)
                .putExtra(EXTRA_AI_AD_CONFIG_ID, aiAdConfigId)
                .putExtra("chatSettings", settings)
    }
}
