/*
 * Final step for entire rent: it shows the room form and, on next, adds its values to the map
 * collected by the earlier steps. It then posts the create-house-complete event with that map.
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
import com.brarato.ui.form.create.RoomDetailForm
import org.greenrobot.eventbus.EventBus

/**
 * 创建房源
 */
class RoomDetailFragment : BaseCreateHouseFragment() {

    companion object {
        /**
         * The map holds both the address and the common-area values.
         */
        fun newInstance(map: HashMap<String, Any?>?) = RoomDetailFragment().apply {
            arguments = bundleOf(
                "value" to map
            )
        }
    }

    private val value by lazy {
        // The argument is copied only if every key is a String and no value is null; otherwise the
        // map stays empty, so one null value drops all earlier values. An absent argument also
        // gives an empty map.
        val map = hashMapOf<String, Any>()
        (arguments?.getSerializable("value") as? Map<*, *>)?.apply {
            if (keys.all { it is String } && values.all { it != null })
                @Suppress("UNCHECKED_CAST")
                map.putAll(this as Map<String, Any>)
        }
        map
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        RoomDetailForm.create(form)
    }

    override fun setTitleBar(titleBar: TitleBar) {
        titleBar.removeAllActions()
        titleBar.setTitle("房间详情")
    }

    override fun setNextButton(btnNext: Button) {
        btnNext.text = "创建房源"
    }

    override fun onNext() {
        // 验证表单
        if (form.extIsNotValid()) {
            return
        }
        val map = form.getValues(validate = false)

        // Room values go in last, so they win over the earlier steps on the same key.
        value.putAll(map)
        // Same event as the non-entire branch of the detail step, carrying the fully merged map.
        EventBus.getDefault().post(ActivityEvent(EventBusEnum.EVENTBUS_CREATE_HOUSE_COMPLETE, value))


    }


}
