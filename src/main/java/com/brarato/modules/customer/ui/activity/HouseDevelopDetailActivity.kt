/*
 * Shows one house-development lead and its follow-up records, starting from a copy passed in the
 * intent and replacing it with data loaded through the presenter. onCreate reads that copy and its
 * id, then wires the list, the permission-gated buttons and the click handler. Each onResume asks
 * the presenter for both the follow-ups and the detailed info by id. The presenter answers through
 * the show and giveUpSucceed callbacks. Once loaded, mNetInfo is preferred over the intent's
 * mPreInfo for editing, giving up and calling.
 */
package com.brarato.modules.customer.ui.activity

import android.app.Activity
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.billy.android.swipe.SmartSwipeRefresh
import com.google.gson.Gson
import com.brarato.R
import com.brarato.base.ui.BaseMvpActivity
import com.brarato.common.UserManager
import com.brarato.ext.hasPermission
import com.brarato.ext.makeCallByDial
import com.brarato.ext.onClick
import com.brarato.ext.setRound
import com.brarato.ext.setVisible
import com.brarato.modules.customer.service.bean.FollowUpInfoResponse
import com.brarato.modules.customer.service.bean.HouseDevelopInfo
import com.brarato.modules.customer.service.presenter.HouseDevelopDetailPresenter
import com.brarato.modules.customer.service.presenter.view.HouseDevelopDetailView
import com.brarato.modules.customer.ui.adapter.FollowUpListAdapter
import com.brarato.modules.house.ui.activity.SearchHouseActivity
import com.brarato.utils.pull

import kotlinx.android.synthetic.main.activity_with_look_detail_layout.*

import org.jetbrains.anko.startActivity

