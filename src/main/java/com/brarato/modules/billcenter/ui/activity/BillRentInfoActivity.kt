/*
 * Lets the user review and edit a list of rent fee items passed in by the caller, then hands the
 * edited list back as the activity result. actionStart packs the title, pay flag, rent end and
 * item list into the intent, and registers a callback that receives the saved result. On creation
 * the list is copied into a mutable backing list bound to RentInfoAdapter. Item removal and
 * add/edit results from BillRentAddModifyActivity both change that backing list and set isChange.
 * isChange decides whether leaving without saving asks for confirmation.
 */
package com.brarato.modules.billcenter.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.ext.showMsg
import com.brarato.base.utils.toast
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.ext.fillArgs
import com.brarato.ext.onClick
import com.brarato.ext.push
import com.brarato.ext.setTxtColor
import com.brarato.modules.billcenter.ui.adapter.RentInfoAdapter
import com.brarato.service.entity.bean.RentInfoBean
import com.brarato.service.entity.response.RentResponse
import com.brarato.ui.adapter.decoration.NewDecoration
import kotlinx.android.synthetic.main.activity_rent_info.*

import java.io.Serializable

/**
 * The lazy intent reads below only run on first access, so they must not be touched before the
 * activity's intent is available.
 */
class BillRentInfoActivity : BaseActivity() {

    private val titleName: String? by lazy {
        intent.getStringExtra(EXTRA_TITLE)
    }
    /**
     * Falls back to 1 when the extra is absent, so a missing flag behaves like hasPay == 1 in the
     * button label and in the saved result.
     */
    private val hasPay: Int by lazy {
        intent.getIntExtra(EXTRA_HASPAY, 1)
    }
    private val rentEnd: String? by lazy {
        intent.getStringExtra(EXTRA_RENT_END)
    }
    /**
     * A list is only accepted when every element is a PrListBean; any other serializable value
     * yields null. An empty list passes the check and becomes an empty list.
     */
    private val preList: List<RentResponse.PrListBean>? by lazy {
        intent.getSerializableExtra(EXTRA_PRLIST)
            .let {
                if (it is List<*> && it.all { item -> item is RentResponse.PrListBean }) {
                    @Suppress("UNCHECKED_CAST")
                    it as List<RentResponse.PrListBean>
                } else {
                    null
                }

            }
    }

    /**
     * Set by any removal, add or edit, and read only by onBackPressed to decide whether to show
     * the discard prompt.
     */
    private var isChange: Boolean = false
    private var mRentInfoAdapter: RentInfoAdapter? = null
    private val prListBeanList = arrayListOf<RentResponse.PrListBean>()


    companion object {

        private const val EXTRA_HASPAY = "hasPay"
        private const val EXTRA_RENT_END = "rentEnd"
        private const val EXTRA_PRLIST = "prList"
        private const val EXTRA_TITLE = "title"

        fun actionStart(
            context: BaseActivity,
            title: String,
            hasPay: Int,
            rentEnd: String,
            preList: List<RentResponse.PrListBean>,
            method: ((RentInfoBean) -> Unit)
        ) {
            // The literal keys here must match the EXTRA_ constants read by the lazy properties.
            context.push(
                Intent(context, BillRentInfoActivity::class.java).fillArgs(
                    arrayOf(
                        "title" to title,
                        "hasPay" to hasPay,
                        "rentEnd" to rentEnd,
                        "prList" to preList
                    )
                )
            ) { _, data ->
                val preListData = data?.getSerializableExtra("preListData") as? RentInfoBean
                // The callback fires only when the returned intent carries a RentInfoBean under
                // "preListData", which only onSave puts there.
                preListData?.let { method(it) }
            }
        }
    }

    override fun buildView(): Int {
        return R.layout.activity_rent_info
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        titleName?.let { setToolbar(it) }
        initView()
        initRecyclerView()
    }

    private fun initView() {

        // The label switches on hasPay, and only the value 1 selects the first text.
        cancelBtn.text = if (hasPay == 1) "添加收款项" else "添加付款项"
        cancelBtn.setTxtColor(R.color.fontDark)
        saveBtn.onClick { onSave() }
        cancelBtn.onClick { addNewItem() }

    }


    private fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(this)

        recyclerView.run {
            setHasFixedSize(true)
            addItemDecoration(NewDecoration())
        }


        // Clearing first keeps a repeated call from duplicating items. Edits then go to this list
        // rather than to the list deserialized from the intent.
        prListBeanList.clear()
        preList?.let {
            prListBeanList.addAll(it)
        }
        mRentInfoAdapter = RentInfoAdapter(prListBeanList)
        recyclerView.adapter = mRentInfoAdapter
        // Both callbacks receive the adapter position together with the item, and that position is
        // used directly as an index into prListBeanList.
        mRentInfoAdapter?.onRemove(::onRemove)
        mRentInfoAdapter?.onClick(::onItemClick)

    }

    private fun onRemove(index: Int, item: RentResponse.PrListBean) {
        // Items that refuse deletion only show a toast and leave the list and isChange as they
        // were.
        if (item.canDelete()) {
            prListBeanList.removeAt(index)
            mRentInfoAdapter?.notifyDataSetChanged()
            isChange = true
        } else {
            toast("该费用项不可删除")
        }
    }

    private fun onItemClick(index: Int, item: RentResponse.PrListBean) {
        // Without a rent end value the edit screen is never opened.
        rentEnd?.let {
            BillRentAddModifyActivity.actionStart(
                this,
                hasPay,
                false,
                it,
                index,
                Gson().toJson(item)
            ) {
                isChange = true
                // The edited item comes back as JSON and goes through the same add/delete/replace
                // dispatch as new items.
                val bean = Gson().fromJson(it, RentResponse.PrListBean::class.java)
                addAdapterData(bean)
            }
        }
    }


    private fun addNewItem() {
        // the item index keeps its default value when adding
        rentEnd?.let {
            // Nothing is opened when rentEnd is null, so adding is silently unavailable in that
            // case.
            BillRentAddModifyActivity.actionStart(
                this,
                hasPay,
                true,
                it,
                preListString = null
            ) {
                isChange = true
                val bean = Gson().fromJson(it, RentResponse.PrListBean::class.java)
                addAdapterData(bean)
            }
        }
    }

    private fun addAdapterData(bean: RentResponse.PrListBean) {

        // The returned bean's flags choose the change. isDel removes the entry at bean.position,
        // isAdd appends the bean, and anything else replaces in place. For example, in a 3-item
        // list an edit with position 1 overwrites the middle entry.
        if (bean.isDel) {
            prListBeanList.removeAt(bean.position)
            mRentInfoAdapter?.notifyDataSetChanged()
            isChange = true
        } else {
            // Only newly added items get subTypeId set to 2 before they are appended.
            if (bean.isAdd) {
                bean.subTypeId = 2
                prListBeanList.add(bean)
            } else {
                prListBeanList[bean.position] = bean
            }
            mRentInfoAdapter?.notifyDataSetChanged()
        }
    }

    private fun onSave() {

        showMsg("保存成功")
        val intent = Intent()
        // The result pairs the pay flag with the current backing list, and actionStart's callback
        // unpacks it as a RentInfoBean.
        intent.putExtra("preListData", RentInfoBean(hasPay, prListBeanList) as Serializable)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onBackPressed() {
        // The default back action runs only from the dialog's confirm callback, so cancelling the
        // dialog keeps the screen open.
        if (isChange) {
            TipDialog(this).show("离开当前界面，数据将不保存哦") {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }


}
