package com.brarato.modules.meter.service.presenter.view

/**
 * The single meter reading screen, as its presenter sees it.
 */
interface MeterCheckDetailView {
    fun setIntelligentReading(readScale: Float)
}
