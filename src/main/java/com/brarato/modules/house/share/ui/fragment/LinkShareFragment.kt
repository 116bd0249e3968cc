/*
 * Shows a house share card and sends it to WeChat as a mini-program card or as a web link.
 * onViewCreated reads the fragment arguments, decodes the JSON house info into shareHouseInfo,
 * builds shareTitle and fills the card views. The two click handlers then read that shared state.
 * Both share methods pick the listing id from bizType and append company, type, id and style as
 * query parameters.
 */
package com.brarato.modules.house.share.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.brarato.R
import com.brarato.base.cache.UserCache
import com.brarato.base.ui.BaseFragment
import com.brarato.ext.loadUrl
import com.brarato.modules.house.share.ShareModel
import com.brarato.modules.house.share.service.entity.Data
import com.brarato.modules.house.share.service.entity.HouseShareInfoResponse
import com.brarato.service.entity.litepal.ConfigData
import com.brarato.utils.WXShareUtils
import com.brarato.utils.WxScene
import kotlinx.coroutines.launch

class LinkShareFragment : BaseFragment() {
    private var channelType = 0
    /**
     * Assigned only in onViewCreated, so both share methods depend on that having run.
     */
    private lateinit var shareHouseInfo: Data

    /**
     * Mini-program page paths: bizType 3 uses the building page, and every other value uses the
     * house page.
     */
    private val H5_HOUSE_PATH = "/pages/house_detail/index"
    private val H5_BUILDING_PATH = "/pages/house_detail_building/index"

    private var shareTitle = ""

    override fun buildView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_link_share, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.share_wechat).setOnClickListener {
            shareToWeChat()
        }
        view.findViewById<TextView>(R.id.share_friend).setOnClickListener {
            shareLink()
        }
        view.findViewById<TextView>(R.id.save).visibility = View.GONE
        // Channel 75 hides the friend-share button. Channel 70 changes which branch shareToWeChat
        // takes.
        channelType = arguments?.getInt("publishType") ?: 0
        if (channelType == 75) {
            view.findViewById<TextView>(R.id.share_friend).visibility = View.GONE
        }
        val gson = Gson()
        shareHouseInfo =
            gson.fromJson(arguments?.getString("houseShareInfo"), HouseShareInfoResponse::class.java).data

        // An unknown bizType gives an empty label, so the title then begins with "·".
        val shareType = when(shareHouseInfo.bizType){
            1 -> "整租"
            2 -> "合租"
            3 -> "独栋"
            else -> ""
        }
        // Example: bizType 2, estate "A" and 2 bedrooms give "合租·A 2居 ", followed by room type,
        // orientation, space and price separated by spaces.
        shareTitle="$shareType·${shareHouseInfo.estateName} ${shareHouseInfo.bedRooms}居 ${shareHouseInfo.roomTypeStr} ${shareHouseInfo.orientationStr} ${shareHouseInfo.spaceStr} ${shareHouseInfo.priceStr}"
        fillInfo()
    }

    private fun fillInfo() {
        requireView().findViewById<TextView>(R.id.txt_house_info).text = shareTitle
        requireView().findViewById<TextView>(R.id.txt_price).text = shareHouseInfo.priceStr
        // The image comes from ShareModel, not from the decoded house info.
        requireView().findViewById<ImageView>(R.id.img_house).loadUrl(ShareModel.shareImageUrl)

    }

    /**
     * 分享小程序码
     */
    private fun shareToWeChat() {
        if (channelType == 70) {
            // For channel 70, a wxaUserName other than this fixed value sends a web link to the
            // chat scene instead of a mini-program card.
            if (shareHouseInfo.wxaUserName != "WXA_PREVIEW_USER_NAME_PLACEHOLDER") {
                shareLink(WxScene.Session)
                return
            }
        }
        // bizType 1, 2 and 3 select the house, room and building ids. Any other type sends id=0.
        val houseOrBuildingId = when (shareHouseInfo.bizType) {
            1 -> shareHouseInfo.tappHouseId //整租
            2 -> shareHouseInfo.tappRoomId //合租
            3 -> shareHouseInfo.tappBuildingId //独栋
            else -> 0
        }
        // Example: bizType 3 and building id 9 give the building page with "&bizType=3&id=9" in
        // its query.
        val path = "${if (shareHouseInfo.bizType == 3) H5_BUILDING_PATH else H5_HOUSE_PATH}?c=${shareHouseInfo.tappCompanyId}&bizType=${shareHouseInfo.bizType}&id=${houseOrBuildingId}&styleId=${shareHouseInfo.tappStyleId}"
        launch {
            if (channelType == 70) {
                WXShareUtils.shareToMiniProgram(
                    ShareModel.shareImageUrl,
                    path,
                    shareTitle,
                    ""
                )
            } else {
                val userId = UserCache.userId
                // Outside channel 70, this path carries houseId, roomId and the cached userId
                // instead of the c and id parameters, and path is unused.
                val houseUrl = "/pages/house_detail/index?bizType=${shareHouseInfo.bizType}&houseId=${shareHouseInfo.tappHouseId}&roomId=${shareHouseInfo.tappRoomId}&styleId=${shareHouseInfo.tappStyleId}&userId=${userId}"
                WXShareUtils.shareToMiniProgram(ShareModel.shareImageUrl, houseUrl, shareTitle, "", "WXA_USER_NAME_PLACEHOLDER")

            }
        }
    }


    /**
     * Defaults to the timeline scene for the friend button. shareToWeChat passes Session instead.
     */
    private fun shareLink(type: WxScene = WxScene.Timeline) {
        val houseOrBuildingId = when (shareHouseInfo.bizType) {
            1 -> shareHouseInfo.tappHouseId //整租
            2 -> shareHouseInfo.tappRoomId //合租
            3 -> shareHouseInfo.tappBuildingId //独栋
            else -> 0
        }
        // Uses the same query as the mini-program path, but prefixed with the configured base URL
        // and with shorter page names.
        val path = "${ConfigData.tappBaseUrl}${if (shareHouseInfo.bizType == 3) "/house_detail_building" else "/house_detail"}?c=${shareHouseInfo.tappCompanyId}&bizType=${shareHouseInfo.bizType}&id=${houseOrBuildingId}&styleId=${shareHouseInfo.tappStyleId}"
        WXShareUtils.shareLink(ShareModel.shareImageUrl, path, shareTitle, "", type)
    }

}
