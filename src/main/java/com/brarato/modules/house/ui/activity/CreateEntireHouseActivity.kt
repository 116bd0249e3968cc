/*
 * Runs the whole-house creation flow: it opens the shared address fragment in whole-house mode,
 * then waits on the EventBus for the completion event that carries the collected form. On that
 * event it copies the form, sets bizType to 1, uploads the images and submits inside loading, then
 * shows a dialog that either rewinds to the address fragment to create another house or returns
 * home. onCreate registers with the EventBus and onDestroy unregisters, tying the subscription to
 * the activity's lifetime.
 */
package com.brarato.modules.house.ui.activity

import android.os.Bundle
import com.brarato.R
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.enumpackage.EventBusEnum
import com.brarato.image.ImageManager
import com.brarato.modules.house.service.api.HouseService
import com.brarato.modules.house.ui.fragment.CommonHouseAddressFragment
import com.brarato.net.Net
import com.brarato.net.loading
import com.brarato.service.entity.ActivityEvent
import com.brarato.ui.base.BaseFragmentActivity
import faraday.popToHomePage
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 描述：创建整租房源
 */
class CreateEntireHouseActivity : BaseFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        EventBus.getDefault().register(this)

        if (supportFragmentManager.findFragmentByTag(CommonHouseAddressFragment::class.java.name) == null) {
            start(CommonHouseAddressFragment.newInstance(true))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ActivityEvent) {
        // Other event messages are ignored. A payload that fails the map checks below returns
        // early, so nothing is submitted.
        if (event.message == EventBusEnum.EVENTBUS_CREATE_HOUSE_COMPLETE) {
            // 仅接受键为字符串且值非空的表单数据，复制后再提交
            @Suppress("UNCHECKED_CAST")
            val values = (event.`object` as? Map<*, *>)
                ?.takeIf { map -> map.keys.all { it is String } && map.values.all { it is Any } }
                ?.let { it as Map<String, Any?> }
                ?.toMutableMap() ?: return
            // The value 1 tells this submission apart from the shared-house flow, which sends 2
            // through the same create call.
            values["bizType"] = 1

            // The image upload runs before create, inside the same block and on the same values
            // map that create then sends.
            loading {
                // 图片上传
                ImageManager.uploadFormImage("images", "house_image", values)

                val houseService = Net.jsonRetrofit.create(HouseService::class.java)

                houseService.create(values)
                // The dialog is reached only after create returns without throwing.
                submitSucceed()
            }
        }
    }

    /**
     * 提交成功
     */
    private fun submitSucceed() {
        TipDialog(this)
            .show(
                title = "房源创建成功",
                content = "创建房源成功，您可以返回列表或继续创建",
                cancel = "返回",
                sure = "继续创建"
            ) {
                //回到房源地址页继续创建
                val tag = CommonHouseAddressFragment::class.java.name
                val fragments = supportFragmentManager.fragments
                val fragmentTransaction = supportFragmentManager.beginTransaction()
                //移除
                fragmentTransaction.setCustomAnimations(R.anim.out_from_left, R.anim.out_from_right)
                // Removes fragments from the top until the address fragment is last. For example,
                // [address, detail, photos] removes photos and then detail.
                while (fragments.last().tag != tag) {
                    fragmentTransaction.remove(fragments.removeLast())
                }
                fragmentTransaction.commitAllowingStateLoss()
                // Flag 0 pops the back-stack entries above the one named by tag but keeps that
                // entry, leaving the address page showing.
                supportFragmentManager.popBackStack(tag, 0)

            }
            .onNegative {
                // Choosing "return" leaves the flow entirely: it goes to the home page and closes
                // this activity.
                popToHomePage()
                finish()
            }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
