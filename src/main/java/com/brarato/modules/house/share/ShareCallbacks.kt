/*
 * Callbacks for the house-share flow, each of which forwards to ShareModel.
 * GetHouseShareInfoCallback takes one of three paths from the share-info reply. The two dialog
 * callbacks run the buttons of the dialogs it opens, and ToPublishCallback reports a successful
 * listing.
 */
package com.brarato.modules.house.share

import android.app.Activity
import com.brarato.base.utils.toast
import com.brarato.modules.house.share.service.entity.HouseShareInfoResponse

/**
 * 分享信息返回后：信息不完整先去完善，未上架先上架，否则进入分享页。
 */
class GetHouseShareInfoCallback(
    private val publishType: Int,
    private val activity: Activity,
    private val bizType: Int,
    private val houseId: Int,
    private val roomId: Int
) : (HouseShareInfoResponse) -> Unit {
    override fun invoke(response: HouseShareInfoResponse) {
        val incomplete = response.incompleteInfo
        when {
            // The order matters: missing info is checked first, so a house that is both incomplete
            // and unlisted gets the completion dialog, not the publish one.
            !incomplete.isNullOrEmpty() ->
                ShareModel.completeInfoDialog(activity, incomplete, bizType, houseId, roomId)
            response.data.isListed != 1 ->
                ShareModel.noPublishDialog(activity, bizType, houseId, roomId, publishType)
            else -> {
                // Set before toShare because the poster screen reads the picture from ShareModel;
                // it is null when the reply has no images.
                ShareModel.shareImageUrl = response.data.images?.firstOrNull()
                ShareModel.toShare(activity, response, bizType, houseId, roomId, publishType)
            }
        }
    }
}

/**
 * “去完善”：打开房源详情页。
 */
class CompleteInfoDialogCallback(
    private val activity: Activity,
    private val bizType: Int,
    private val houseId: Int,
    private val roomId: Int
) : () -> Unit {
    override fun invoke() {
        ShareModel.jumpToHouseDetail(activity, bizType, houseId, roomId)
    }
}

/**
 * “立即上架”：在该渠道上架房源。
 */
class NoPublishDialogCallback(
    private val activity: Activity,
    private val bizType: Int,
    private val houseId: Int,
    private val roomId: Int,
    private val publishType: Int
) : () -> Unit {
    override fun invoke() {
        ShareModel.toPublish(activity, bizType, houseId, roomId, publishType)
    }
}

/**
 * 上架请求成功。
 */
object ToPublishCallback : (Any) -> Unit {
    override fun invoke(result: Any) {
        // The result itself is ignored; only the success is reported.
        toast("上架成功")
    }
}
