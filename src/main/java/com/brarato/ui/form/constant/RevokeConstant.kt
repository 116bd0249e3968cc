/*
 * String keys that identify revoke form elements.
 */
package com.brarato.ui.form.constant

class RevokeConstant {

    companion object {

        const val ELEMENT_APPLY_USER_ID = "applyUserId"

        const val ELEMENT_PAY_DATE = "payDate"

        const val ELEMENT_DESCRIPTION = "description"

        const val ELEMENT_PROOF_IMAGES = "proofImages"

        const val ELEMENT_PR_LIST = "prList"

        /**
         * Same value as ContractConstant.ELEMENT_RECE_TYPE.
         */
        const val ELEMENT_RACE_TYPE = "receType"

        const val ELEMENT_IF_PAY_NOW = "ifNowPay"
    }
}
