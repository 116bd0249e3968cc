/*
 * Holds one flatmate's signing details. setAuthInfo copies identity data from a FlatmateResponse
 * only when that response reports a binding of 1. Equality and hashing rely only on firstName and
 * mobilePhone, so two records with the same name and phone count as one signer.
 */
package com.brarato.modules.contract_tenant.bean

import java.io.Serializable

class FmSign : Serializable {
    var guId: String? = null

    // 是否是合租签约
    var isTenant = false
    var telephoneCode: String? = null
    var mobilePhone: String? = null
    var authBinding = 0
    var truth = 0
    var realNameFlag = 0
    var firstName: String? = null
    var birthday: String? = null
    var gender = 1
    var email: String? = null
    var idNum: String? = null
    var idNumType: Int? = 1
    var country = 1
    var constellation: Int? = null
    var occupation: Int? = 32
    var company: String? = null
    var hobby: String? = null
    var idNumAddress: String? = null
    /**
     * authBinding is always overwritten, becoming 0 when the response gives null. The other fields
     * change only when it is 1 and otherwise keep their earlier values. Null truth, realNameFlag,
     * gender, idNumType and country fall back to 0, 0, 1, 1 and 1. Fields without a fallback, such
     * as occupation, are copied as they are, so a null replaces the default of 32.
     */
    fun setAuthInfo(auth: FlatmateResponse) {
        authBinding = auth.authBinding ?: 0
        if (auth.authBinding == 1) {
            truth = auth.truth ?: 0
            realNameFlag = auth.realNameFlag ?: 0
            firstName = auth.firstName
            birthday = auth.birthday
            gender = auth.gender ?: 1
            idNum = auth.idNum
            idNumType = auth.idNumType ?: 1
            country = auth.country ?: 1
            constellation = auth.constellation
            occupation = auth.occupation
            company = auth.company
            hobby = auth.hobby
            email = auth.email
            idNumAddress = auth.idNumAddress
        }
    }

    var disableFl: Int? = null
    /**
     * guId and every other field are ignored, so collections treat two signers with matching name
     * and phone as duplicates.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as FmSign
        if (firstName != other.firstName) return false
        if (mobilePhone != other.mobilePhone) return false
        return true
    }

    /**
     * Combines the same two fields as equals so equal objects hash alike.
     */
    override fun hashCode(): Int {
        var result = firstName?.hashCode() ?: 0
        result = 31 * result + (mobilePhone?.hashCode() ?: 0)
        return result
    }
}
