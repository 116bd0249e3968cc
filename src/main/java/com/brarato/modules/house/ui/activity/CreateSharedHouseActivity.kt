/*
 * Runs the shared-house creation flow. It opens the shared address fragment in shared mode and
 * waits on the EventBus for the completion event with the collected form. It then copies the form,
 * sets bizType to 2, uploads the images and creates the house inside loading. The
 * CreateHouseResponse returned drives a dialog that either goes on to HousePublishActivity or
 * returns home. onCreate registers with the EventBus and onDestroy unregisters.
 */
package com.brarato.modules.house.ui.activity

import android.content.Intent
import android.os.Bundle
import com.brarato.base.cache.ThemeCache
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.enumpackage.EventBusEnum
import com.brarato.ext.RichText
import com.brarato.ext.colour
import com.brarato.ext.fillArgs
import com.brarato.ext.push
import com.brarato.image.ImageManager
import com.brarato.modules.house.service.api.HouseService
import com.brarato.modules.house.ui.fragment.CommonHouseAddressFragment
import com.brarato.net.Net
import com.brarato.net.loading
import com.brarato.service.entity.ActivityEvent
import com.brarato.service.entity.response.CreateHouseResponse
import com.brarato.ui.base.BaseFragmentActivity
import faraday.popToHomePage
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 描述：合租房源创建活动页
 */
class CreateSharedHouseActivity : BaseFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        EventBus.getDefault().register(this)

        if (supportFragmentManager.findFragmentByTag(CommonHouseAddressFragment::class.java.name) == null) {
            start(CommonHouseAddressFragment.newInstance(false))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ActivityEvent) {
        if (event.message == EventBusEnum.EVENTBUS_CREATE_HOUSE_COMPLETE) {
            // 仅接受键为字符串且值非空的表单数据，复制后再提交
            @Suppress("UNCHECKED_CAST")
            val values = (event.`object` as? Map<*, *>)
                ?.takeIf { map -> map.keys.all { it is String } && map.values.all { it is Any } }
                ?.let { it as Map<String, Any?> }
                ?.toMutableMap() ?: return
            // The value 2 marks a shared house, unlike the 1 sent by the whole-house flow.
            values["bizType"] = 2

            loading {
                // 图片上传
                ImageManager.uploadFormImage("images", "house_image", values)

                // 创建房源
                val response = Net.jsonRetrofit.create(HouseService::class.java)
                    .create(values)

                // The server's response is passed on, so the dialog can report the room count and
                // hand the created house to the next screen.
                submitSucceed(response)
            }
        }
    }

    /**
     * 提交成功
     */
    private fun submitSucceed(response: CreateHouseResponse) {

        //带颜色
        val count = colour(response.bedRooms.toString(), ThemeCache.primary)

        // For example, bedRooms 3 gives "已创建3个房间…", with the 3 drawn in the theme's primary
        // colour.
        val content = RichText("已创建", count, "个房间\n您可以执行以下操作")

        TipDialog(this)
            .show(
                title = "房源创建成功",
                content = content,
                cancel = "返回",
                sure = "完善单间信息"
            ) {

                // The created house travels under the "data" key, and the activity then finishes,
                // so going back from the publish screen does not return to this flow.
                push(
                    Intent(this, HousePublishActivity::class.java).fillArgs("data" to response),
                    null
                )

                finish()
            }
            .onNegative {
                // Choosing "return" goes to the home page and closes this activity instead of
                // continuing to the room details.
                popToHomePage()
                finish()
            }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
