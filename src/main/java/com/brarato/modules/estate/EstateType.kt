package com.brarato.modules.estate

/**
 * 房源类型
 */
object EstateType {

  //单位录入房源全部
  const val TYPE = "type"

  //全部
  const val ALL = 0

  //审核中和未通过
  const val APPROVAL = 1

  //电表房源
  const val METER = 2
}
