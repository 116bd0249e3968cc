package com.brarato.modules.filtermenu.data

/**
 * A house's kind as the server's bizType: 整租 1, 合租 2 (its rooms), 独栋 3.
 */
enum class HouseBizTypeEnum(val bizType: Int) {
    HOUSE(1),
    ROOM(2),
    BUILDING(3);

    companion object {
        fun of(bizType: Int): HouseBizTypeEnum = values().firstOrNull { it.bizType == bizType } ?: HOUSE
    }
}
