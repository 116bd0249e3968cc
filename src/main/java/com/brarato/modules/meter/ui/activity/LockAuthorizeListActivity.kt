/*
 * Lists the authorizations of one door lock and lets the user delete, stop, resume or edit each
 * one, or add a new one. The base list class loads a single response from getLockAuthorize and
 * uses its data as the whole list, because load-more is turned off. Row child clicks and the
 * bottom button each pass a permission check before they call a DeviceService method or open
 * LockAuthorizeEditActivity. After a service call, its callback shows a message and reloads the
 * first page. The lock id, sequence number and address are read lazily from the launching intent
 * and are shared by the title, the header and every request.
 */
package com.brarato.modules.meter.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.utils.ext.dp
import com.brarato.base.utils.ext.showMsg
import com.brarato.ext.hasPermission
import com.brarato.ext.onClick
import com.brarato.ext.setTintColor
import com.brarato.ext.fillArgs
import com.brarato.ext.getInt
import com.brarato.ext.push
import com.brarato.filter.DropDownMenu
import com.brarato.modules.meter.service.api.DeviceService
import com.brarato.modules.meter.service.entity.DeviceLockAuthResponse
import com.brarato.modules.meter.ui.adapter.DeviceRoomLocksAdapter
import com.brarato.net.Net
import com.brarato.net.callback.enqueue
import com.brarato.service.entity.response.BaseEntity
import com.brarato.ui.base.list.BaseListWithFilterActivity

import io.reactivex.Observable

/**
 *  门锁授权列表
 */

class LockAuthorizeListActivity : BaseListWithFilterActivity<BaseEntity<DeviceLockAuthResponse>, DeviceLockAuthResponse>() {

    //编号
    private val sequenceId: String by lazy { intent.getStringExtra("sequenceId") ?: "" }
    //门锁id
    private val lockId by lazy { intent.getInt("lockId", 0) }
    //名称
    private val address: String by lazy { intent.getStringExtra("address") ?: "" }

    override fun setTitleName(): String {
        return address
    }

    /**
     * The filter map is ignored. The request depends only on lockId, which falls back to 0 when
     * the intent carries no "lockId".
     */
    override fun getContentObservable(map: Map<String, Any>): Observable<BaseEntity<DeviceLockAuthResponse>> {
        return Net.rxRetrofit.create(DeviceService::class.java).getLockAuthorize(lockId)
    }

    override fun getObservableResponseList(t: BaseEntity<DeviceLockAuthResponse>): MutableList<DeviceLockAuthResponse> {
        return t.data
    }

    override fun getAdapter(): BaseQuickAdapter<DeviceLockAuthResponse, BaseViewHolder> {
        val adapter = DeviceRoomLocksAdapter()
        adapter.setOnItemChildClickListener { _, view, position ->
            if (position == -1) return@setOnItemChildClickListener
            val authResponse = adapter.data[position]
            when (view.id) {
                R.id.right_delete ->hasPermission("LOCK_C",
                        R.string.tip_no_delete_authorize_permission) {
                    deleteLockAuth(lockId, authResponse.authId)
                }
                // A status of 0 is treated as an active authorization, so the toggle stops it
                // under LOCK_D. Any other status, for example 1, resumes it through unFrozenLock
                // under LOCK_E.
                R.id.right_toggle -> if (authResponse.status == 0) {
                    hasPermission("LOCK_D",
                            R.string.tip_no_stop_authorize_permission) {
                        frozenLock(lockId, authResponse.authId)
                    }
                } else {
                    hasPermission("LOCK_E",
                            R.string.tip_no_resume_authorize_permission) {
                        unFrozenLock(lockId, authResponse.authId)
                    }

                }
                // Tapping the row body opens the editor in edit mode and passes the tapped
                // response.
                R.id.content ->
                    hasPermission("LOCK_U", R.string.tip_no_edit_door_permission) {
                        toAuthorizeLock(true, authResponse)
                    }
            }
        }
        return adapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showMsg("左滑可对设备进行操作")
        // Both views go into the rlTop and rlBottom containers after super.onCreate, which has to
        // have built the layout first or findViewById finds nothing.
        findViewById<RelativeLayout>(R.id.rlTop).addView(addViewToTopParent())
        findViewById<RelativeLayout>(R.id.rlBottom).addView(addViewToBottomParent())
    }