class HouseDevelopDetailActivity : BaseMvpActivity<HouseDevelopDetailView, HouseDevelopDetailPresenter>(), HouseDevelopDetailView,
        View.OnClickListener {

    companion object {
        const val INFO = "HouseInfo"
    }

    /**
     * Id sent with every presenter request; it stays 0 when the intent carries no info.
     */
    private var mInfoId = 0
    /**
     * Null until showHouseDevelopInfo runs, so every reader falls back to mPreInfo.
     */
    private var mNetInfo: HouseDevelopInfo? = null
    private var mPreInfo: HouseDevelopInfo? = null
    private var refresh: SmartSwipeRefresh? = null

    private val followUps = arrayListOf<FollowUpInfoResponse>()

    /**
     * Inflated against the list's parent so its layout params fit, but not attached; the adapter
     * takes it over.
     */
    private val mEmptyView: View by lazy {
        layoutInflater.inflate(R.layout.empty_view, recyclerView.parent as ViewGroup, false)
    }

    private val mFollowUpAdapter by lazy {
        FollowUpListAdapter(followUps)
    }

    override fun createPresenter(): HouseDevelopDetailPresenter {
        return HouseDevelopDetailPresenter(this, this)
    }

    /**
     * Reloads on every resume, so changes made in the edit or follow-up screens appear on return.
     */
    override fun onResume() {
        super.onResume()
        getHouseDevelopFollows()
    }

    private fun getHouseDevelopFollows() {
        mPresenter.getHouseDevelopFollows(mInfoId)
        getFollow()
    }

    private fun getFollow() {
        mPresenter.getHouseDevelopInfo(mInfoId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("房源")
        initBundle()
        initRecycleView()
        checkPermission()
        initView()
    }

    private fun initBundle() {
        // The safe cast gives null when the extra is missing or of another type, leaving mInfoId
        // at 0.
        mPreInfo = intent.getSerializableExtra(INFO) as? HouseDevelopInfo
        mInfoId = mPreInfo?.id ?: 0
    }

    /**
     * Without HOUSEPOTENTIAL_E nothing is inflated, but returning true still lets the menu be
     * shown.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        //判断是否有权限
        if (hasPermission("HOUSEPOTENTIAL_E")) {
            menuInflater.inflate(R.menu.menu_single_item, menu)
            val item = menu.getItem(0)
            item.title = "编辑"
        }
        return true
    }

    /**
     * Handles every item the same way: the server copy, or else the intent copy, goes to the
     * editor as a JSON string under INFO.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val gson = Gson()
        val info = mNetInfo ?: mPreInfo
        startActivity<HouseDevelopEditActivity>(INFO to gson.toJson(info))
        return true
    }

    private fun initRecycleView() {
        // Pulling reloads only the info, not the follow-ups; showHouseDevelopInfo or showFollows
        // ends the refresh state.
        refresh = recyclerView.pull {
            getFollow()
        }
        recyclerView.layoutManager = LinearLayoutManager(this)// 布局管理器。
        recyclerView.adapter = mFollowUpAdapter// 设置Adapter
    }

    /**
     * The last line sets btn_sign's visibility either way, so the first check has no lasting
     * effect.
     */
    private fun checkPermission() {
        if (!UserManager.hasPermission("FLCONINFO_A")) {
            btn_sign.setVisible(false)
        }
        if (!UserManager.hasPermission("HOUSEPOTENTIAL_U")) {
            btn_follow_up.setVisible(false)
        }
        btn_sign.setVisible(UserManager.hasPermission("FLCONINFO_A"))
    }

    /**
     * btn_give_up gets its visibility and text later, in setHouseDevelopInfo, once the source type
     * is known.
     */
    private fun initView() {
        btn_book.setVisible(false)
        btn_sign.onClick(this)
        btn_give_up.onClick(this)
        btn_follow_up.onClick(this)

        img_call_phone.onClick(this)
    }

    /**
     * The give-up branch needs at least one info copy, because the !! throws when both are null.
     */
    override fun onClick(view: View) {
        when (view.id) {
        //签约
            R.id.btn_sign -> toSearchHouse()
        //放弃
            R.id.btn_give_up -> mPresenter.giveUpFollow(mNetInfo ?: mPreInfo!!)
        //跟进
            R.id.btn_follow_up -> mPresenter.followUp(mInfoId, main)
        //拨打电话
            R.id.img_call_phone -> makeCallByDial(this, (mNetInfo ?: mPreInfo)?.phone)
        }
    }

    private fun toSearchHouse() {
        val type = 3
        val from = 2
        startActivity<SearchHouseActivity>("searchType" to type, "searchFrom" to from)
    }

    /**
     * Keeps the server copy for later actions and stops the pull-to-refresh indicator.
     */
    override fun showHouseDevelopInfo(info: HouseDevelopInfo) {
        mNetInfo = info
        setHouseDevelopInfo(info)
        refresh?.finished(true)
    }

    /**
     * Falls back to the intent's copy and does nothing when that is null too.
     */
    override fun showLocalHouseDevelopInfo() {
        mPreInfo?.run {
            setHouseDevelopInfo(this)
        }
    }

    private fun setHouseDevelopInfo(info: HouseDevelopInfo) {
        // An empty name shows the placeholder, and a null address turns into its own placeholder
        // in the line below.
        tv_name.text = if (info.name.isEmpty()) "姓名未填" else info.name
        tv_phone.text = info.phone
        //户型 | 房屋状态 | 地址
        tv_content.text = "${info.houseModelStr} | ${info.houseStateStr} | ${info.address ?: "地址未填"}"
        tv_status.text = info.statusStr
        avatar.setRound()
        avatar.setImageResource(R.drawable.default_house)
        // Status 1 is green, 2 light and 3 the rent colour; any other value, for example 0 or 4,
        // gets the move-out colour.
        tv_status.setTextColor(ContextCompat.getColor(this@HouseDevelopDetailActivity, when (info.status) {
            1 -> R.color.labelGreen
            2 -> R.color.fontLight
            3 -> R.color.contractRent
            else -> R.color.contractMoveOut
        }))

        //判断是否有权限
        if (info.sourceType == 1) {
            if (hasPermission("HOUSEPOTENTIAL_F")) {//放弃
                btn_give_up.setVisible(true)
                btn_give_up.text = "放弃"
            }
        } else {
            if (hasPermission("HOUSEPOTENTIAL_T")) {//转为私房
                btn_give_up.setVisible(true)
                btn_give_up.text = "转为私房"
            }
        }
    }

    /**
     * The incoming list is reversed in place, so a server order of a, b, c shows as c, b, a.
     */
    override fun showFollows(follows: MutableList<FollowUpInfoResponse>) {
        refresh?.finished(true)
        followUps.clear()
        if (follows.isNotEmpty()) {
            follows.reverse()
        }
        followUps.addAll(follows)
        if (followUps.isEmpty()) {
            mFollowUpAdapter.emptyView = mEmptyView
        }
        mFollowUpAdapter.notifyDataSetChanged()
    }

    /**
     * RESULT_OK tells the calling screen that the lead was given up before this one closes.
     */
    override fun giveUpSucceed() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * The base activity inflates this layout, which the synthetic view references depend on.
     */
    override fun buildView(): Int {
        return R.layout.activity_with_look_detail_layout
    }
}
