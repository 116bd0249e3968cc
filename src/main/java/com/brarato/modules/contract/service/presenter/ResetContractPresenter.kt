/*
 * Fills a contract-reset form from a combined person and contract response and then loads extra
 * data into it asynchronously. createForm builds a map of form values keyed by element tag and
 * hands it to the view, along with the raw deposit and fee condition strings. It then starts two
 * network requests, one for contract images and one for blocked rental dates. Their success
 * callbacks write into the view's fragmentForm by finding elements by the tags "contractImages"
 * and "RENT". All requests are tied to the lifecycle provider given to BasePresenter.
 */
package com.brarato.modules.contract.service.presenter

import android.content.Context

import com.google.gson.Gson
import com.trello.rxlifecycle3.LifecycleProvider
import com.trello.rxlifecycle3.android.FragmentEvent
import com.brarato.base.mvp.BasePresenter
import com.brarato.base.utils.EmptyUtils
import com.brarato.base.utils.LogUtil
import com.brarato.common.UserManager
import com.brarato.ext.toDate
import com.brarato.form.model.DoubleDatePickerElement2
import com.brarato.form.model.helpers.DoubleDate
import com.brarato.form.model.helpers.DoubleValue
import com.brarato.form.utils.DateUtils
import com.brarato.modules.contract.service.api.ContractService
import com.brarato.modules.contract.service.entity.response.ContractInfoResponse
import com.brarato.modules.contract.service.entity.response.ContractInfoZipPersonResponse
import com.brarato.modules.contract.service.entity.response.ContractPersonResponse
import com.brarato.modules.contract.service.entity.response.ShieldDatesResponse
import com.brarato.modules.contract.service.presenter.view.ResetContractView
import com.brarato.modules.contract.ui.fragment.model.CredentialValue
import com.brarato.modules.contract.ui.fragment.model.DepositFeeConOperate
import com.brarato.modules.contract.ui.fragment.model.LivingCosts
import com.brarato.modules.contract.ui.fragment.model.MoreInfoValue
import com.brarato.modules.contract.ui.fragment.model.RoomItem
import com.brarato.modules.contract.ui.fragment.model.RoomItems
import com.brarato.net.Net
import com.brarato.net.callback.enqueue
import com.brarato.service.entity.litepal.BankData
import com.brarato.service.entity.response.CommonResponse
import com.brarato.service.entity.response.Image
import com.brarato.ui.form.ContractSpanFixedElement
import com.brarato.ui.form.ImageSelectorElement

import faraday.utils.FaradayMedia

import io.reactivex.Observable

import java.util.Calendar
import java.util.HashMap

import org.json.JSONArray

/**
 * Description：重设
 */
