/*
 * City id and name; toString gives the name, so displays show it.
 */
package com.brarato.modules.filtermenu.data.bean

import java.io.Serializable

data class CityResponse(
    //城市ID
    val id: Int,
    //城市名称
    val name: String
) : Serializable {
  override fun toString(): String {
    return name
  }
}
