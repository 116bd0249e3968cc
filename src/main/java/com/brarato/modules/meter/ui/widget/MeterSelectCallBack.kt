package com.brarato.modules.meter.ui.widget

/**
 * Told the chips picked in MeterRadioGroupHorList: existCurrentMonth and deliveryStatus (0: none).
 */
interface MeterSelectCallBack {
    fun onSelected(exit: Int, delivery: Int)
}
