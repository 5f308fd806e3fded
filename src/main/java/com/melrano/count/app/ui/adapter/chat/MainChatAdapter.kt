/*
 * Renders chat messages in three layouts chosen by role: "user" on the right, "assistant" on the
 * left, and any other role (null included) as an info row. A bind sets the text, showing message
 * types 2 and 3 as a transfer line, and picks the bubble background from an optional style code.
 * Assistant rows get an image and voice and picture buttons; "details" info rows get one chip per
 * PlayTipType and a change-name button. Every click goes to the single OnItemClickListener.
 * setData does not notify, while setChatBubbleStyle redraws everything.
 */
package com.melrano.count.app.ui.adapter.chat

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.w452704340b334e029280e38042cab185.R
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.GlideUtil
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.MessageListRequest

/**
 * The chat list: the role's introduction and details (with the play tips), the user's messages and
 * transfers on the right, the role's answers on the left with voice and picture buttons.
 */
class MainChatAdapter(private val context: Context, private val chatType: Int) :
    RecyclerView.Adapter<MainChatAdapter.Holder>() {

    /**
     * Null entries are allowed; they render as info rows with empty text and no tips.
     */
    private var data: List<MessageListRequest?> = emptyList()
    private var listener: OnItemClickListener? = null
    private var aiBubble: String? = null
    private var userBubble: String? = null

    /**
     * Stores the caller's list itself without notifying, so the caller triggers the redraw.
     */
    fun setData(list: MutableList<MessageListRequest?>) {
        data = list
    }

    /** The bubble styles (cosmetic codes) of the role's and the user's messages. */
    fun setChatBubbleStyle(ai: String?, user: String?) {
        aiBubble = ai
        userBubble = user
        // Every bound row may change its bubble, so the whole list is redrawn.
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun getItemCount(): Int = data.size

    /**
     * The view type is the layout resource id itself, which onCreateViewHolder inflates directly.
     */
    override fun getItemViewType(position: Int): Int = when (data[position]?.role) {
        "user" -> R.layout.item_chat_right
        "assistant" -> R.layout.item_chat_left
        else -> R.layout.item_chat_info
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(viewType, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = data[position]
        val v = holder.itemView
        // The whole row reports its position and item; the item may be null.
        v.setOnClickListener { listener?.onItemClick(it, position, item) }
        val text = v.findViewById<TextView>(R.id.text)
        // Example: type 2 with transferAmount 5.0 and a null remark gives "💰 转账 5.0", because trim
        // drops the trailing space; a null amount shows 0.0.
        val transfer = item?.messageType == 2 || item?.messageType == 3
        text.text = if (transfer) "💰 转账 ${item?.transferAmount ?: 0.0} ${item?.transferRemark.orEmpty()}".trim() else item?.text.orEmpty()
        when (item?.role) {
            "assistant" -> {
                v.findViewById<View>(R.id.bubble).setBackgroundResource(bubbleOf(aiBubble, R.drawable.bg_bubble_ai))
                val image = v.findViewById<ImageView>(R.id.image)
                // Visibility is set on every bind because holders are recycled; a row without an
                // image must hide the one left by an earlier row.
                image.visibility = if (item.imageUrl.isNullOrEmpty()) View.GONE else View.VISIBLE
                if (!item.imageUrl.isNullOrEmpty()) GlideUtil.loadImage(context, item.imageUrl, image)
                // Voice and picture are hidden for transfers and for messages without a msgId.
                val tools = if (transfer || item.msgId.isNullOrEmpty()) View.GONE else View.VISIBLE
                v.findViewById<View>(R.id.voice).apply { visibility = tools }
                    .setOnClickListener { listener?.onPlayVoiceClick(position, item) }
                v.findViewById<View>(R.id.picture).apply { visibility = tools }
                    .setOnClickListener { listener?.onChatPictureClick(position, item) }
                // Tapping the image reports the same event as the picture button.
                image.setOnClickListener { listener?.onChatPictureClick(position, item) }
            }
            "user" -> v.findViewById<View>(R.id.bubble).setBackgroundResource(bubbleOf(userBubble, R.drawable.bg_bubble_user))
            else -> {
                // The info layout serves both the introduction and the details row; only "details"
                // shows the tips and the change-name button.
                val details = item?.role == "details"
                val tips = v.findViewById<LinearLayout>(R.id.tips)
                tips.visibility = if (details) View.VISIBLE else View.GONE
                // A recycled holder may already hold chips, so they are cleared first; without
                // this they would pile up on each bind.
                tips.removeAllViews()
                // The chips follow the enum's declaration order.
                if (details) PlayTipType.values().forEach { type ->
                    val chip = LayoutInflater.from(context).inflate(R.layout.item_chat_tip, tips, false) as TextView
                    chip.text = type.label
                    chip.setOnClickListener { listener?.onPlayTipClick(type, item) }
                    tips.addView(chip)
                }
                v.findViewById<View>(R.id.changeName).apply { visibility = if (details) View.VISIBLE else View.GONE }
                    .setOnClickListener { listener?.onClickChangeName() }
            }
        }
    }

    /** A bought bubble style shows in its own colour; no style keeps the default. */
    private fun bubbleOf(code: String?, default: Int) = if (code.isNullOrEmpty()) default else R.drawable.bg_bubble_style

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Declaration order here is the order in which chips appear in the details row.
     */
    enum class PlayTipType(val label: String) {
        LOVE_RECORD("恋爱记录"), MOMENTS("朋友圈"), HAREM("加入后宫"), PRIVATE_ALBUM("私密相册"),
        PUNISHMENT_GAME("惩罚游戏"), OUTFIT_CHANGE("换装"), INTIMATE_SCENE("亲密场景"), CHANGE_MODEL("切换模式"),
        INTIMACY("涨亲密"), VIP("开通会员"), RANKING("排行榜"), PHOTO("合照"),
    }

    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int, dataBean: MessageListRequest?)
        fun onPlayTipClick(type: PlayTipType, dataBean: MessageListRequest?)
        fun onPlayVoiceClick(position: Int, dataBean: MessageListRequest?)
        /**
         * Has an empty default body, so implementers may leave it out; every other callback must
         * be implemented.
         */
        fun onClickChangeName() {}
        fun onChatPictureClick(position: Int, dataBean: MessageListRequest?)
    }
}
