/*
 * Holds the full device list of the last picked estate in devices. show redraws a filtered copy
 * whenever the estate, a filter row or the search key changes. onEstateSelected replaces the list,
 * and the two Bus subscriptions made in onViewCreated update online, state or searchKey. The
 * filters survive an estate change because only the list is replaced.
 */
package com.brarato.modules.meter.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.ui.BaseFragment
import com.brarato.base.utils.Bus
import com.brarato.enumpackage.DeviceTypeEnum
import com.brarato.ext.push
import com.brarato.modules.filtermenu.data.HouseBizTypeEnum
import com.brarato.modules.meter.service.SearchEvent
import com.brarato.modules.meter.service.api.DeviceService
import com.brarato.modules.meter.service.entity.DeviceInfo
import com.brarato.modules.meter.ui.activity.BaseEstateListActivity
import com.brarato.modules.meter.ui.activity.LockAuthorizeListActivity
import com.brarato.net.Net
import com.brarato.net.callback.enqueue
import com.brarato.service.entity.DeviceFilterBean
import com.brarato.service.entity.response.SlideContentResponse

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * The devices of one type (argument "type", a DeviceTypeEnum) in the estate picked on the left,
 * narrowed by the filter pop's rows (first row online, second its state) and the search sent on
 * Bus. A lock opens its authorizations.
 */
class DeviceListFragment : BaseFragment(), BaseEstateListActivity.EstateFragment {

    /**
     * Falls back to locks when the argument is missing or is not a DeviceTypeEnum.
     */
    private val type by lazy { arguments?.getSerializable("type") as? DeviceTypeEnum ?: DeviceTypeEnum.DEVICE_TYPE_LOCK }

    private var devices: List<DeviceInfo> = emptyList()
    /**
     * null turns that filter off; otherwise a device's value must match exactly.
     */
    private var online: Int? = null
    private var state: Int? = null
    private var searchKey = ""
    private val events = CompositeDisposable()

    private val deviceAdapter = object : BaseQuickAdapter<DeviceInfo, BaseViewHolder>(R.layout.item_device) {
        override fun convert(helper: BaseViewHolder, item: DeviceInfo) {
            helper.setText(R.id.tv_address, "${item.address ?: ""}  ${item.sequenceId ?: ""}")
                .setText(R.id.tv_state, if (item.online == 1) "在线" else "离线")
        }
    }

    override fun buildView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.layout_recycleview, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(com.brarato.yiguanjia.R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            deviceAdapter.bindToRecyclerView(this)
        }
        deviceAdapter.setOnItemClickListener { _, _, position ->
            val device = deviceAdapter.data[position]
            // Only locks react to a tap; rows of other device types do nothing.
            if (type == DeviceTypeEnum.DEVICE_TYPE_LOCK) {
                context.push(Intent(context, LockAuthorizeListActivity::class.java)
                    .putExtra("lockId", device.id).putExtra("sequenceId", device.sequenceId).putExtra("address", device.address))
            }
        }
        // Beans for other device types are ignored, so several of these fragments can share the
        // Bus.
        events.add(Bus.observe<DeviceFilterBean>().observeOn(AndroidSchedulers.mainThread()).subscribe { bean ->
            if (bean.deviceTypeEnum == type) {
                // Only the title 连接状态 is the online row; any other title sets state. Example:
                // picking 在线 gives checked 1, so online becomes 1 and only devices with online 1
                // remain.
                if (bean.title == "连接状态") online = bean.checked else state = bean.checked
                show()
            }
        })
        // Search events carry no device type, so every subscribed fragment applies the key.
        events.add(Bus.observe<SearchEvent>().observeOn(AndroidSchedulers.mainThread()).subscribe {
            searchKey = it.searchKey
            show()
        })
    }

    override fun onEstateSelected(estate: SlideContentResponse, bizType: HouseBizTypeEnum) {
        // The result replaces devices and is filtered again with the current online, state and
        // search settings.
        Net.rxRetrofit.create(DeviceService::class.java).getDevices(type.typeId, estate.id, bizType.bizType).enqueue(this) {
            devices = it.data
            show()
        }
    }

    private fun show() {
        // Example: with online 1, state null and key "A3", online devices whose address or
        // sequenceId holds A3 are kept; contains is case-sensitive, and a null address or
        // sequenceId counts as empty.
        deviceAdapter.setNewData(devices.filter {
            (online == null || it.online == online) && (state == null || it.state == state) &&
                (searchKey.isEmpty() || (it.address ?: "").contains(searchKey) || (it.sequenceId ?: "").contains(searchKey))
        })
    }

    override fun onDestroyView() {
        // clear is used rather than dispose, so the same CompositeDisposable can take the new
        // subscriptions when the view is created again.
        events.clear()
        super.onDestroyView()
    }
}
