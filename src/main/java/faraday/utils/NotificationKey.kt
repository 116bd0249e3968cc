/*
 * Defines a closed set of notification kinds as singleton objects, each carrying a fixed `event`
 * string that identifies it; because the class is sealed, a `when` over a key can cover every kind
 * without an else branch. The fifteen event strings here are all distinct.
 */
package faraday.utils

/**
 * 通知类型
 */
sealed class NotificationKey(val event: String){

    object UpdateContractDetail : NotificationKey("update_contract_detail")

    object CloseContractDetail : NotificationKey("close_contract_detail")

    /**
     * The event string adds "contract", so it does not match the object name word for word.
     */
    object UpdateBillList : NotificationKey("update_contract_bill_list")

    object UpdateUnConfirmDetail : NotificationKey("update_un_confirm_detail")

    object Upgrade : NotificationKey("upgrade")
    //刷新带看列表
    object RefreshReserveList : NotificationKey("refresh_reserve_list")
    //角色权限刷新
    object PermissionRefresh : NotificationKey( "permission_refresh")

    object RefreshHouseList : NotificationKey("refresh_house_list")

    object RefreshHouseListItem : NotificationKey("refresh_house_list_item")

    object DeleteHouseListItem : NotificationKey("delete_house_list_item")

    /**
     * The event string carries a "native" prefix that the object name lacks.
     */
    object NotificationPressed : NotificationKey("native_notification_pressed")

    object PopToHome : NotificationKey("pop_to_home")

    object MediaHouseDetail : NotificationKey("media_house_detail")

    object SettingsRefresh: NotificationKey("settings_refresh")

    object UpdateEmptyRoomList: NotificationKey("update_empty_room_list")
}
