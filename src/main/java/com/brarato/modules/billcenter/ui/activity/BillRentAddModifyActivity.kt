/*
 * A form screen that adds, edits or deletes one rent charge item and returns the result to the
 * screen that opened it. The caller passes the item as JSON plus flags for add mode, list
 * position, paid state and the rent end date. The item's own flags decide the toolbar title, which
 * buttons show and whether the form can be saved. Saving checks the date order and the amount
 * limit, writes the form values into the item and returns it as JSON under "preListData". Deleting
 * returns an item marked deleted with only its position set.
 */
package com.brarato.modules.billcenter.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.ext.showError
import com.brarato.base.utils.ext.showMsg
import com.brarato.common.UserManager
import com.brarato.ext.fillArgs
import com.brarato.ext.format
import com.brarato.ext.getString
import com.brarato.ext.onClick
import com.brarato.ext.push
import com.brarato.ext.setTintColor
import com.brarato.ext.setTxtColor
import com.brarato.ext.setVisible
import com.brarato.form.ext.extIsNotValid
import com.brarato.form.helper.Form
import com.brarato.form.model.DatePickerElement
import com.brarato.form.model.PickerElement
import com.brarato.form.model.TextAreaElement
import com.brarato.modules.billcenter.ui.form.CreateBillRentModifyForm
import com.brarato.service.entity.litepal.IdentifiableModel
import com.brarato.service.entity.response.RentResponse
import com.brarato.ui.form.InputElement
import kotlinx.android.synthetic.main.activity_rent_info.*

class BillRentAddModifyActivity : BaseActivity() {
    companion object {
        private const val EXTRA_PRLIST_BEAN = "prList_bean"
        private const val EXTRA_HASPAY = "hasPay"
        private const val EXTRA_RENT_END = "rentEnd"
        private const val EXTRA_ISADD = "isAdd"
        private const val EXTRA_MODIFY_POSITION = "modify_position"

        /**
         * Opens this screen and calls method only when the result Intent carries "preListData". A
         * cancel in add mode returns no data, so method is not called.
         */
        fun actionStart(
          context: FragmentActivity,
          hasPay: Int,
          isAdd: Boolean,
          rentEnd: String,
          position: Int? = 0,
          preListString: String?,
          method: (String) -> Unit
        ) {
            val intent = Intent(context, BillRentAddModifyActivity::class.java)
            // The literal keys must match the EXTRA_ constants that the lazy fields read back.
            val args = arrayOf(
              "isAdd" to isAdd,
              "modify_position" to position,
              "rentEnd" to rentEnd,
              EXTRA_PRLIST_BEAN to preListString,
              "hasPay" to hasPay
            )
            // hand the saved item's json back to the caller
            context.push(intent.fillArgs(*args)) { _, data ->
                data?.getStringExtra("preListData")?.let { method(it) }
            }
        }
    }

    // Defaults to 1 when the caller passed no paid flag.
    private val mHasPay by lazy { intent.getIntExtra(EXTRA_HASPAY, 1) }

    private val mIsAdd by lazy { intent.getBooleanExtra(EXTRA_ISADD, false) }
    private val mPosition by lazy { intent.getIntExtra(EXTRA_MODIFY_POSITION, 0) }

    // When preListString is null, Gson returns null here, so the screen treats the item as new and
    // both permission checks answer true.
    private val mPrListBean: RentResponse.PrListBean? by lazy {
        Gson().fromJson(intent.getString(EXTRA_PRLIST_BEAN),
          RentResponse.PrListBean::class.java)
    }

    private val rentEnd: String? by lazy { intent.getStringExtra(EXTRA_RENT_END) }


    // This field is lazy because recyclerView only exists after the layout from buildView is set.
    private val mForm by lazy { Form(this, recyclerView as RecyclerView) }


