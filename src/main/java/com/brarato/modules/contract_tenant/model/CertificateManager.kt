/*
 * Turns a valid ID number into a gender, a yyyy-MM-dd birthday and a constellation key, then
 * passes them to the callback. Empty or invalid input, or any parse failure, means the callback is
 * never called.
 */
package com.brarato.modules.contract_tenant.model

import com.brarato.base.utils.IdCardUtils
import com.brarato.ext.format
import com.brarato.ext.toDate

/**
 * @Describe 证件号相关操作
 */
object CertificateManager {
    fun parse(num: String?, callback: (gender: Int, birth: String, constellation: Int) -> Unit) {
        if (num.isNullOrEmpty())
            return
        if (!IdCardUtils.validateCard(num))
            return
        try {
            // A 15-digit number holds a six-digit birth date from index 6, widened to eight digits
            // by the "19" prefix; an 18-digit number holds all eight digits.
            var year = if (num.length == 15) {
                "19" + num.substring(6, 12)
            } else {
                num.substring(6, 14)
            }
            val sex = if (num.length == 15) {
                num.substring(num.length - 3, num.length)
            } else {
                // For 18 digits, the three digits before the final check character decide sex:
                // "123" is odd, so gender is 1.
                num.substring(num.length - 4, num.length - 1)
            }
            val birth = year.toDate("yyyyMMdd")!!
            val gender = if (sex.toInt() % 2 != 0) 1 else 0
            val birthday = birth.format("yyyy-MM-dd")
            val constellation = birthday.toDate("yyyy-MM-dd")!!
                .constellationKey()
            callback.invoke(gender, birthday, constellation)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
