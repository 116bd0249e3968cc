package com.brarato.modules.contract_tenant.model

import com.brarato.common.UserManager
import com.brarato.service.entity.response.PreferencesResponse

/** The ways of receiving rent the company shows, from its preferences (landlord or tenant side). */
class ReceiveType {

    private fun types(isOwner: Boolean): List<PreferencesResponse.ReceTypeListBean> =
        UserManager.getPreference().receType?.run { if (isOwner) flReceTypeList else fmReceTypeList } ?: emptyList()

    fun getOptions(isOwner: Boolean): List<PreferencesResponse.ReceTypeListBean> = types(isOwner).filter { it.isShow }

    /** The tenant side's preferred way, else the first one shown. */
    fun getDefaultType(): PreferencesResponse.ReceTypeListBean =
        getOptions(false).firstOrNull { it.isHobby } ?: getOptions(false).first()
}
