package com.brarato.modules.customer.service.presenter

import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.widget.EditText
import com.brarato.base.mvp.BasePresenter
import com.brarato.base.utils.ext.showError
import com.brarato.modules.customer.service.api.HouseDevelopService
import com.brarato.modules.customer.service.bean.HouseDevelopInfo
import com.brarato.modules.customer.service.presenter.view.HouseDevelopDetailView
import com.brarato.net.Net
import com.brarato.net.callback.enqueue
import com.trello.rxlifecycle3.LifecycleProvider

/**
 * 房源开发详情: the lead, its follow-ups, giving it up (or taking it private) and adding a follow-up.
 */
class HouseDevelopDetailPresenter(val mContext: Context, private val mView: HouseDevelopDetailView) : BasePresenter<HouseDevelopDetailView>(mContext as LifecycleProvider<*>) {

    private val service get() = Net.rxRetrofit.create(HouseDevelopService::class.java)

    /** The server copy; without an id, or when it fails, the copy the screen was opened with. */
    fun getHouseDevelopInfo(id: Int) {
        if (id == 0) {
            mView.showLocalHouseDevelopInfo()
            return
        }
        service.houseDevelopInfo(id).enqueue(provider, false, { mView.showHouseDevelopInfo(it) }, { mView.showLocalHouseDevelopInfo() })
    }

    fun getHouseDevelopFollows(id: Int) {
        if (id == 0) return
        service.follows(id).enqueue(provider, false) { mView.showFollows(it.data) }
    }

    /** A lead of one's own (sourceType 1) is given up to the public pool; a public one becomes one's own. */
    fun giveUpFollow(info: HouseDevelopInfo) {
        val sourceType = if (info.sourceType == 1) 2 else 1
        service.changeSourceType(info.id, mapOf("sourceType" to sourceType)).enqueue(provider) { mView.giveUpSucceed() }
    }

    /** Asks for the follow-up's text, records it and reloads the follow-ups. */
    fun followUp(id: Int, view: View) {
        val input = EditText(view.context).apply { hint = "请输入跟进内容" }
        AlertDialog.Builder(view.context)
                .setTitle("跟进")
                .setView(input)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定") { _, _ ->
                    val comment = input.text.toString().trim()
                    if (comment.isEmpty()) {
                        showError("请输入跟进内容")
                        return@setPositiveButton
                    }
                    service.followUp(id, mapOf("comment" to comment)).enqueue(provider) { getHouseDevelopFollows(id) }
                }
                .show()
    }
}