class ResetContractPresenter(
    var context: Context,
    private val resetContractView: ResetContractView,
    provider: LifecycleProvider<FragmentEvent>) : BasePresenter<ResetContractView>(provider) {


    /**
     * The view receives the value map before the image and date requests are sent. The results of
     * those requests are applied later, in their callbacks.
     */
    fun createForm(r: ContractInfoZipPersonResponse,
                   isOwner: Boolean,
                   isReset: Boolean) {
        val p = r.contractPersonResponse
        val c = r.contractInfoResponse
        resetContractView.setFormValue(getContractValueToMap(p, c, isOwner))
        getContractImages(r.contractInfoResponse.id)

        // A null, empty or "[]" condition string counts as "no conditions", so the view setter is
        // skipped rather than given an empty JSON array.
        if (EmptyUtils.isNotEmpty(c.depositCon) && c.depositCon != "[]") {
            resetContractView.setDepositCon(c.depositCon)
        }
        if (EmptyUtils.isNotEmpty(c.feeCon) && c.feeCon != "[]") {
            resetContractView.setFeeCon(c.feeCon)
        }
        setDisableDates(c, isReset, isOwner)
    }

    /**
     * Keys match form element tags. Fields copied straight from p or c may be stored as null.
     * Entries that need a lookup (bank, cycle, advance, receType, signer) are left out entirely
     * when nothing matches.
     */
    private fun getContractValueToMap(p: ContractPersonResponse,
                                      c: ContractInfoResponse,
                                      isOwner: Boolean): MutableMap<String, Any?> = hashMapOf<String, Any?>().apply {
        put("phone", p.mobilePhone)
        put("firstName", p.firstName)
        put("gender", p.gender)

        //证件
        val crenMol = CredentialValue(p)
        if (!crenMol.isNull) {
            put("ELEMENT_CREDENTIALS", crenMol)
        }

        val listMol = MoreInfoValue(p)
        if (!listMol.isNull) {
            put("ELEMENT_MORE_INFORMATION", listMol)
        }

        put("payee", p.payee)
        put("bankNo", p.bankNo)

        // Replaces the raw bankId with the matching BankData record. If no record is found,
        // "bankId" is never put.
        if (EmptyUtils.isNotEmpty(p.bankId)) {
            BankData.findByKey(p.bankId)?.let {
                put("bankId", it)
            }
        }

        //合同信息
        val start = c.rentStart.toDate()
        // rentEnd is nullable, so the RENT range can have a null end date.
        val end = c.rentEnd?.toDate()
        put("RENT", DoubleDate(start, end))
        put("rentType", c.rentType)

        // Takes the first cycle entry whose ID equals paymentCycle and pairs it with depositType.
        // For example, a cycle with ID 3 and depositType 1 are stored together as one DoubleValue
        // under "paymentCycle". The list searched depends on isOwner.
        UserManager.cycleList(isOwner).asSequence().filter {
            it.ID == c.paymentCycle
        }.elementAtOrNull(0)?.let {
            DoubleValue.fromLR(it, c.depositType).apply {
                put("paymentCycle", this)
            }
        }
        put("price", c.price)
        val depositCon = c.depositCon

        // "DEPOSIT_NORMAL" is set only when the condition string parses to deposits that have a
        // price. That price is stored as a Float, not as the original type.
        if (EmptyUtils.isNotEmpty(depositCon) && depositCon != "[]") {
            DepositFeeConOperate.getDepositsFromCon(depositCon, isOwner)?.apply {
                this.price?.toFloat()?.let {
                    put("DEPOSIT_NORMAL", it)
                }
            }
        }


        // Pairs the first advance entry matching advanceType with the advance amount. The list is
        // always fetched with true, whatever isOwner is.
        UserManager.advanceList(true).asSequence().filter {
            it.ID == c.advanceType
        }.elementAtOrNull(0)?.let {
            DoubleValue.fromLR(it, c.advance).apply {
                put("advanceType", this)
            }
        }


        put("paidType", c.paidType)
        // When paidType is 3, the "paid" amount is not put into the map at all.
        if (c.paidType != 3)
                    put("paid", c.paid)

        UserManager.receTypeList(isOwner).asSequence().filter {
            it.ID == c.receType
        }.elementAtOrNull(0)?.let {
                   put("receType", it)
        }
        UserManager.employees.asSequence().filter {
            it.employeeId == c.sginUserId
        }.elementAtOrNull(0)?.let {
            put("sginUserId", it)
        }
        // Converted only when the string is non-empty. A non-empty string that toDate turns into
        // null throws at the !! operator.
        if (c.actSginTime.isNotEmpty()) {
            put("actSginTime", c.actSginTime.toDate()!!)
        }
        put("tagId", c.tagId)
        put("contractNum", c.contractNum)
        put("remark", c.remark)

        val roomItems = c.roomItems
        if (EmptyUtils.isNotEmpty(roomItems) && roomItems != "[]") {
            RoomItems().apply {
                val list = mutableListOf<RoomItem>()
                try {
                    // Each array element is turned back into JSON text and parsed by Gson into
                    // RoomItem.Server, then converted to a RoomItem. If any element fails, the
                    // error is logged and only the items parsed before it are kept. The partial
                    // list is still set.
                    val jsonArray = JSONArray(roomItems)
                    (0 until jsonArray.length()).forEach { index ->
                        val server = Gson().fromJson<RoomItem.Server>(jsonArray.get(index).toString(),
                                RoomItem.Server::class.java)
                        list.add(server.serverToRoomItem())
                    }
                } catch (e: Exception) {
                    LogUtil.e("wsl", e.toString())
                }
                setRoomItems(list)
            }.apply {
                put("roomItems", this)
            }
        }

        val livingCost = c.livingCost
        // "preLivingCost" is put whenever livingCost is non-empty and not "[]", holding a
        // LivingCosts built from the list below.
        if (EmptyUtils.isNotEmpty(livingCost) && livingCost != "[]") {
            LivingCosts().apply {
                val list = mutableListOf<Any>()
                try {
                    val jsonArray = JSONArray(livingCost)
                    (0..jsonArray.length()).forEach {

                    }
                } catch (e: Exception) {
                    LogUtil.e("wsl", e.toString())
                }
                setLivingCosts(list)
            }.apply {
                put("preLivingCost", this)
            }
        }
    }

    /**
     * Requests images for this contract with bizStatus 1 and unwraps the response to its data
     * list. On success the list is passed to getContractImagesSucceed.
     */
    private fun getContractImages(id: Int) {
        val map = HashMap<String, Any>()
        map["contractId"] = id
        map["bizStatus"] = 1
        val observable: Observable<List<Image>> = Net.getRxRetrofit()
            .create(ContractService::class.java)
            .contractImages(map)
            .map {
                it.data
            }

        observable.enqueue(provider, errorMessage = false, call = {
            getContractImagesSucceed(it)
        })
    }

    private fun getContractImagesSucceed(images: List<Image>) {
        // Each image becomes a remote media item built from its full URL, with ext attached to it.
        val list = images.map {
            FaradayMedia.Image.remote(it.imageUrlFull).put(it.ext)
        }

        val fragmentForm = resetContractView.fragmentForm
        // If the form is not available yet, or the "contractImages" element is not an
        // ImageSelectorElement, the fetched images are dropped.
        if (fragmentForm != null) {
            fragmentForm.getElementByTag("contractImages").let {
                if (it is ImageSelectorElement) {
                    it.value = list
                }
            }
        }
    }


    private fun setDisableDates(c: ContractInfoResponse,
                                remake: Boolean,
                                isOwner: Boolean) {
        val map = HashMap<String, Any?>()
        val bizType = c.bizType
        // The id in the request path depends on billType and bizType. For example, billType 2 with
        // bizType 2 uses roomId, while billType 5 with bizType 3 uses buildingId. Any other
        // bizType sends 0.
        val bizId = if (c.billType == 5) {
            when (bizType) {
                1 -> c.houseId
                2 -> c.houseId
                3 -> c.buildingId
                else -> 0
            }
        } else {
            when (bizType) {
                1 -> c.houseId
                2 -> c.roomId
                3 -> c.houseId
                else -> 0
            }
        }
        map["bizType"] = c.bizType
        map["billType"] = c.billType
        // contractId is sent only when the form is being reset (remake is true).
        if (remake) map["contractId"] = c.id

        Net.getRxRetrofit()
            .create(ContractService::class.java)
            .shieldDates(bizId, map)
            .enqueue(provider, errorMessage = false, call = {
                getDatesSucceed(it, isOwner)
            })
    }

    private fun getDatesSucceed(response: CommonResponse<ShieldDatesResponse>, isOwner: Boolean) {
        val data = response.data
        val list = mutableListOf<Calendar>()
        // Each response entry destructures into a begin and end date, and every day in that range
        // is added as a Calendar. A null or empty response leaves the list empty, and that empty
        // array is still passed to the element.
        if (data != null && data.isNotEmpty()) {
            data.forEach {
                val (begin, end) = it
                list.addAll(DateUtils.dateRangeToCalendars(begin, end))
            }
        }
        val fragmentForm = resetContractView.fragmentForm
        // The element type behind "RENT" depends on the fixed-contract setting for this side. The
        // safe casts mean that if the element has the other type, nothing is disabled.
        if (UserManager.isOpenContractFixed(isOwner)) {
            val rentSpaFElement = fragmentForm.getElementByTag("RENT") as? ContractSpanFixedElement
            rentSpaFElement?.setDisableCalendars(list.toTypedArray())

        } else {
            val rentElement = fragmentForm.getElementByTag("RENT") as? DoubleDatePickerElement2
            rentElement?.setDisableCalendars(list.toTypedArray())
        }
    }


}
