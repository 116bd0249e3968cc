/*
 * Builds the room price section of a form: a required monthly rent, a fee-type picker that
 * switches between a fixed-amount input and a percentage input, a tip header, and a combined
 * pay-cycle/deposit picker. Everything is collected into a local list and handed to the form in
 * one call at the end. The two fee inputs hold no reference to the picker. Their visibility
 * lambdas look it up through the form by the "feeType" tag each time they run, so they depend on
 * that tag staying unchanged and on the picker belonging to the same form.
 */
package com.brarato.ui.form.create

import com.brarato.R
import com.brarato.form.helper.Form
import com.brarato.form.model.DoublePickerElement
import com.brarato.form.model.Element
import com.brarato.form.model.Header
import com.brarato.form.model.PickerElement
import com.brarato.form.model.helpers.DoubleValue
import com.brarato.form.rule.Rule
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.InputElement

class RoomDetailForm {
    companion object {
        fun create(form: Form) {
            val elements: MutableList<Element<*>> = ArrayList()

            elements.add(DividerElement.gap()) //空白带

            elements.add(
                InputElement.float("price")
                    .setHint("必填")
                    .addRule(Rule.required("请填写期望月租金！"))
                    .setTitle("期望月租金(¥)")
            )

            // 增加“其他月固定费用”
            val feeTypeNone = 1
            val feeTypeFixed = 2
            val feeTypeRatio = 3

            val feeTypeNames = listOf("无", "按固定金额", "按租金比例")

            // Codes start at 1, so it - 1 maps each code to its label in feeTypeNames. For
            // example, feeTypeRatio 3 becomes index 2, which is "按租金比例", and a code outside 1..3
            // would index past the list.
            val pickFeeType = PickerElement.createInstance<Int>("feeType").setOptionToString { feeTypeNames[it - 1] }
            pickFeeType.setOptions(listOf(feeTypeNone, feeTypeFixed, feeTypeRatio))
                .setDisplayValue { feeTypeNames[it - 1] }
                .setValue(feeTypeNone)
                .setTitle("其他月固定费用")
            elements.add(pickFeeType)

            // Sends its value under the key "fee", the same key the percentage input uses, so the
            // server gets a single "fee" entry whichever fee type is active.
            elements.add(
                InputElement.float("other_price_fixed")
                    .setHint("必填")
                    .hidden({
                        // hidden only when a fee type is chosen and it is not the fixed amount
                        val type = (form.getElementByTag("feeType") as? PickerElement<*>)?.value as Int?
                        return@hidden type != null && type != feeTypeFixed
                    }, "feeType")
                    .addRule(Rule.minFloat(0f, "固定金额必须大于0", "请填写固定金额"))
                    .setTitle("固定金额")
                    .setValueToServer { e ->
                        return@setValueToServer hashMapOf("fee" to e.value)
                    }
            )

            // Unlike the fixed amount, which is checked with minFloat, this field gets a required
            // rule plus an upper bound of 100 through maxFloat.
            elements.add(
                InputElement.float("other_price_proportion")
                    .setHint("必填")
                    .hidden({
                        // hidden only when a fee type is chosen and it is not the rent ratio
                        val type = (form.getElementByTag("feeType") as? PickerElement<*>)?.value as Int?
                        return@hidden type != null && type != feeTypeRatio
                    }, "feeType")
                    .addRule(
                        Rule.required("请填写租金比例"))
                    .addRule(Rule.maxFloat(100f, "租金比例在0-100之间", false)
                    )
                    .setTitle("租金比例(%)")
                    .setValueToServer { e -> return@setValueToServer hashMapOf("fee" to e.value) }
            )

            // The tip text is read from string resources through form.context when the header's
            // config callback runs.
            elements.add(
                Header.createInstance("tip", 923872987, R.layout.create_house_price_tip)
                    .setConfig { holder, _ ->
                        holder.setText(
                            R.id.tip,
                            form.context.resources.getString(R.string.tip_price_create_house)
                        )
                    }
            )

            // Pay codes are plain counts: the left list offers 1 to 12 payment periods and the
            // right list offers 0 to 6 deposit periods, so payType0 appears only on the deposit
            // side.
            val payType0 = 0
            val payType1 = 1
            val payType2 = 2
            val payType3 = 3
            val payType4 = 4
            val payType5 = 5
            val payType6 = 6
            val payType7 = 7
            val payType8 = 8
            val payType9 = 9
            val payType10 = 10
            val payType11 = 11
            val payType12 = 12


            // The default 付1押3 from fromLR(1, 3) is sent as {"cycle": 1, "deposit": 3}; when no
            // value is set the map stays empty and neither key is sent.
            elements.add(DoublePickerElement.createInstance<Int, Int>(
                "pay_type", listOf(
                    payType1, payType2, payType3,
                    payType4, payType5, payType6, payType7, payType8,
                    payType9, payType10, payType11, payType12
                )
            )
                .setRightData(
                    listOf(
                        payType0, payType1, payType2, payType3,
                        payType4, payType5, payType6
                    )
                )
                .setLeftOptionToString { "付$it" }
                .setRightOptionToString { "押$it" }
                .setDisplayValue { "付${it.l}押${it.r}" }
                .setValue(DoubleValue.fromLR(payType1, payType3))
                .setTitle("付款方式")
                .setValueToServer { v ->
                    HashMap<String, Any?>().apply {
                        v.value?.let {
                            put("cycle", it.l)
                            put("deposit", it.r)
                        }
                    }
                }
            )
            // Called last so the form receives the complete list at once; the visibility lambdas
            // can resolve "feeType" through the form once these elements are in it.
            form.replaceElements(elements)
        }

    }
}
