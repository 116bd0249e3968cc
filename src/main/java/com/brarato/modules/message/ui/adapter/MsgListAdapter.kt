/*
 * Binds each message row with a bold title, an unread dot, a push time and one-line content.
 * Tapping the card toggles the content between one line and up to 100 lines and swaps the arrow
 * icon. For an unread item (status 1), a tap also hides the dot and calls markRead. markRead posts
 * the item's id to the read endpoint, tied to the provider's lifecycle, and sets status to 2 on
 * success so later rebinds show it as read.
 */
package com.brarato.modules.message.ui.adapter

import android.text.format.DateUtils
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.trello.rxlifecycle3.LifecycleProvider
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.callback.enqueue
import com.brarato.base.utils.ext.getDp
import com.brarato.ext.toDate
import com.brarato.modules.message.data.api.MessageApi
import com.brarato.modules.message.data.response.MsgItemResponse

/**
 * Description：消息列表
 */
class MsgListAdapter constructor(val provider: LifecycleProvider<*>) :
    BaseQuickAdapter<MsgItemResponse, BaseViewHolder>(R.layout.msg_item_layout) {
    override fun convert(helper: BaseViewHolder, item: MsgItemResponse) {
        val cardView = helper.getView<CardView>(R.id.cardView)
        val lp = cardView.layoutParams
        if (lp is ViewGroup.MarginLayoutParams) {
            // Views are recycled, so the margin is set on every bind: only the item equal to the
            // last element of data gets the 120dp gap, and every other row is reset to 0.
            lp.bottomMargin = if (item == data.last()) getDp(120) else 0
        }


        helper.setText(R.id.txt_title, item.msgTitle)
        //加粗
        val txtTitle = helper.getView<TextView>(R.id.txt_title)
        val tp = txtTitle.paint
        tp.isFakeBoldText = true

        helper.setGone(R.id.view_notRead, item.status == 1)

        // If pushTime is null or fails to parse, this stays null and the raw pushTime string is
        // shown unchanged.
        val pushTime = item.pushTime?.toDate("yyyy-MM-dd HH:mm:ss")

        // For a timestamp that falls today, the text after the first space (the HH:mm:ss part)
        // follows "今天".
        helper.setText(
            R.id.txt_date,
            if (pushTime != null && DateUtils.isToday(pushTime.time)) {
                "今天 ${item.pushTime?.split(" ")?.get(1)}"
            } else {
                item.pushTime
            }
        )
        helper.setText(R.id.txt_content, item.msgContent)
        //箭头
        val imgArrow = helper.getView<ImageView>(R.id.img_arrow)
        val txtContent = helper.getView<TextView>(R.id.txt_content)

        cardView.setOnClickListener {
            when {
                // Expands only when the single line is actually truncated, so short content never
                // gets an up arrow; any other maxLines value collapses back to one line.
                txtContent.maxLines == 1 -> {
                    //展开
                    if (isEllipsis(txtContent)) {
                        imgArrow.setImageDrawable(
                            ContextCompat.getDrawable(mContext, R.drawable.ic_arrow_up_gray)
                        )
                        txtContent.maxLines = 100
                    }
                }
                else -> {
                    //收起
                    imgArrow.setImageDrawable(
                        ContextCompat.getDrawable(mContext, R.drawable.ic_arrow_down_gray)
                    )
                    txtContent.maxLines = 1
                }
            }

            if (item.status == 1) {
                //已读
                markRead(item)
                // The dot is hidden before the request answers; item.status changes only in
                // markRead's success callback.
                helper.setGone(R.id.view_notRead, false)
            }
        }
    }

    private fun markRead(item: MsgItemResponse) {
        Net.rxRetrofit.create(MessageApi::class.java)
            .peachReadMsg(
                HashMap<String, Any?>().apply {
                    put(
                        "ids", arrayOf(
                            item.id
                        )
                    )
                }
            )
            .enqueue(
                provider,
                showDialog = false,
                callback = {
                    item.status = 2
                }
            )
    }

    /**
     * Returns false while the TextView has no layout yet; otherwise reports whether its last line
     * has any ellipsized characters.
     */
    private fun isEllipsis(textView: TextView) = textView.layout?.run {
        val lines: Int = lineCount
        lines > 0 && this.getEllipsisCount(
            lines - 1
        ) > 0 // 正常展开之后肯定是显示完整的，如果有省略，说明还有部分显示不出来
    } ?: false

}