    override fun buildView() = R.layout.activity_rent_info


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar(toolbarTitle())
        //添加按钮
        initButtons()
        //添加表单
        initElements()

    }

    // The checks run in order: a read-only item is titled as details before add mode is
    // considered, and any other case is an edit.
    private fun toolbarTitle(): String {
        //不能修改
        if (!canModify())
            return "详情"
        if (mIsAdd) {
            return "添加收款项"
        }
        return "修改"
    }


    // The whole button row is hidden when the item can be neither saved nor deleted.
    private fun initButtons() {
        val isVisibility = canModify() || canDelete()
        btnLayout.setVisible(isVisibility)

        cancelBtn.text = if (mIsAdd) {
            "取消"
        } else {
            "删除"
        }

        saveBtn.setVisible(canModify())
        cancelBtn.setVisible(canDelete())
        // When only the cancel/delete button remains, it is tinted with white text so it reads as
        // the main action.
        if (saveBtn.visibility != View.VISIBLE && cancelBtn.visibility == View.VISIBLE) {
            cancelBtn.setTintColor()
            cancelBtn.setTxtColor(R.color.white)
        }

        saveBtn.onClick {
            onSave()
        }

        cancelBtn.onClick {
            onCancel()
        }
    }

    //可以修改
    private fun canModify(): Boolean {
        // With an item present, the answer comes from the run receiver's checks: saving is allowed
        // if either the whole item or just its amount may change.
        mPrListBean?.run {
            return canModify() || canAmountModify()
        }
        return true
    }

    //是否可以删除
    private fun canDelete(): Boolean {
        mPrListBean?.run {
            return canDelete()
        }
        return true
    }


    // No form is built when rentEnd was not passed.
    private fun initElements() {
        rentEnd?.apply {
            CreateBillRentModifyForm().create(mForm, mPrListBean, mIsAdd, this)
        }
    }

    // The result is returned only after the form validates, the end date is not before the start
    // date and the amount limit holds.
    private fun onSave() {
        if (mForm.extIsNotValid()) return

        val elementTagType = mForm.getElementByTag(
          "elementTagType") as? PickerElement<IdentifiableModel>

        val moneyElement = mForm.getElementByTag("moneyElement") as? InputElement<Float>

        val startTimeElement = mForm.getElementByTag(
          "startTimeElement") as? DatePickerElement

        val endTimeElement = mForm.getElementByTag("endTimeElement") as? DatePickerElement
        val docElement = mForm.getElementByTag("docElement") as? TextAreaElement
        val doc: String? = docElement?.value

        // The type picker is treated as required, and a missing element or value throws here.
        val type = elementTagType!!.value!!
        val money = moneyElement?.value
        val startTime = startTimeElement?.value
        val endTime = endTimeElement?.value
        val isShare: Boolean = isShareFlag(type.id)

        // The dates are compared only when both were picked, and equal dates pass.
        if (startTime != null && endTime != null) {
            if (startTime.after(endTime)) {
                showError("结束时间需大于开始时间")
                return
            }
        }

        //是否能大于节余
        if (mPrListBean?.payType == 3) {
            // For payType 3 the amount is capped by preAmount. For example, with preAmount 500.0
            // an entry of 600 shows an error, and a missing amount counts as 0.
            if ((money ?: 0F) > (mPrListBean?.preAmount ?: 0.0)) {
                showError("金额不得多于${mPrListBean?.preAmount ?: 0}元")
                return
            }
        }

        // An existing item is changed in place, so fields that are not set below keep the values
        // they had when passed in.
        val save = (mPrListBean ?: RentResponse.PrListBean()).apply {
            typeId = type.id
            typeName = type.description
            rentStart = startTime?.format("yyyy-MM-dd")
            rentEnd = endTime?.format("yyyy-MM-dd")
            // A blank amount is saved as 0.0.
            amount = money?.toDouble() ?: 0.0
            shareFlag = if (isShare) 1 else 0
            position = mPosition
            isDel = false
            isAdd = mIsAdd
            hasPay = mHasPay
            remark = doc
        }
        showMsg("保存成功")
        // The JSON goes back under the same key that actionStart reads.
        val data = Intent().run {
            putExtra("preListData", Gson().toJson(save))
            this
        }
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    // The type is shared when its id is in the user's shareFeeType list, and it is false whenever
    // the preference or any step of that path is null.
    private fun isShareFlag(id: Int): Boolean {
        val preference = UserManager.getPreference()

        return preference?.comm?.shareFeeType?.contains(
          id
        ) ?: false
    }


    private fun onCancel() {
        if (!mIsAdd) {
            //删除模式
            val save = RentResponse.PrListBean().apply {
                isDel = true
                position = mPosition
            }
            showMsg("删除成功")
            val data = Intent().run {
                putExtra("preListData", Gson().toJson(save))
                this
            }

            setResult(Activity.RESULT_OK, data)
        }
        // In add mode the screen closes without calling setResult, so the caller's callback gets
        // no data.
        finish()
    }
}
