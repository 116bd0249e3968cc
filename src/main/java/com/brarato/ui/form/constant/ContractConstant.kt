/*
 * String keys that identify contract form elements. Most values are camelCase, and some are
 * upper-case words that echo the constant's own name. The strings are only ids: code that compares
 * them sees the value, not the constant name.
 */
package com.brarato.ui.form.constant

class ContractConstant {

    companion object {

        /**
         * The value is compared as plain text, so renaming it changes the key that every user of
         * this constant matches against.
         */
        const val ELEMENT_SEND_MSG = "sendMsg"

        const val ELEMENT_CREDENTIALS = "ELEMENT_CREDENTIALS"

        const val ELEMENT_IDNUM_TYPE = "idNumType"

        const val ELEMENT_ID_NUM = "idNum"

        const val ELEMENT_FIRST_NAME = "firstName"

        const val ELEMENT_BIRTHDAY = "birthday"

        const val ELEMENT_GENDER = "gender"

        const val ELEMENT_COUNTRY = "country"

        const val ELEMENT_CONTRACT_IMAGES = "contractImages"

        const val ELEMENT_CONTRACT_NUM = "contractNum"

        const val ELEMENT_COMPANY = "company"

        const val ELEMENT_MORE_INFORMATION = "ELEMENT_MORE_INFORMATION"

        const val ELEMENT_MOBILE_PHONE = "mobilePhone"

        const val ELEMENT_OCCUPATION = "occupation"

        const val ELEMENT_ROOM_ITEMS = "roomItems"

        const val ELEMENT_CONTACT = "ELEMENT_CONTACT"

        /**
         * All three contact keys end in 1, and the same suffix belongs in any key that has to
         * match them.
         */
        const val ELEMENT_CONTACT_RELATIONSHIP = "contactRelationship1"

        const val ELEMENT_CONTACT_MOBILE = "contactMobile1"

        const val ELEMENT_CONTACT_NAME = "contactName1"

        const val ELEMENT_IMAGE_LIST = "imageList"

        const val ELEMENT_REMARK = "remark"

        const val ELEMENT_TAG_ID = "tagId"

        /**
         * Holds the same text as RevokeConstant.ELEMENT_PROOF_IMAGES, so the two keys compare
         * equal.
         */
        const val ELEMENT_BILL_PROOF_IMAGES = "proofImages"

        const val ELEMENT_PAYEE = "payee"

        const val ELEMENT_RENT_START = "rentStart"

        const val ELEMENT_RENT_END = "rentEnd"

        const val ELEMENT_BOOK_TIME = "reserveTime"

        /**
         * Equal to HouseConstant.ELEMENT_PRICE as a string.
         */
        const val ELEMENT_PRICE = "price"

        const val ELEMENT_PAYMENT_CYCLE = "paymentCycle"

        const val ELEMENT_PRE_LIVING_COST = "preLivingCost"

        const val ELEMENT_LIVING_COST = "livingCost"

        /**
         * This key and ELEMENT_DEPOSIT both end in Con; the constant name ELEMENT_FEE_ON differs
         * from its value feeCon.
         */
        const val ELEMENT_FEE_ON = "feeCon"
        const val ELEMENT_DEPOSIT = "depositCon"

        const val ELEMENT_PREING = "preing"

        const val ELEMENT_BOOK_TYPE = "BOOK_TYPE"

        const val ELEMENT_BANK_NO = "bankNo"

        const val ELEMENT_BANK_ID = "bankId"

        const val ELEMENT_CERTIFS_IMAGES = "certifsImages"

        const val ELEMENT_SIGN_USER_ID = "sginUserId"

        const val ELEMENT_ADVANCE_TYPE = "advanceType"

        const val ELEMENT_PAID_TYPE = "paidType"

        const val ELEMENT_PAID = "paid"

        const val ELEMENT_RENT_TYPE = "rentType"

        const val ELEMENT_DEPOSIT_TYPE = "depositType"

        const val ELEMENT_RENT = "RENT"


        const val ELEMENT_TIP_LEFT_SIGN_COUNT = "leftSignCount"

        /**
         * Same string as RevokeConstant.ELEMENT_RACE_TYPE, even though the constant names differ.
         */
        const val ELEMENT_RECE_TYPE = "receType"

        const val ELEMENT_SIGN_TIME = "sginTime"

        const val ELEMENT_ACT_SIGN_TIME = "actSginTime"

        /**
         * The constant name and the value are spelled differently, and matching uses the value as
         * written.
         */
        const val ELEMENT_DEPOSIT_NOMAL = "DEPOSIT_NORMAL"
    }
}
