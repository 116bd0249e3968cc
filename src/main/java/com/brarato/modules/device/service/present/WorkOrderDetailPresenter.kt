/*
 * Drives a work order detail screen. Each public method picks one of three service interfaces by
 * the constructor's type, sends the order id with a single-key map body, and enqueues the call
 * against the lifecycle provider. On success, every write (assignee, visit time, state, status,
 * comment) goes through changeSucceed to reload the action records, so the view's record list
 * follows each change. Results reach the view only through updateInfo, updateStatus and
 * updateRecorders. An id of 0 makes every method return before any request is built.
 */
package com.brarato.modules.device.service.present

import com.trello.rxlifecycle3.LifecycleProvider
import com.brarato.base.mvp.BasePresenter
import com.brarato.ext.format
import com.brarato.ext.hasPermission
import com.brarato.modules.device.service.api.CleanService
import com.brarato.modules.device.service.api.RepairService
import com.brarato.modules.device.service.api.ViewOrderService
import com.brarato.modules.device.service.present.view.WorkOrderDetailView
import com.brarato.net.Net
import com.brarato.net.callback.enqueue

import java.util.Date

// type: 0 = clean order, 1 = repair order, anything else = view order
class WorkOrderDetailPresenter(private val type: Int,private val mView: WorkOrderDetailView, provider: LifecycleProvider<*>) : BasePresenter<WorkOrderDetailView>(provider) {

    fun getInfo(id: Int) {
        // Returning here means no request is sent and the view keeps whatever it showed before.
        if (id == 0) return
        (when (type) {
            0 -> Net.rxRetrofit.create(CleanService::class.java).getCleanInfo(id)
            1 -> Net.rxRetrofit.create(RepairService::class.java).getRepairInfo(id)
            else -> Net.rxRetrofit.create(ViewOrderService::class.java).getViewOrderInfo(id)
        }).enqueue(provider) {
            mView.updateInfo(it)
        }
    }

    fun changeTrackUser(id: Int, trackUserId: Int) {
        if (id == 0) return
        (when (type) {
            // The body key "trackUserId" is the same for all three types, unlike changeState,
            // where the key depends on type.
            0 -> Net.rxRetrofit.create(CleanService::class.java).updateAssign(id, hashMapOf("trackUserId" to trackUserId))
            1 -> Net.rxRetrofit.create(RepairService::class.java).updateAssign(id, hashMapOf("trackUserId" to trackUserId))
            else -> Net.rxRetrofit.create(ViewOrderService::class.java).updateAssign(id, hashMapOf("trackUserId" to trackUserId))
        }).enqueue(provider) {
            changeSucceed(id)
        }
    }

    fun changeVisitTime(id: Int, date: Date) {
        if (id == 0) return
        (when (type) {
            0 -> {
                // The date is sent as text with a 24-hour clock, so 3:07 pm becomes "15:07:00"
                // after the date part.
                Net.rxRetrofit.create(CleanService::class.java).updateVisitTime(id, hashMapOf("visitTime" to date.format("yyyy-MM-dd HH:mm:ss")))
            }
            1 -> {
                Net.rxRetrofit.create(RepairService::class.java).updateVisitTime(id, hashMapOf("visitTime" to date.format("yyyy-MM-dd HH:mm:ss")))
            }
            else -> {
                Net.rxRetrofit.create(ViewOrderService::class.java).updateVisitTime(id, hashMapOf("visitTime" to date.format("yyyy-MM-dd HH:mm:ss")))
            }
        }).enqueue(provider) {
            changeSucceed(id)
        }
    }

    fun changeState(id: Int, state: Int) {
        if (id == 0) return
        // each order type reports its state under a different key
        when (type) {
            0 -> {
                // For clean orders the new value is sent under "priority", so calling changeState
                // on a clean order changes its priority.
                Net.rxRetrofit.create(CleanService::class.java).updateState(id, hashMapOf("priority" to state))
            }
            1 -> {
                Net.rxRetrofit.create(RepairService::class.java).updateState(id, hashMapOf("repairState" to state))
            }
            else -> {
                Net.rxRetrofit.create(ViewOrderService::class.java).updateState(id, hashMapOf("viewState" to state))
            }
        }.enqueue(provider) {
            changeSucceed(id)
        }
    }

    fun changeStatus(id: Int, status: Int) {
        if (id == 0) return
        (when (type) {
            0 -> Net.rxRetrofit.create(CleanService::class.java).updateStatus(id, hashMapOf("status" to status))
            1 -> Net.rxRetrofit.create(RepairService::class.java).updateStatus(id, hashMapOf("status" to status))
            else -> Net.rxRetrofit.create(ViewOrderService::class.java).updateStatus(id, hashMapOf("status" to status))
        }).enqueue(provider) {
            // This reload of the records is requested before the view gets the new status.
            changeSucceed(id)
            // This is the only write that also passes part of its response to the view; the status
            // comes from the returned object, not from the argument.
            mView.updateStatus(it.status)
        }
    }

    fun addRecorder(id: Int, comment: String) {
        // Trimming only decides whether to send: "   " is dropped, but "  ok " is sent with its
        // spaces kept.
        if (id == 0 || comment.trim().isEmpty()) return
        when (type) {
            0 -> {
                Net.rxRetrofit.create(CleanService::class.java).addComment(id, hashMapOf("comment" to comment))
            }
            1 -> {
                Net.rxRetrofit.create(RepairService::class.java).addComment(id, hashMapOf("comment" to comment))
            }
            else -> {
                Net.rxRetrofit.create(ViewOrderService::class.java).addComment(id, hashMapOf("comment" to comment))
            }
        }.enqueue(provider) {
            changeSucceed(id)
        }
    }

    /**
     * This is the shared success path for all five writes, and it only re-fetches the records for
     * the same id.
     */
    private fun changeSucceed(id: Int) {
        getActionRecorder(id)
    }

    fun getActionRecorder(id: Int) {
        // The permission is checked before the id. Without the type's "_C" permission, the records
        // are never loaded, not even after a successful write.
        val show = when (type) {
            0 -> hasPermission("CLEAN_C")
            1 -> hasPermission("REPAIR_C")
            else -> hasPermission("VIEWORDER_C")
        }
        if (id == 0 || !show) return
        (when (type) {
            0 -> Net.rxRetrofit.create(CleanService::class.java).actions(id)
            1 -> Net.rxRetrofit.create(RepairService::class.java).actions(id)
            else -> Net.rxRetrofit.create(ViewOrderService::class.java).actions(id)
        }).enqueue(provider, false) {
            mView.updateRecorders(it)
        }
    }
}
