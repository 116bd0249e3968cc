/*
 * String keys that identify house listing form elements, compared by their text value.
 */
package com.brarato.ui.form.constant

class HouseConstant {

    companion object {

        const val ELEMENT_BUSINESS = "ELEMENT_BUSINESS"

        const val ELEMENT_PRICE = "price"

        const val ELEMENT_PAY_TYPE = "pay_type"

        /**
         * This is a different key from ELEMENT_ADDRESS, whose value is ELEMENT_ADDRESS, so the two
         * never match each other.
         */
        const val ELEMENT_ROOM_ADDRESS = "address"

        const val ELEMENT_HOUSE_CELL = "cell"

        const val ELEMENT_HOUSE_ROOM = "room"

        const val ELEMENT_CITY = "cityId"

        const val ELEMENT_ESTATE_NAME = "estate"

        const val ELEMENT_BUILDING = "building"

        const val ELEMENT_FLAT_NAME = "flatname"

        const val ELEMENT_ADDRESS = "ELEMENT_ADDRESS"

        const val ELEMENT_FLOOR = "ELEMENT_FLOOR"

        const val ELEMENT_ROOM_TYPE = "roomType"

        const val ELEMENT_SPACE = "space"

        const val ELEMENT_ORIENTATION = "orientation"

        const val ELEMENT_FEE_TYPE = "feeType"

        const val ELEMENT_IMAGES = "images"

        const val ELEMENT_TIP = "tip"

        const val ELEMENT_SPECIALS = "specials"

        /**
         * Equal as a string to RevokeConstant.ELEMENT_DESCRIPTION.
         */
        const val ELEMENT_DESCRIPTION = "description"

        const val ELEMENT_AMENITIES = "amenities"

        const val ELEMENT_SERIAL_NUM = "serialNum"

        const val ELEMENT_POST_EMPLOYEE = "lendHouseUserId"

        const val ELEMENT_OTHER_PRICE_PROPORTION = "other_price_proportion"

        const val ELEMENT_OTHER_PRICE_FIXED = "other_price_fixed"

        const val ELEMENT_STYLE_LIST = "styleList"
    }
}
