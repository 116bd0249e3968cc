package com.brarato.modules.contract.ui.fragment.model

import com.brarato.service.entity.litepal.IdCardTypeData
import java.io.Serializable

/**
 * A tenant's identity document: number, type, pictures and gender.
 */
class CredentialValue(
    var idNum: String?,
    var idcardTypeData: IdCardTypeData?,
    var certifsImages: List<String>?,
    var gender: Int?
) : Serializable
