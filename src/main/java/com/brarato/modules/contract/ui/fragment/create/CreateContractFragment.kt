/*
 * Builds the contract-creation form from a house search result passed in the fragment arguments.
 * For a non-owner plain or book-to-create action, createForm first fetches the rent price and the
 * channels concurrently; in every other case it builds the form right away with nulls. newForm
 * builds the elements through CreateContractForm. fillForm then applies saved values, default
 * deposit and fee items, and default goods-delivery items. Last, it requests the blocked dates;
 * these reach the RENT element only when that later asynchronous call returns.
 */
package com.brarato.modules.contract.ui.fragment.create

import android.os.Bundle
import com.trello.rxlifecycle3.LifecycleProvider
import com.trello.rxlifecycle3.android.FragmentEvent
import com.brarato.common.UserManager
import com.brarato.enumpackage.ContractActionEnum
import com.brarato.form.model.DoubleDatePickerElement2
import com.brarato.form.utils.DateUtils
import com.brarato.modules.contract.service.api.ContractService
import com.brarato.modules.contract.service.entity.response.ShieldDatesResponse
import com.brarato.modules.contract.ui.fragment.model.DepositFeeConOperate
import com.brarato.modules.contract.ui.fragment.model.GoodDeliveryOperate
import com.brarato.net.Net
import com.brarato.net.callback.enqueue
import com.brarato.service.entity.response.ChannelResponse
import com.brarato.service.entity.response.CommonResponse
import com.brarato.service.entity.response.RentPriceResponse
import com.brarato.service.entity.response.SearchHouseResponse
import com.brarato.ui.form.ContractSpanFixedElement
import com.brarato.ui.form.create.CreateContractForm
import com.brarato.ui.form.create.DataBag
import java.util.Calendar
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.awaitFirst

class CreateContractFragment : ContractFragment() {

    private val searchHouseResponse by lazy {
        arguments?.getSerializable("searchHouse") as? SearchHouseResponse
    }

    private val name by lazy {
        arguments?.getString("name")
    }

    private val phone by lazy {
        arguments?.getString("phone")
    }

    /**
     * The id sent depends on the role and bizType. A non-owner with bizType 2 sends roomId, and
     * with 1 or 3 sends houseId. An owner with bizType 3 sends buildingId, and with 1 or 2 sends
     * houseId. Any other bizType sends 0. billType is 5 for an owner and 1 otherwise.
     */
    private fun setDisableDates(response: SearchHouseResponse) {
        val body = hashMapOf<String, Any>().apply {
            put("bizType", response.bizType)
            put("billType", if (isOwner) 5 else 1)
            put("contractId", response.contractId)
        }
        val bizId = if (!isOwner) when (response.bizType) {
            1, 3 -> response.houseId
            2 -> response.roomId
            else -> 0
        } else when (response.bizType) {
            1, 2 -> response.houseId
            3 -> response.buildingId
            else -> 0
        }

        Net.rxRetrofit.create(ContractService::class.java)
            .shieldDates(bizId, body)
            .enqueue(this, false,
                { getDatesSucceed(it) })
    }

    /**
     * Each returned range is expanded into calendars, and all of them are joined into one array.
     * Null or empty data gives an empty array, which still replaces disableCalendars. The RENT
     * element's class depends on isOpenContractFixed, and a failed cast skips the assignment.
     */
    private fun getDatesSucceed(response: CommonResponse<ShieldDatesResponse>) {

        val data = response.data
        val calendars = mutableListOf<Calendar>()
        if (data != null && data.isNotEmpty()) {
            data.forEach {
                calendars.addAll(DateUtils.dateRangeToCalendars(it.startDate, it.endDate))
            }
        }

        if (UserManager.isOpenContractFixed(isOwner)) {
            (form.getElementByTag("RENT") as? ContractSpanFixedElement)
                ?.disableCalendars = calendars.toTypedArray()
        } else {
            (form.getElementByTag("RENT") as? DoubleDatePickerElement2)
                ?.disableCalendars = calendars.toTypedArray()
        }
    }

