package com.brarato.modules.approval.service.entity.response

/** The bill (payment id) made from a meter reading record. */
class MeterPaymentId {
    var id: Int = 0
}
