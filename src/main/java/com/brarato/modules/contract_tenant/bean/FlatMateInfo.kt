/*
 * Holds the signing tenant's form data, with defaults for ID type, gender, country and occupation.
 * Assigning authInfo copies a bound account's details over these fields so the form starts from
 * them.
 */
package com.brarato.modules.contract_tenant.bean

import com.brarato.image.ServerImage
import java.io.Serializable

/**
 * 承租人: the signing tenant with ID, contacts and co-occupants.
 */
class FlatMateInfo : Serializable {
    var mobilePhone: String? = null
    var firstName: String? = null
    var idNum: String? = null
    var idNumType: Int? = 1
    var authBinding = 0
    var truth = 0
    var realNameFlag = 0
    var birthday: String? = null
    var gender = 1
    var email: String? = null
    var country = 1
    var constellation: Int? = null
    var occupation: Int? = 32
    var company: String? = null
    var hobby: String? = null
    var idNumAddress: String? = null
    var certifsImages: ArrayList<ServerImage>? = null
    var contact: ArrayList<Emergency>? = null
    var fmSignList: ArrayList<FmSign>? = null
    var checkInType: Int = 1
    var origin: Int = 0

    /**
     * The bound account's details: authBinding is always taken, the rest only when it is 1.
     */
    var authInfo: FlatmateResponse? = null
        set(auth) {
            // The response is kept even when it is null or unbound; authBinding falls back to 0
            // for a null response or a null flag.
            field = auth
            authBinding = auth?.authBinding ?: 0
            // Only a bound account overwrites the tenant fields; otherwise the form's own values
            // stay. Null numbers fall back to the declared defaults, while strings, constellation
            // and occupation are copied as they come, nulls included.
            if (auth?.authBinding == 1) {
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
}
