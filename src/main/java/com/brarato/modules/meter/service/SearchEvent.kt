package com.brarato.modules.meter.service

/** A search typed on an estate list screen, sent on Bus to the list showing the devices. */
class SearchEvent(val searchKey: String)
