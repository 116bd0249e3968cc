/*
 * Form element whose value is an Employee: it shows the title and the selected employee's
 * userName. When enabled, it opens a Flutter employee-finder page seeded with the current id, then
 * maps the id the page returns onto the employee list read at construction.
 */
package com.brarato.modules.contract_tenant.element

import android.app.Activity
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.common.UserManager
import com.brarato.ext.findColor
import com.brarato.ext.push
import com.brarato.ext.setDrawableEnd
import com.brarato.ext.setDrawableNull
import com.brarato.form.model.Element
import com.brarato.service.entity.response.Employee

import faraday.bridge.FlutterRoute
import faraday.newContainer

import java.io.Serializable
import java.util.HashMap

open class EmployeeElement(tag: String = "") : Element<Employee>(tag) {

    /**
     * Read once when the element is created, so returned ids are resolved only against this
     * snapshot.
     */
    val employees = UserManager.getEmployees()

    init {
        layoutId = R.layout.element_action_text
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        val titleTxt = helper.itemView.findViewById<TextView>(R.id.titleTxt)
        val actionTxt = helper.itemView.findViewById<TextView>(R.id.actionTxt)

        titleTxt?.text = title
        actionTxt?.text = value?.userName

        // When disabled, the arrow and click listener are removed and the text is greyed, so the
        // picker cannot open.
        if (isDisabled) {
            actionTxt.setTextColor(findColor(R.color.fontLight))
            actionTxt.setDrawableNull()
            actionTxt.setOnClickListener(null)
            actionTxt.isClickable = false
        } else {
            actionTxt.setTextColor(findColor(R.color.fontDark))
            actionTxt.setDrawableEnd(R.drawable.ic_right)
            actionTxt.setOnClickListener { chooseEmployee() }
        }
    }

    private fun chooseEmployee() {
        // 0 is sent when nothing is selected yet.
        val employeeId = value?.employeeId ?: 0
        val context = context
        val route: FlutterRoute = FlutterRoute.QuickFindEmployeePage(employeeId.toString())
        val intent = context.newContainer(route.routeName, route.routeArguments as Serializable, true)
        // Checked before push, so a context that is not a FragmentActivity throws
        // IllegalArgumentException without opening the page.
        require(context is FragmentActivity) { "FlutterNavigator#openFlutterForResult: Context must be FragmentActivity" }
        context.push(intent) { resultCode, data ->
            if (resultCode == Activity.RESULT_OK) {
                // the flutter page hands its result back under "_args"
                val args = data?.getSerializableExtra("_args")
                // A missing or wrongly typed result throws instead of leaving the value unchanged.
                require(args != null) { "extra data from flutter is null" }
                require(args is HashMap<*, *>) { "extra data from flutter is not the right type: ${HashMap::class.simpleName}" }
                // The id is matched as a string against employeeId.toString(), so a missing or
                // unknown id sets value to null and clears the selection.
                val id = args["id"] as? String
                value = employees.firstOrNull { it.employeeId.toString() == id }
            }
        }
    }
}
