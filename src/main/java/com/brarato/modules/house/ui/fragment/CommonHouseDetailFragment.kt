/*
 * Second step: it shows the common-area form, whose fields depend on whether the house is rented
 * whole. On next it merges its values with the address values from the previous step. For entire
 * rent it then opens RoomDetailFragment; otherwise it posts a create-house-complete event on the
 * default EventBus.
 */
package com.brarato.modules.house.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.core.os.bundleOf
import com.brarato.base.widget.TitleBar
import com.brarato.enumpackage.EventBusEnum
import com.brarato.form.ext.extIsNotValid
import com.brarato.service.entity.ActivityEvent
import com.brarato.ui.form.create.CommHouseDetailForm
import org.greenrobot.eventbus.EventBus

class CommonHouseDetailFragment : BaseCreateHouseFragment() {

    companion object {
        fun newInstance(isEntireRent: Boolean, value: Map<String, Any>) = CommonHouseDetailFragment().apply {
            arguments = bundleOf(
                "isEntireRent" to isEntireRent,
                "value" to value
            )
        }
    }

    private val isEntireRent by lazy {
        arguments?.getBoolean("isEntireRent") ?: false
    }

    private val value by lazy {
        // This is the address map from CommonHouseAddressFragment, read back from the serializable
        // argument.
        arguments?.getSerializable("value") as Map<String, Any>
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        CommHouseDetailForm.create(form, isEntireRent)
    }

    override fun setTitleBar(titleBar: TitleBar) {
        // Drops the actions set by the base class, including close, so this step shows no close
        // button.
        titleBar.removeAllActions()
        titleBar.setTitle("公共区域")
    }

    override fun setNextButton(btnNext: Button) {
        // Entire rent still has the room step ahead, so the button reads next instead of create.
        btnNext.text = if (isEntireRent) "下一步" else "创建房源"
    }

    override fun onNext() {
        // 验证表单
        if (form.extIsNotValid()) {
            return
        }
        val map = form.getValues(validate = false)

        // 整租需要继续填写房间详情
        if (isEntireRent) {
            // The address values are added last, so on a shared key they overwrite this form's
            // value.
            map.putAll(value)
            start(RoomDetailFragment.newInstance(map))
        } else {
            // 直接提交创建房源
            map.putAll(value)
            // The flow ends here; the merged map is the event payload for any subscriber.
            EventBus.getDefault().post(ActivityEvent(EventBusEnum.EVENTBUS_CREATE_HOUSE_COMPLETE, map))
        }


    }


}
