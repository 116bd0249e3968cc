package com.brarato.ui.form.model

import com.brarato.service.entity.litepal.IdentifiableModel
import java.io.Serializable

/**
 * A fee or deposit line: its type and price; Server is the line as the contract's JSON holds it.
 */
class FeeItem(val index: Number, var type: IdentifiableModel?, var price: Float?) : Serializable {

    class Server(var type: Int?, var price: Float?)
}
