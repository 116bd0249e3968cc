/*
 * Binds overdue-notice rows. typeId is fixed per adapter and chooses the title wording and whether
 * the due date is shown. Each item's own flags control the checkbox, its check state, the divider
 * indent and the color of the overdue days.
 */
package com.brarato.modules.billcenter.ui.adapter

import android.view.View
import android.widget.CheckBox
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.utils.NumberUtils
import com.brarato.base.utils.ResourceUtil
import com.brarato.base.utils.ext.getDp
import com.brarato.ext.setTintDrawable
import com.brarato.service.entity.response.NoticeResponse

/**
 * 逾期列表
 */
class NoticeAdapter(val typeId: Int) :
        BaseQuickAdapter<NoticeResponse, BaseViewHolder>(R.layout.item_notice) {
    override fun convert(helper: BaseViewHolder, item: NoticeResponse) {

        // The owner suffix is added only for billType 5 inside a typeId 3 list.
        val isOwner = if (item.billType == 5 && typeId == 3) "(业主)" else ""
        // A null name and the literal text "null" both become the "·XXX" placeholder.
        val firstName = if (item.firstName == null || "null" == item.firstName) "·XXX" else "·" + item.firstName

        // Example: typeId 3 with billType 5 and a null name gives "已付押金·XXX(业主)".
        val title = when (typeId) {
            1 ->
                if (item.billType == 1) "已收" else "已付"
            2 -> item.typeName
            3 ->
                if (item.billType == 1) "已收押金" else "已付押金"
            4 -> item.typeName
            5 -> "定金"
            else -> item.typeName
        }

        // The overdue days are dark when noticePeriod > 0 and alert-colored otherwise. The due
        // date is hidden only for typeId 2 and 4.
        helper.setText(R.id.tv_name, title + firstName + isOwner)
                .setText(R.id.tv_delay_date, "应付日: " + item.noticeDate)
                .setText(R.id.tv_delay_day, item.noticeDayStr)
                .setText(R.id.tv_address, item.address)
                .setText(R.id.tv_price, "¥" + NumberUtils.formatNum(item.amount))
                .setTextColor(R.id.tv_delay_day, ContextCompat.getColor(mContext, if (item.noticePeriod > 0) R.color.fontDark else R.color.alert))
                .setGone(R.id.checkbox, item.isCheckShow)
                .setGone(R.id.tv_delay_date, !(typeId == 2 || typeId == 4))
                .setChecked(R.id.checkbox, item.isCheck)

        //处理间隔线
        val dividerView = helper.itemView.findViewById<View>(R.id.divider_view)
        val dividerParams = helper.itemView.findViewById<View>(R.id.divider_view).layoutParams as RelativeLayout.LayoutParams
        // When the checkbox is shown, the divider is indented by 52dp. Otherwise it starts at 0,
        // so a recycled row never keeps an old indent.
        dividerParams.setMargins(if (item.isCheckShow) getDp(52) else 0, 0, 0, 0)
        // Assigning the params back makes the view apply the changed margins.
        dividerView.layoutParams = dividerParams

        val background = mContext.getDrawable(R.drawable.icon_choice)?.setTintDrawable()
        // The checkbox background is built by ResourceUtil.getSelectedDrawable from the tinted
        // choice icon and the not-chosen icon.
        helper.itemView.findViewById<CheckBox>(R.id.checkbox).background = ResourceUtil.getSelectedDrawable(background!!,mContext.getDrawable(R.drawable.icon_choice_not)!!)

    }
}