    /**
     * Only non-owner create and book-to-create actions wait for the preset price and channels
     * before building.
     */
    override fun createForm() {
        if (!isOwner &&
            (contractActionEnum == ContractActionEnum.ACTION_CREATE ||
                    contractActionEnum == ContractActionEnum.ACTION_BOOK_TO_CREATE)
        ) {
            loadData()
        } else {
            newForm(null, null)
        }
    }

    /**
     * 租客合同使用预设的长租价格和平台渠道,合并两个接口请求,快点显示出页面
     */
    private fun loadData() {
        // Without a search result this returns before any request and does not call newForm.
        val response = searchHouseResponse ?: return
        val houseId = response.houseId
        val roomId = response.roomId
        // The holders keep the coroutine results so the completion handler can read them after the
        // launch block ends.
        val priceResponse = Ref.ObjectRef<RentPriceResponse>()
        val channelsResponse = Ref.ObjectRef<CommonResponse<ChannelResponse>>()

        launch {
            val service = Net.rxRetrofit.create(ContractService::class.java)
            val price = async { service.getRentPrice(houseId, roomId).awaitFirst() }
            val channels = async { service.getChannels().awaitFirst() }
            priceResponse.element = price.await()
            channelsResponse.element = channels.await()
        }.invokeOnCompletion {
            newForm(priceResponse.element, channelsResponse.element?.data)
        }
    }

    private fun newForm(
        rentPrice: RentPriceResponse?,
        channels: List<ChannelResponse>?
    ) {
        // With no search result, houseId, roomId and bizType all fall back to 0.
        val houseId = searchHouseResponse?.houseId ?: 0
        val roomId = searchHouseResponse?.roomId ?: 0
        val bizType = searchHouseResponse?.bizType ?: 0
        val dataBag = DataBag(
            houseId,
            roomId,
            bizType,
            form,
            this,
            contractActionEnum,
            rentPrice,
            channels
        )
        CreateContractForm.create(dataBag, name, phone)

        // fillForm needs the elements that CreateContractForm just added, and it runs before
        // super.createForm.
        fillForm()
        super.createForm()
    }

    /**
     * The saved "value" map is applied only when every key is a String and no value is null;
     * otherwise none of it is applied.
     */
    private fun fillForm() {
        // 仅接受键为 String、值非空的 Map
        @Suppress("UNCHECKED_CAST")
        val initValue = (data.getSerializable("value") as? Map<*, *>)
            ?.takeIf { map -> map.keys.all { it is String } && map.values.all { it != null } } as Map<String, Any>?
        initValue?.let { setValue(it) }

        // Default deposit and fee items are added only for ACTION_CREATE, not for book-to-create,
        // and after any saved values.
        if (contractActionEnum == ContractActionEnum.ACTION_CREATE) {
            DepositFeeConOperate.createDefaultDeposit(isOwner, form)
            DepositFeeConOperate.createDefaultFeeCon(isOwner, form)
        }

        val response = searchHouseResponse ?: return
        val bizType = response.bizType
        val houseId = response.houseId
        val roomId = response.roomId
        // getDefaultItems is called twice, with 1 and then 2 as its second argument, for the same
        // house and room.
        val owner = 1
        val minor = 2

        GoodDeliveryOperate.getDefaultItems(
            form,
            owner,
            bizType,
            houseId,
            roomId,
            this as LifecycleProvider<FragmentEvent>
        )
        GoodDeliveryOperate.getDefaultItems(
            form,
            minor,
            response.bizType,
            response.houseId,
            response.roomId,
            this
        )

        // The date request comes last, after the RENT element has been created.
        setDisableDates(response)
    }

    companion object {

        /**
         * The bundle becomes the arguments, which the lazy properties above read on first access.
         */
        fun newInstance(bundle: Bundle?): com.brarato.modules.contract.ui.fragment.create.CreateContractFragment {
            val fragment = com.brarato.modules.contract.ui.fragment.create.CreateContractFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
