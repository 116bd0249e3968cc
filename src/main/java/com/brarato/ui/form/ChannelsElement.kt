/*
 * Builds a form row that lets the user pick one channel from a list built from ChannelResponse
 * entries. The init block maps each response to a ChannelBean and preselects the first enabled
 * option as the value. The two named contract channels get fixed ids 1 and 0 and are gated by the
 * permission flags passed in. Each convert rebuilds the row's LinearLayout from options and marks
 * the option whose id matches the current value. Tapping an enabled, published option selects it;
 * other taps show a dialog or the option's message.
 */
package com.brarato.ui.form

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.utils.ext.getDp
import com.brarato.base.utils.ext.showError
import com.brarato.form.model.Element
import com.brarato.service.entity.response.ChannelResponse
import com.brarato.ui.form.model.ChannelBean
import com.brarato.ui.widget.XianYuNoPublishDialog

/**
 * Private constructor; callers go through createInstance. channelResponses must yield at least one
 * enabled option, or init fails at options.first.
 */
class ChannelsElement private constructor(tag: String, isPaperContract: Boolean, isOnlineContract: Boolean, channelResponses: List<ChannelResponse>) : Element<ChannelBean>(tag) {

    /**
     * Options are kept in response order. Their positions must match the child order built in
     * convert, because taps map a child index back into this list.
     */
    private val options = mutableListOf<ChannelBean>()

    init {
        setLayoutId(R.layout.channel_element_layout)
        channelResponses.forEach {

            val id: Int
            val title: String?
            val enable: Boolean
            var msg: String? = null

            // The two named channels ignore channelType and enabled from the response. Their ids
            // are fixed, their availability comes from the permission flags, and they carry a
            // message only when that flag is false.
            if (it.channelName == "新签电子合同") {
                id = 1
                title = it.channelName
                enable = isOnlineContract
                msg = if (!isOnlineContract) "您暂无新签电子合同权限" else null
            } else if (it.channelName == "已签纸质合同") {
                id = 0
                title = it.channelName
                enable = isPaperContract
                msg = if (!isPaperContract) "您暂无已签纸质合同权限" else null
            } else {
                // Other channels keep their server type as id, take availability from enabled ==
                // 1, and use the first server message, or empty text when there is none.
                id = it.channelType
                title = it.channelName
                msg = it.messages?.firstOrNull() ?: ""
                enable = it.enabled == 1
            }

            // Every option starts unchecked; published is true only when the response reports 1.
            options.add(ChannelBean(id, title, false, enable, msg, it.published == 1))
        }

        // first throws NoSuchElementException when no option is enabled.
        val checkedOption = options.first { it.enabled }
        checkedOption.checked = true
        setValue(checkedOption)
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        val layout = helper.itemView.findViewById<LinearLayout>(R.id.ll_channels)

        // Resyncs the checked flags with the current value by id, so a value set elsewhere shows
        // on rebind.
        value?.let { optionBean ->
            options.forEach {
                it.checked = it.id == optionBean.id
            }
        }
        // Clears the old views first; without this, every rebind would append another full set of
        // rows.
        layout.removeAllViews()
        options.forEachIndexed { index, it ->
            val (id, title, checked, enabled, msg, published) = it
            val textView = TextView(context).apply {
                this.id = id
                text = title
                setBackgroundColor(Color.WHITE)
                if (checked) {
                    val drawable = ContextCompat.getDrawable(context, R.drawable.icon_yes)
                    drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    setCompoundDrawables(null, null, drawable, null)
                    setOnClickListener { msg?.let { it1 -> showError(it1) } }
                } else {
                    setCompoundDrawables(null, null, null, null)
                }
                isEnabled = !this@ChannelsElement.isDisabled
                setOnClickListener {

                    //可用，已认证
                    if (enabled && published) {
                        // Children alternate option row and divider, so option i sits at child
                        // index 2 * i. For example, a tap on the third option gives key 4, and 4 /
                        // 2 = 2.
                        val key = layout.indexOfChild(this)
                        options.forEachIndexed() { i, it ->
                            it.checked = i == if (key > 0) key / 2 else key
                        }
                        setValue(options[if (key > 0) key / 2 else key])

                    } else if (this.id == 15 && !published) { //闲鱼，未认证
                        XianYuNoPublishDialog(this.context).show()

                    } else {
                        // Only disabled options show their message. An enabled but unpublished
                        // option other than id 15 does nothing on tap.
                        if (!enabled) {
                            msg?.let { message -> showError(message) }
                        }
                    }
                }
                gravity = Gravity.START or Gravity.CENTER_VERTICAL
                setTextColor(ContextCompat.getColor(context, R.color.fontDark))
                layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getDp(60))
            }
            layout.addView(textView)
            // No divider follows the last option, which keeps the 2 * i spacing that the click
            // handler relies on.
            if (index != options.size - 1) {
                val line = View(context).apply {
                    layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getDp(1))
                    setBackgroundColor(ContextCompat.getColor(context, R.color.strokeLine))
                }
                layout.addView(line)
            }
        }
    }

    companion object {
        fun createInstance(tag: String, isPaperContract: Boolean, isOnlineContract: Boolean, channelResponses: List<ChannelResponse>) =
            ChannelsElement(tag, isPaperContract, isOnlineContract, channelResponses)
    }
}
