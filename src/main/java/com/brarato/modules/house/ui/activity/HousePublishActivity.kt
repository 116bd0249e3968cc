/*
 * Shows the result of creating a house: a centered hint followed by one row per room taken from
 * the CreateHouseResponse in the intent. Each row is titled with the room's serial number plus "房"
 * and opens the Flutter house detail page for that room. The bottom button only closes the screen.
 */
package com.brarato.modules.house.ui.activity

import android.os.Bundle
import android.view.Gravity
import com.brarato.R
import com.brarato.form.model.Element
import com.brarato.service.entity.response.CreateHouseResponse
import com.brarato.ui.base.BaseForm2Activity
import com.brarato.ui.form.ActionElement
import com.brarato.ui.form.TxtElement
import com.brarato.ui.widget.BottomButton
import faraday.bridge.FlutterRoute
import faraday.pushFlutter

/**
 * 发布房源
 */
class HousePublishActivity : BaseForm2Activity() {

    /**
     * Read lazily on the first call to initElement; the cast fails if the "data" extra is missing
     * or not a CreateHouseResponse.
     */
    private val data by lazy {
        intent.getSerializableExtra("data") as CreateHouseResponse
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("发布房源")
        findViewById<BottomButton>(R.id.bottomBtn).mainButton?.apply {
            text = "返回列表"
            setOnClickListener {
                finish()
            }
        }

        initElement()
    }

    private fun initElement() {
        val elements = ArrayList<Element<*>>()
        elements +=
            TxtElement.slogan("填入详细地址有助于\n更好的日常管理").setTextSize(14f).setGravity(Gravity.CENTER).setDecoration(false)

        // Rows follow the order of houseRooms; each click pushes HouseDetailPage with the
        // response's bizType and that room's houseId and roomId.
        data.houseRooms.forEach { houseRoom ->
            elements +=
                ActionElement().action { pushFlutter(FlutterRoute.HouseDetailPage(data.bizType, houseRoom.houseId, houseRoom.roomId, 0)) }.setValue("待完善")
                    .setTitle("${houseRoom.serialNum}房")
        }

        form.replaceElements(elements)
    }


}
