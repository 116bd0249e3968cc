/*
 * Maps a date to a zodiac sign name by month and day, and gives the sign's numeric key by reverse
 * lookup in the same table. The date mapping never produces key 0.
 */
package com.brarato.modules.contract_tenant.model

import java.util.Calendar
import java.util.Date

/**
 * @Describe: 星座
 */

private val constellations: Map<Int, String> = mapOf(
    0 to "保密",
    1 to "白羊座",
    2 to "金牛座",
    3 to "双子座",
    4 to "巨蟹座",
    5 to "狮子座",
    6 to "处女座",
    7 to "天秤座",
    8 to "天蝎座",
    9 to "射手座",
    10 to "摩羯座",
    11 to "水瓶座",
    12 to "双鱼座"
)

fun Date.constellation(): String {
    val c = Calendar.getInstance()
    c.time = this
    // Month and day become one number: March 25 gives 325, which falls in 321..419 and so gives
    // key 1. The else branch covers 1222 through 119.
    val m = (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH)
    return when (m) {
        in 120..218 -> constellations[11]
        in 219..320 -> constellations[12]
        in 321..419 -> constellations[1]
        in 420..520 -> constellations[2]
        in 521..621 -> constellations[3]
        in 622..722 -> constellations[4]
        in 723..822 -> constellations[5]
        in 823..922 -> constellations[6]
        in 923..1023 -> constellations[7]
        in 1024..1122 -> constellations[8]
        in 1123..1221 -> constellations[9]
        else -> constellations[10]
    }!!
}

fun Date.constellationKey(): Int {
    val value = constellation()
    // The reverse lookup is unambiguous because every name in the table is distinct.
    return constellations.entries.first { it.value == value }.key
}
