package com.brarato.base.utils

object PhoneJudgeUtils {
    private val PHONE = Regex("^1\\d{10}$")

    /**
     * An 11-digit mainland mobile number starting with 1, without spaces.
     */
    fun isPhoneNum(phone: String?): Boolean = phone != null && PHONE.matches(phone)
}
