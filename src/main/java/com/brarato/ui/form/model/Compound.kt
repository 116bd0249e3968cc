package com.brarato.ui.form.model

import java.io.Serializable

/**
 * An estate (小区) found by the estate search: its name, address and business area (town and
 * district).
 */
class Compound : Serializable {
    var id: Int = 0
    var name: String = ""
    var address: String = ""
    var townName: String = ""
    var districtName: String = ""
}
