/*
 * Builds contract form elements for deposits and extra fees. Editable defaults come from the
 * user's saved preference lists, and read-only rows are decoded from a server JSON array. The
 * createDefault methods stream each preference entry synchronously and insert an element at the
 * position the form reports for an anchor key. The create*Element methods append a title and one
 * row per decoded entry to a list the caller owns. Entries are matched to option models by numeric
 * id, and the deposit whose description equals the fixed literal is handled separately as the
 * normal deposit.
 */
package com.brarato.modules.contract.ui.fragment.model

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.brarato.common.UserManager
import com.brarato.form.helper.Form
import com.brarato.form.model.Element
import com.brarato.form.model.TextElement
import com.brarato.service.entity.litepal.IdentifiableModel
import com.brarato.ui.form.FeeItemElement
import com.brarato.ui.form.FeeOnElement
import com.brarato.ui.form.TxtElement
import com.brarato.ui.form.model.FeeCon
import com.brarato.ui.form.model.FeeItem
import com.brarato.ui.form.rule.FeeConRule
import io.reactivex.Flowable

class DepositFeeConOperate {
    companion object {
        fun createDefaultDeposit(isOwner: Boolean, form: Form) {
            val list =
                if (isOwner) UserManager.preference?.flContract?.hobbyDepositList
                else UserManager.preference?.fmContract?.hobbyDepositList
            // A null preference list becomes an empty stream, so nothing is inserted.
            val subs = Flowable.fromIterable(list.orEmpty())
            val options = UserManager.depositList(isOwner)
                .asSequence()
                .filter { !(it.description == "常规押金") }
                .toList()
            // When every deposit option is the normal deposit, no default deposit elements are
            // added, even if the saved list has entries.
            if (options.isEmpty()) return
            // The normal deposit is kept out of the editable defaults, in the same way it is kept
            // out of the options.
            subs.filter {
                !(it.description == "常规押金")
            }
                .doOnNext {
                    // The anchor position is looked up again for each entry, so every insert uses
                    // the form's current layout; an anchor at 4 gives the key "deposit_d4".
                    val position = form.elementPosition("depositCon")
                    form.insertElement(
                        position,
                        FeeItemElement
                            .createElement("deposit_d$position")
                            .setOptions(options)
                            .setHint("必填")
                            .setCanDelete(true)
                            .addRule(ConventDepositRule())
                            .setValue(FeeItem(0, it, it.fee))
                    )
                }.subscribe({}, {})
        }

        fun createDefaultFeeCon(isOwner: Boolean, form: Form) {
            val list =
                if (isOwner) UserManager.preference?.flContract?.hobbyFeeList
                else UserManager.preference?.fmContract?.hobbyFeeList
            // Unlike the deposit defaults, fee defaults have no early return and no filtering.
            val subs = Flowable.fromIterable(list.orEmpty())
            val addFeeList = UserManager.addFeeList(isOwner)
            val feeOnCycleList = UserManager.feeOnCycleList(isOwner)
            subs.doOnNext {
                val position = form.elementPosition("feeCon")
                form.insertElement(
                    position,
                    FeeOnElement
                        .createElement("feeCon_d$position", isOwner)
                        .setLeftOption(addFeeList)
                        .setRightOption(feeOnCycleList)
                        .setHint("必填")
                        .setValue(FeeCon(it, it.feeCycle, it.fee, isOwner))
                        .addRule(FeeConRule())
                )
            }.subscribe({ }, { })
        }

        /**
         * Returns only the normal deposit, priced from the JSON. For example, if the normal id is
         * 3 and the JSON is [{type:3, price:500}], the result is FeeItem(0, that model, 500).
         */
        fun getDepositsFromCon(depositCon: String, isOwner: Boolean): FeeItem? {
            val gson = Gson()
            // Unparseable JSON is treated as "no deposits"
            val fs = try {
                gson.fromJson<List<FeeItem.Server>>(
                    depositCon,
                    object : TypeToken<List<FeeItem.Server>>() {}.type
                )
            } catch (e: Exception) {
                null
            }
            // Returns null if parsing failed or no entry has the normal deposit's id.
            return if (fs != null) {
                val type =
                    UserManager.depositList(isOwner)
                        .asSequence()
                        .filter {
                            it.description == "常规押金"
                        }
                        .elementAt(0)
                val f =
                    fs.asSequence()
                        .filter {
                            it.type == type.id
                        }
                        .elementAtOrNull(0)
                if (f != null) FeeItem(0, type, f.price)
                else null
            } else null
        }

        fun createDepositElement(
            depositCon: String,
            elements: MutableList<Element<*>>,
            isOwner: Boolean,
            isIncludeNormal: Boolean
        ) {
            val gson = Gson()
            val fs: List<FeeItem.Server>? =
                try {
                    // When isIncludeNormal is false, entries whose type equals the normal deposit
                    // id are dropped before any rows are built.
                    if (isIncludeNormal) {
                        gson.fromJson<List<FeeItem.Server>>(
                            depositCon,
                            object : TypeToken<List<FeeItem.Server>>() {}.type
                        )
                    } else {
                        val list = gson.fromJson<List<FeeItem.Server>>(
                            depositCon,
                            object : TypeToken<List<FeeItem.Server>>() {}.type
                        )
                        list
                            .asSequence()
                            .filter {
                                it.type != getNormalDepositId(isOwner)
                            }
                            .toList()
                    }
                } catch (e: Exception) {
                    null
                }
            // Row labels are resolved against the preference depositList, not
            // UserManager.depositList.
            val depositList =
                if (isOwner) UserManager.preference?.flContract?.depositList
                else UserManager.preference?.fmContract?.depositList

            if (fs != null) {
                // The title depends only on the decoded list being non-empty, so it can appear
                // even when no entry resolves to a label.
                if (fs.isNotEmpty())
                    elements.add(TxtElement.lightTitle("押金"))
                for (s in fs) {
                    val option = getDepositTypeModel(depositList, s.type!!)
                    // Entries whose type has no matching model are skipped silently.
                    if (option != null)
                        elements.add(
                            TextElement.createInstance(null)
                                .disable(true)
                                .setTitle(option.description)
                                .setValue("${s.price} 元")
                        )
                }
            }
        }


        fun createFeeConElement(
            feeCon: String,
            elements: MutableList<Element<*>>,
            isOwner: Boolean
        ) {
            val gson = Gson()
            // Unparseable JSON yields null, and then no elements are added.
            val fs = try {
                gson.fromJson<List<FeeCon.Server>?>(
                    feeCon,
                    object : TypeToken<List<FeeCon.Server>>() {}.type
                )
            } catch (e: Exception) {
                null
            }

            if (fs != null) {
                if (fs.isNotEmpty())
                    elements.add(TxtElement.lightTitle("加收费用"))
                for (s in fs) {
                    // Fee types are resolved through the preference addFeeList, while the editable
                    // defaults use UserManager.addFeeList.
                    val option = getFeeConTypeModel(s.feeType!!, isOwner)
                    if (option != null)
                        // Rows get a null key and can be neither edited nor deleted, because they
                        // only display stored values.
                        elements.add(
                            FeeOnElement.createElement(null, isOwner)
                                .setCanDelete(false)
                                .disable(true)
                                .setValue(
                                    FeeCon(
                                        option,
                                        s.feeCycle,
                                        s.fee,
                                        isOwner
                                    )
                                )
                        )
                }
            }
        }


        /**
         * Picks the first model whose id equals type; a null list gives null.
         */
        private fun getDepositTypeModel(
            depositList: List<IdentifiableModel>?,
            type: Int
        ): IdentifiableModel? =
            if (depositList != null)
                depositList.asSequence()
                    .filter { it.id == type }
                    .elementAtOrNull(0)
            else null

        /**
         * Chooses the owner or non-owner addFeeList and returns the first model with a matching
         * id, or null if the list is missing.
         */
        private fun getFeeConTypeModel(type: Int, isOwner: Boolean): IdentifiableModel? {
            val options =
                if (isOwner) UserManager.preference?.flContract?.addFeeList
                else UserManager.preference?.fmContract?.addFeeList
            return if (options != null)
                options.asSequence()
                    .filter { it.id == type }
                    .elementAtOrNull(0)
            else null
        }

        /**
         * Returns the id of the first deposit option whose description equals the literal used
         * throughout this class to identify the normal deposit.
         */
        fun getNormalDepositId(isOwner: Boolean): Int =
            UserManager.depositList(isOwner)
                .filter {
                    it.description == "常规押金"
                }[0].id
    }
}
