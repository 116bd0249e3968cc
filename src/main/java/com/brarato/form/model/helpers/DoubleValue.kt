package com.brarato.form.model.helpers

import java.io.Serializable

/**
 * A left and a right choice of a two-column picker.
 */
open class DoubleValue<L, R>(val l: L?, val r: R?) : Serializable {
    companion object {
        @JvmStatic
        fun <L, R> fromLR(l: L?, r: R?) = DoubleValue(l, r)
    }
}
