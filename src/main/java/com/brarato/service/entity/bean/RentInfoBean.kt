package com.brarato.service.entity.bean

import com.brarato.service.entity.response.RentResponse
import java.io.Serializable

/**
 * The income (hasPay 1) or expense (hasPay 2) items of a move-out settlement as edited on their list.
 */
class RentInfoBean(val hasPay: Int, val prListBeans: List<RentResponse.PrListBean>?) : Serializable
