/*
 * Shows the device list screen for one device type on top of BaseEstateListActivity's estate list.
 * The int "type" extra written by actionStart is read back and turned into a DeviceTypeEnum. The
 * raw int drives the house-count and estate requests, and the enum is handed to the single
 * DeviceListFragment. Search keys are broadcast on Bus rather than handled here. A title-bar
 * action opens a PopDeviceType popup, which is reused and dismissed when the activity is
 * destroyed.
 */
package com.brarato.modules.meter.ui.activity

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.PopupWindow
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.brarato.R
import com.brarato.base.utils.Bus
import com.brarato.base.widget.TitleBar
import com.brarato.base.widget.popupwindow.BasePop
import com.brarato.base.widget.popupwindow.PopupWindowManager
import com.brarato.enumpackage.DeviceTypeEnum
import com.brarato.ext.fillArgs
import com.brarato.ext.getInt
import com.brarato.ext.push
import com.brarato.modules.meter.service.SearchEvent
import com.brarato.modules.meter.service.api.DeviceService
import com.brarato.modules.meter.ui.fragment.DeviceListFragment
import com.brarato.modules.meter.ui.widget.popupwindow.PopDeviceType
import com.brarato.net.Net
import com.brarato.service.entity.response.CommonResponse
import com.brarato.service.entity.response.HouseCountResponse
import com.brarato.service.entity.response.SlideContentResponse
import io.reactivex.Observable

class DeviceListActivity : BaseEstateListActivity() {

    /**
     * Reads 0 when the extra is absent, and that 0 is then used for the requests and the enum
     * mapping.
     */
    private val type by lazy { intent.getInt("type", 0) }
    /**
     * Any id that matches none of the four listed typeIds falls back to DEVICE_TYPE_LOCK.
     */
    val typeEnum by lazy {
        when (type) {
            DeviceTypeEnum.DEVICE_TYPE_LOCK.typeId -> DeviceTypeEnum.DEVICE_TYPE_LOCK
            DeviceTypeEnum.DEVICE_TYPE_ELECTRIC.typeId -> DeviceTypeEnum.DEVICE_TYPE_ELECTRIC
            DeviceTypeEnum.DEVICE_TYPE_WATER.typeId -> DeviceTypeEnum.DEVICE_TYPE_WATER
            DeviceTypeEnum.DEVICE_TYPE_HOT_WATER.typeId -> DeviceTypeEnum.DEVICE_TYPE_HOT_WATER
            else -> DeviceTypeEnum.DEVICE_TYPE_LOCK
        }
    }

    override fun setHouseCountObservable(): Observable<HouseCountResponse> {
        return Net.rxRetrofit.create(DeviceService::class.java).geHouseType(type)
    }

    override fun setEstatesObservable(): Observable<CommonResponse<SlideContentResponse>> {
        return Net.rxRetrofit.create(DeviceService::class.java)
                .getEstates(type, houseBizTypeEnum.bizType)
    }

    override fun setViewpagerTitleDataList(): ArrayList<String> {
        return arrayListOf()
    }

    override fun createRightFragments(): List<Fragment> {
        // The enum itself goes under "type", so the fragment gets a DeviceTypeEnum and not the int
        // id that this activity's intent holds.
        return listOf(DeviceListFragment().apply { arguments = bundleOf("type" to typeEnum) })
    }

    override fun toSearchBySearchKey(string: String) {
        // No search runs here; the key is posted on Bus as a SearchEvent for whichever subscriber
        // handles it.
        Bus.send(SearchEvent(string))
    }

    companion object {

        fun actionStart(context: Context, dte: DeviceTypeEnum) {
            // Only the int typeId is stored, under the same "type" key that the type field reads
            // back.
            context.push(Intent(context, DeviceListActivity::class.java).fillArgs("type" to dte.typeId), null)
        }
    }

    /**
     * Assigned in setTitles, so reading it before that call throws.
     */
    private lateinit var mFilterAction: TitleBar.ImageAction

    override fun setTitles(titleNames: ArrayList<String>) {
        super.setTitles(titleNames)
        mFilterAction = object : TitleBar.ImageAction(R.drawable.ic_navbars_icon_more) {
            override fun performAction(view: View) {
                showPopupWindowInstallType(typeEnum)
            }
        }
        findViewById<TitleBar>(R.id.title_bar).addAction(mFilterAction)
    }

    private fun showPopupWindowInstallType(dte: DeviceTypeEnum) {
        // The popup content is built on the first call and reused, so the dte from that first call
        // is the one it keeps.
        if (popDeviceType == null) {
            popDeviceType = PopDeviceType(this, dte)
        }
        popupWindowDeviceType = PopupWindowManager.getInstance().showPop(popDeviceType, -1, -2, findViewById<TitleBar>(R.id.title_bar), Gravity.TOP, 0, 0)
    }

    private var popupWindowDeviceType: PopupWindow? = null
    private var popDeviceType: BasePop? = null

    override fun onDestroy() {
        super.onDestroy()
        // Closes a popup that may still be showing so its window does not outlive the activity.
        popupWindowDeviceType?.dismiss()
    }
}
