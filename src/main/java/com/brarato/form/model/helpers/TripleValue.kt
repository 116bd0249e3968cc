package com.brarato.form.model.helpers

import java.io.Serializable

/**
 * The left, centre and right choices of a three-column picker.
 */
open class TripleValue<L, C, R>(val l: L?, val c: C?, val r: R?) : Serializable {
    companion object {
        @JvmStatic
        fun <L, C, R> fromLCR(l: L?, c: C?, r: R?) = TripleValue(l, c, r)
    }
}
