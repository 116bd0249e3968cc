/*
 * Shows the outcome screen after a meter check and routes the user either to the approval list or
 * back to estate selection. onCreate wires both buttons from three inputs: the canApproval extra
 * set by actionStart, the meterReadingApproval preference and the COSTCHECK permissions.
 */
package com.brarato.modules.meter.ui.activity

import android.content.Context
import android.os.Bundle
import android.view.View

import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.common.UserManager
import com.brarato.ext.clearTop
import com.brarato.ext.hasPermission
import com.brarato.ext.push
import com.brarato.ext.pushWithFlags
import com.brarato.ext.setVisible
import com.brarato.modules.approval.ui.ApprovalMeterActivity
import com.brarato.modules.estate.EstateIndexActivity

import kotlinx.android.synthetic.main.activity_meter_check_result.*

class MeterCheckResultActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("")
        val canApproval = intent.getBooleanExtra("canApproval", false)
        val isOpen = UserManager.getPreference().comm?.meterReadingApproval == 1
        // Approval routing needs the preference set to 1, the extra set to true and COSTCHECK_R.
        // Having approve or void permission only changes the first button's label.
        if (isOpen && canApproval && hasPermission("COSTCHECK_R")) {
            firstClickView.text = if (hasPermission("COSTCHECK_A") || hasPermission("COSTCHECK_D")) "去审批" else "查看待审批"
            firstClickView.setOnClickListener {
                toApproval()
            }
            secondClickView.setOnClickListener {
                toChoiceEstate()
            }
        } else {
            // INVISIBLE rather than GONE keeps the hidden button's space in the layout.
            secondClickView.visibility = View.INVISIBLE
            firstClickView.text = "选择其他小区抄表"
            firstClickView.setOnClickListener {
                toChoiceEstate()
            }
        }
        // The tip shows only when approval would otherwise apply but the user lacks COSTCHECK_R.
        tipTxt.setVisible(isOpen && canApproval && !hasPermission("COSTCHECK_R"))
    }

    private fun toApproval() {
        push<ApprovalMeterActivity>()
    }

    private fun toChoiceEstate() {
        // Opens estate selection with type 2 and applies clearTop to the intent.
        pushWithFlags<EstateIndexActivity>(arrayOf("type" to 2)) { it.clearTop() }
    }

    companion object {
        fun actionStart(context: Context, canApproval: Boolean) {
            context.push<MeterCheckResultActivity>("canApproval" to canApproval)
        }
    }

    override fun buildView(): Int {
        return R.layout.activity_meter_check_result
    }

}