    /**
     * Does nothing, because row actions are handled by the child click listener set in getAdapter.
     */
    override fun onItemClickListener(adapter: BaseQuickAdapter<DeviceLockAuthResponse, BaseViewHolder>, view: View, position: Int) {

    }

    private fun addViewToTopParent(): View? {
        // Builds a header row 30dp high, inset 15dp from the left, that shows sequenceId through
        // the format_meter_number string.
        val tvTitle = TextView(context)
        val params = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                30.dp)
        params.setMargins(15.dp, 0, 0, 0)
        tvTitle.layoutParams = params
        tvTitle.text = String.format(getString(R.string.format_meter_number), sequenceId)
        tvTitle.textSize = 14f
        tvTitle.gravity = Gravity.CENTER_VERTICAL
        tvTitle.setTextColor(ContextCompat.getColor(tvTitle.context, R.color.fontDark))
        return tvTitle
    }

    /**
     * 创建授权按钮
     * */
    private fun addViewToBottomParent(): View? {
        // The view is inflated without a parent, so its RelativeLayout params, 54dp high, are set
        // by hand before it is added to rlBottom.
        val bView = LayoutInflater.from(this).inflate(R.layout.view_btn_bottom_layout, null)
        bView.layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                54.dp)
        val changeBtn = bView.findViewById<TextView>(R.id.tv_click)
        changeBtn.setTintColor()
        changeBtn.text = "门锁授权"
        changeBtn.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        )
        changeBtn.gravity = Gravity.CENTER
        // Adding requires LOCK_A and opens the editor with isEdit false and no data.
        changeBtn.onClick {
            //判断新增授权权限
            hasPermission("LOCK_A", R.string.tip_no_authorize_door_permission) {
                toAuthorizeLock(false, null)
            }
        }
        return bView
    }

    /**
     * 门锁授权删除
     * */
    internal fun deleteLockAuth(lockId: Int, authId: Int) {
        // The lambda given to enqueue shows a message and calls refreshFirstPage, so the removed
        // authorization leaves the list.
        Net.rxRetrofit.create(DeviceService::class.java)
                .deleteLockAuth(lockId, authId)
                .enqueue(this, {
                    showMsg("删除成功")
                    refreshFirstPage()
                })
    }

    /**
     * 恢复授权
     * */
    internal fun unFrozenLock(lockId: Int, authId: Int) {
        // Same flow as deleteLockAuth, but with the unFrozenLock endpoint.
        Net.rxRetrofit.create(DeviceService::class.java)
                .unFrozenLock(lockId, authId)
                .enqueue(this, {
                    showMsg("恢复成功")
                    refreshFirstPage()
                })
    }

    /**
     * 停止授权
     * */
    internal fun frozenLock(lockId: Int, authId: Int) {
        // Same flow as deleteLockAuth, but with the frozenLock endpoint.
        Net.rxRetrofit.create(DeviceService::class.java)
                .frozenLock(lockId, authId)
                .enqueue(this, {
                    showMsg("停止成功")
                    refreshFirstPage()
                })
    }

    /**
     * 去编辑或添加授权
     * */
    internal fun toAuthorizeLock(isEdit: Boolean, dataBean: DeviceLockAuthResponse?) {
        // lockId is sent as a Long although it is read as an Int. "lockData" is null when a new
        // authorization is being added.
        push(Intent(this, LockAuthorizeEditActivity::class.java)
                .fillArgs("lockData" to dataBean, "lockId" to lockId.toLong(), "isEdit" to isEdit), null)
    }

    override fun isNeedRefreshByPosition(): Boolean {
        return true
    }

    override fun showDropDownMenu(dropDownMenu: DropDownMenu, requestMap: MutableMap<String, Any>): Boolean {
        return false
    }

    override fun addDefaultDecoration(): Boolean {
        return true
    }

    /**
     * With load-more off, the one response from getContentObservable is the complete list.
     */
    override fun isAllowLoadMore(): Boolean {
        return false
    }

    /**
     * No search action and no drop-down filter are shown, which fits the filter map being unused.
     */
    override fun addSearchAction(): Boolean {
        return false
    }

}
