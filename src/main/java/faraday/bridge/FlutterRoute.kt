/*
 * Represents each screen route as a sealed type that pairs a fixed route-name string with an
 * optional map of named arguments. Each data subclass builds a new HashMap when it is constructed,
 * with one entry per constructor property, keyed by that property's name. Object subclasses pass
 * no map, so their routeArguments stay null. Because the hierarchy is sealed, a when over
 * FlutterRoute can cover every route without an else branch.
 */
package faraday.bridge

/**
 * routeArguments defaults to null, not an empty map, so readers must handle null for argument-free
 * routes. The map is a mutable HashMap held in a val: the reference cannot change, but anyone
 * holding the route can still add or remove entries.
 */
sealed class FlutterRoute(
    val routeName: String,
    val routeArguments: HashMap<String, Any>? = null,
) {

    /**
     * Equality and hashCode come from the primary constructor, here only id. So
     * QuickFindEmployeePage("7") equals another QuickFindEmployeePage("7"), and routeArguments
     * plays no part in the comparison.
     */
    data class QuickFindEmployeePage(
        val id: String,
    ) : FlutterRoute("quick_find_employee_page", hashMapOf("id" to id))

    /**
     * Values are stored as Any and keep their runtime types. VideoPreviewPage("a", "b", true,
     * false) yields {uri=a, title=b, autoPlay=true, showClose=false}, with the two flags stored as
     * Boolean, not as strings.
     */
    data class VideoPreviewPage(
        val uri: String,
        val title: String,
        val autoPlay: Boolean,
        val showClose: Boolean,
    ) : FlutterRoute("video_preview_page", hashMapOf("uri" to uri, "title" to title, "autoPlay" to autoPlay, "showClose" to showClose))

    /**
     * The medias list itself goes into the map, not a copy. If a mutable list is passed in, later
     * changes to it show through both the property and the argument map.
     */
    data class MediaPreviewer(
        val medias: List<Any>,
        val initIndex: Int,
        val canEdit: Boolean,
    ) : FlutterRoute("media_previewer", hashMapOf("medias" to medias, "initIndex" to initIndex, "canEdit" to canEdit))

    data class HouseDetailPage(
        val bizType: Int,
        val houseId: Int,
        val roomId: Int,
        val anchorPointType: Int,
    ) : FlutterRoute("house_detail_page", hashMapOf("bizType" to bizType, "houseId" to houseId, "roomId" to roomId, "anchorPointType" to anchorPointType))

    /**
     * A singleton with no arguments: routeName is main_tab_page and routeArguments is null.
     */
    object MainTabPage : FlutterRoute("main_tab_page")

    data class HouseHistoryContractPage(
        val bizType: Int,
        val houseId: Int,
        val roomId: Int,
    ) : FlutterRoute("house_history_contract_page", hashMapOf("bizType" to bizType, "houseId" to houseId, "roomId" to roomId))

    /**
     * The constructor order here (houseId, roomId, bizType) differs from HouseDetailPage, but the
     * map is keyed by name, so the order of entries in the map does not depend on it.
     */
    data class HouseMediaPage(
        val houseId: Int,
        val roomId: Int,
        val bizType: Int,
        val medias: List<Any>,
    ) : FlutterRoute("house_media_page", hashMapOf("houseId" to houseId, "roomId" to roomId, "bizType" to bizType, "medias" to medias))

    data class MessageIdPage(
        val msgBizType: Int,
        val title: String,
    ) : FlutterRoute("message_id_page", hashMapOf("msgBizType" to msgBizType, "title" to title))

    data class MessageImChatPage(
        val conversationId: String,
        val title: String,
        val titleSub: String,
        val photoUrl: String,
        val myPhotoUrl: String,
    ) : FlutterRoute("message_im_chat_page", hashMapOf("conversationId" to conversationId, "title" to title, "titleSub" to titleSub, "photoUrl" to photoUrl, "myPhotoUrl" to myPhotoUrl))

    data class ErpReserveDetail(
        val id: Int,
    ) : FlutterRoute("erp_reserve_detail", hashMapOf("id" to id))

    data class ReserveTermsSheet(
        val terms: String,
    ) : FlutterRoute("reserve_terms_sheet", hashMapOf("terms" to terms))

    data class ContractReserve(
        val houseJson: String,
        val fullName: String,
        val mobilePhone: String,
    ) : FlutterRoute("contract_reserve", hashMapOf("houseJson" to houseJson, "fullName" to fullName, "mobilePhone" to mobilePhone))

    data class RechargeWaterPage(
        val deviceType: Int,
        val detail: String,
    ) : FlutterRoute("recharge_water_page", hashMapOf("deviceType" to deviceType, "detail" to detail))

    data class AmmeterDetailPage(
        val elemeterId: Int,
    ) : FlutterRoute("ammeter_detail_page", hashMapOf("elemeterId" to elemeterId))

    data class LockDetailPage(
        val lockId: Int,
        val addressFull: String,
    ) : FlutterRoute("lock_detail_page", hashMapOf("lockId" to lockId, "addressFull" to addressFull))

    /**
     * The route string ends in _route rather than _page, so any lookup by name must use this exact
     * literal.
     */
    data class PurchaseHomePage(
        val type: Int,
    ) : FlutterRoute("purchase_home_route", hashMapOf("type" to type))

    data class HousePublishBail(
        val type: Int,
    ) : FlutterRoute("house_publish_bail", hashMapOf("type" to type))

    data class PurchaseReplenish(
        val type: Int,
    ) : FlutterRoute("purchase_replenish", hashMapOf("type" to type))

    data class PurchaseDetailOrders(
        val id: Int,
    ) : FlutterRoute("purchase_detail_orders", hashMapOf("id" to id))

    object WalletHomePage : FlutterRoute("wallet_home_page")

    object VerifySmsCode : FlutterRoute("verify_sms_code")

    /**
     * All three ids are stored as Int; reviewContractId is always included, so the map always has
     * exactly three entries.
     */
    data class UnConfirmContractDetailPage(
        val contractId: Int,
        val type: Int,
        val reviewContractId: Int,
    ) : FlutterRoute("un_confirm_contract_detail_page", hashMapOf("contractId" to contractId, "type" to type, "reviewContractId" to reviewContractId))

    data class ContractDetailPage(
        val contractId: Int,
        val tabIndex: Int,
    ) : FlutterRoute("contract_detail_page", hashMapOf("contractId" to contractId, "tabIndex" to tabIndex))

    data class RegisterInfoPage(
        val userId: Int,
        val linkManTel: String,
    ) : FlutterRoute("register_info_page", hashMapOf("userId" to userId, "linkManTel" to linkManTel))

    object PaymentNewPage : FlutterRoute("payment_new_page")

    data class HelpPayPage(
        val id: Int,
    ) : FlutterRoute("help_pay_page", hashMapOf("id" to id))

    data class ContractBindingPage(
        val contractId: Int,
        val channelType: Int,
        val isLandlord: Int,
    ) : FlutterRoute("contract_binding_page", hashMapOf("contractId" to contractId, "channelType" to channelType, "isLandlord" to isLandlord))

    data class BindingConfirmPage(
        val contractId: Int,
        val jsonStr: String,
        val isLandlord: Int,
    ) : FlutterRoute("binding_confirm_page", hashMapOf("contractId" to contractId, "jsonStr" to jsonStr, "isLandlord" to isLandlord))

    object RelateMiniProgram : FlutterRoute("relate_mini_program")

    /**
     * Both flags are stored as Boolean under the keys haveSendSms and isUnConfirm.
     */
    data class ContractSignCodePage(
        val contractId: Int,
        val haveSendSms: Boolean,
        val isUnConfirm: Boolean,
    ) : FlutterRoute("contract_sign_code_page", hashMapOf("contractId" to contractId, "haveSendSms" to haveSendSms, "isUnConfirm" to isUnConfirm))

    /**
     * The three amounts are stored as Double. An Int id plus three Doubles give a four-entry map,
     * for example {id=1, amount=10.0, rentAmount=8.0, firstAmount=2.0}.
     */
    data class BillSplitPage(
        val id: Int,
        val amount: Double,
        val rentAmount: Double,
        val firstAmount: Double,
    ) : FlutterRoute("bill_split_page", hashMapOf("id" to id, "amount" to amount, "rentAmount" to rentAmount, "firstAmount" to firstAmount))

    object DemoPage : FlutterRoute("demo_page")

    data class PromotionHousePage(
        val id: Int,
        val onlyOne: Boolean,
    ) : FlutterRoute("promotion_house_page", hashMapOf("id" to id, "onlyOne" to onlyOne))

    object PromotionPage : FlutterRoute("promotion_page")

    /**
     * The single String is stored under the key data, so the map holds one entry.
     */
    data class PromotionHistoryPage(
        val data: String,
    ) : FlutterRoute("promotion_history_page", hashMapOf("data" to data))

}
