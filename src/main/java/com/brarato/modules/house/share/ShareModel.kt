/*
 * Starts from a house's share information and leads the user to sharing, completing details, the
 * detail page or listing the house. getHouseState sends a request to HouseShareApi whose result
 * goes to GetHouseShareInfoCallback, built with the activity, bizType, houseId, roomId and
 * publishType. The dialog, navigation and publish helpers are internal, so other code in the
 * module can reach them. The same ids are passed explicitly through every step. shareImageUrl is
 * mutable state held by the singleton and shared by every caller.
 */
package com.brarato.modules.house.share

import android.app.Activity

import com.google.gson.Gson
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity
import com.brarato.R
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.ext.push
import com.brarato.modules.house.share.service.api.HouseShareApi
import com.brarato.modules.house.share.service.entity.HouseShareInfoResponse
import com.brarato.modules.house.share.ui.activity.ShareHouseActivity
import com.brarato.modules.promotion.data.HouseReq
import com.brarato.modules.promotion.data.api.PromotionOnlineOfflineApi
import com.brarato.net.Net
import com.brarato.net.callback.enqueue

import faraday.pushFlutter
import faraday.bridge.FlutterRoute

object ShareModel {
    var shareImageUrl : String? =null
    /**
     * publishType defaults to 70 when callers omit it; the value goes unchanged into the request
     * and the callback.
     */
    fun getHouseState(
        activity: Activity,
        bizType: Int,
        houseId: Int,
        roomId: Int,
        publishType: Int = 70
    ) {
        getHouseShareInfo(activity, bizType, houseId, roomId, publishType)
    }

    private fun getHouseShareInfo(
        activity: Activity,
        bizType: Int,
        houseId: Int,
        roomId: Int,
        publishType: Int
    ) {
        // The safe cast yields null for an Activity that is not an RxAppCompatActivity, so such
        // activities are still accepted and enqueue receives null.
        Net.rxRetrofit.create(HouseShareApi::class.java)
                .houseShareInfo(houseId, roomId, publishType).enqueue(
            activity as? RxAppCompatActivity,
            GetHouseShareInfoCallback(publishType, activity, bizType, houseId, roomId)
        )
    }

    internal fun completeInfoDialog(activity: Activity, info: String, bizType: Int, houseId: Int, roomId: Int) {
        // Shows caller-supplied text with a cancel button and a go-complete button; button
        // handling is in CompleteInfoDialogCallback, which is given the activity and ids.
        TipDialog(activity).show("", info, "取消", "去完善", CompleteInfoDialogCallback(activity, bizType ,houseId, roomId))
    }

    internal fun noPublishDialog(activity: Activity, bizType: Int, houseId: Int, roomId: Int, publishType: Int) {
        // Unlike completeInfoDialog, the message comes from a string resource; the callback also
        // gets publishType so it can list the house under that type.
        val tip = activity.getString(R.string.tip_no_publish)
        TipDialog(activity).show("", tip, "取消", "立即上架", NoPublishDialogCallback(activity, bizType ,houseId, roomId, publishType))
    }

    internal fun toShare(
        activity: Activity,
        houseShareInfoResponse: HouseShareInfoResponse,
        bizType: Int,
        houseId: Int,
        roomId: Int,
        publishType: Int,
    ) {
        // The response is passed as a JSON string rather than an object. ShareHouseActivity hands
        // its intent extras to both share fragments as arguments, so these keys must match what
        // they read.
        activity.push<ShareHouseActivity>(
            "houseShareInfo" to Gson().toJson(houseShareInfoResponse),
            "bizType" to bizType,
            "houseId" to houseId,
            "roomId" to roomId,
            "publishType" to publishType
        )
    }

    internal fun jumpToHouseDetail(activity: Activity, bizType: Int, houseId: Int, roomId: Int) {
        // The trailing 0 is passed to the route as is.
        activity.pushFlutter(FlutterRoute.HouseDetailPage(bizType, houseId, roomId, 0))
    }

    internal fun toPublish(activity: Activity, bizType: Int, houseId: Int, roomId: Int, publishType: Int) {

        // Lists exactly one house or room under exactly one publish type. For example, publishType
        // 70 with houseId 12 and roomId 3 sends isListed 1, publishTypes [70] and one
        // HouseReq(bizType, 12, 3).
        Net.rxRetrofit.create(PromotionOnlineOfflineApi::class.java)
                .batchUpdate(HashMap<String, Any?>().apply {
                    this["isListed"] = 1
                    this["publishTypes"] = arrayOf(publishType)
                    this["roomBasicInfos"] = arrayOf(HouseReq(bizType, houseId, roomId))

                }).enqueue(activity as? RxAppCompatActivity?, ToPublishCallback
        )

    }
}
