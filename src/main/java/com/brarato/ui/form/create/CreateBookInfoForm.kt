/*
 * Builds the read-only view of a booking from an IntegratedContractResponse's contract and
 * flatmate, and at the same time writes keyed values into the caller's map. The single entry
 * point, create, appends display elements to a local list in screen order and hands that list to
 * form.replaceElements only at the end. Stored IDs for payment cycle, advance type and receipt
 * type are turned into descriptions through UserManager lookups. When a lookup finds no match, the
 * related text is dropped or left blank.
 */
package com.brarato.ui.form.create

import com.brarato.base.utils.EmptyUtils
import com.brarato.common.UserManager
import com.brarato.ext.toDate
import com.brarato.form.helper.Form
import com.brarato.form.model.TextElement
import com.brarato.form.model.helpers.DoubleDate
import com.brarato.form.model.helpers.DoubleValue
import com.brarato.modules.contract.service.entity.response.IntegratedContractResponse
import com.brarato.modules.contract.ui.fragment.model.CredentialValue
import com.brarato.modules.contract.ui.fragment.model.DepositFeeConOperate
import com.brarato.modules.contract_tenant.element.IdNumElement
import com.brarato.service.entity.litepal.IdCardTypeData
import com.brarato.service.entity.litepal.IdentifiableModel
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.TxtElement

/**
 * Fills a form with the read-only details of a booking contract and caches the matching values.
 */
class CreateBookInfoForm {

    companion object {

        /**
         * Changes both form and values; each put overwrites any value already under the same key.
         */
        fun create(
                form: Form,
                r: IntegratedContractResponse,
                values: MutableMap<String, Any?>
        ) {
            val contract = r.contract;
            val flatmate = r.flatmate;

            val eles = arrayListOf<Any?>();
            // 基本信息
            eles += TxtElement.lightTitle("基本信息")
            // 客户信息
            eles += TextElement.disable("姓名", flatmate.firstName);
            eles += TextElement.disable("电话号码", flatmate.mobilePhone);
            // 证件信息
            val idCardTypeData = IdCardTypeData.findByKey(flatmate.idNumType)
            // If idNumType has no match, no type row is added, but the null result is still
            // attached to the credential at the next step.
            idCardTypeData?.also {
                eles += TextElement.disable("证件类型", it.name);
            }
            eles += IdNumElement()
                    .showAlert(r.flatmate.certificateCode == 4)
                    .setValue(flatmate.getIdNum())
                    .setTitle("证件号")
                    .disable(true)
                    .setDecoration(false)
            values.put("firstName", flatmate.firstName)
            values.put("mobilePhone", flatmate.mobilePhone)
            // The ID-number row above is always added, but the credential value is cached only
            // when idNum is non-empty.
            if (EmptyUtils.isNotEmpty(flatmate.idNum)) {
                val c = CredentialValue(flatmate.idNum, null, null, flatmate.gender);
                c.idcardTypeData = idCardTypeData
                values.put("ELEMENT_CREDENTIALS", c)
            }
            // 租期信息
            eles += TxtElement.lightTitle("合同周期");
            // Each '-' in the stored start and end strings is shown as '/', joined by a dash.
            eles += TextElement.disable("合同周期", "${contract.rentStart.replace("-", "/")}—${contract.rentEnd.replace("-", "/")}");
            val rentStartDate = contract.rentStart.toDate()
            val rentEndDate = contract.rentEnd.toDate()
            // When isOpenContractFixed(false) is true, only the start date is kept and the end
            // side is null.
            values["RENT"] = DoubleDate(rentStartDate, if (UserManager.isOpenContractFixed(false)) null else rentEndDate)

            // A rentType other than 1 or 2 adds no type row and leaves rentType unset in values.
            when (contract.rentType) {
                1 -> {
                    eles += TextElement.disable("类型", "月租");
                    values["rentType"] = 1
                    val cycleList = UserManager.cycleList(false);
                    val cycle = cycleList
                            .filter { it.ID == contract.paymentCycle }
                            .getOrNull(0)
                    // For example, depositType 0 shows "无押金", 99 shows "押自定义", and 2 shows "押2".
                    val depositType = when (contract.depositType) {
                        0 -> "无押金"
                        99 -> "押自定义"
                        else -> "押${contract.depositType}"
                    }
                    // Without a matching cycle, only the deposit label is shown and paymentCycle
                    // is not cached.
                    eles += TextElement.disable("付款方式", if (cycle != null) "${cycle.description}/$depositType" else depositType)
                    cycle?.also {
                        val paymentCycleValue = DoubleValue.fromLR(it, contract.depositType);
                        values["paymentCycle"] = paymentCycleValue
                    }
                    eles += TextElement.disable("月租金", "${contract.price} 元")
                }
                2 -> {
                    eles += TextElement.disable("类型", "日租")
                    eles += TextElement.disable("总租金（元）", "${contract.price} 元")
                    values.put("price", contract.price)
                    values["rentType"] = 2
                }
            }

            // Only a non-empty con string that is not the literal "[]" is parsed; a null parse
            // result adds nothing.
            if (contract.depositCon.isNullOrEmpty().not() && contract.depositCon != "[]") {
                DepositFeeConOperate.getDepositsFromCon(contract.depositCon, false)?.apply {
                    eles += TextElement.disable("常规押金", "${this.price} 元")
                    values["DEPOSIT_NORMAL"] = this.price
                }
            }


            // Written for every rent type, so it repeats the value already stored for daily rent.
            values["price"] = contract.price;

            val advanceList = UserManager.preference?.fmContract?.advanceList
                    ?.filter { it.id == contract.advanceType }
                    ?.getOrNull(0)

            // advanceList may be null; the text is built only when both sides are non-null, for
            // example description + 5 + "天收租" when the advance type ID is 1, otherwise with "号收租".
            var advanceValue = DoubleValue.fromLR(advanceList, contract.advance);
            eles += TextElement.disable("支付时间", if (advanceValue.l != null && advanceValue.r != null) {
                "${(advanceValue.l as IdentifiableModel).description}${advanceValue.r}${if ((advanceValue.l as IdentifiableModel).ID == 1) "天收租" else "号收租"}"
            } else "").setDecoration(false);

            values.put("advanceType", advanceValue)

            eles += TxtElement.lightTitle("定金");

            // A null paid shows as "0元", but the paid key is set further down only when paid is
            // non-null.
            eles += TextElement.disable("定金", "${contract.paid ?: 0}元");

            values.put("paidType", contract.paidType)

            var receType = UserManager.receTypeList(false)
                    .filter { it.ID == contract.receType }
                    .getOrNull(0);

            // An unmatched receType passes a null description.
            eles += TextElement.disable("支付方式", receType?.description)

            contract.paid?.also {
                values["paid"] = it.toFloat();
            };

            values["receType"] = contract.receType
            values["proofImages"] = contract.proofImages

            eles += DividerElement.gap();

            eles += TextElement.disable("预定时间", contract.reserveTime);
            eles += TextElement.disable("预计签约时间", contract.sginTime).setDecoration(false);

            if (contract.sginTime.isNullOrEmpty().not()) {
                // The !! throws if toDate cannot parse a non-empty sginTime.
                values["actSginTime"] = contract.sginTime.toDate()!!
            }
            eles += DividerElement.gap();

            // Replaces the form's whole element list with the elements built here.
            form.replaceElements(eles)
        }
    }
}
