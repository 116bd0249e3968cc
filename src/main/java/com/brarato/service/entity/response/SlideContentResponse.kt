package com.brarato.service.entity.response

/** An estate in the left-hand list of an estate list screen, with how many devices it has. */
class SlideContentResponse {
    var id: Int = 0
    var name: String? = null
    var shortName: String? = null
    var count: Int = 0
}
