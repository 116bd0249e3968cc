package com.brarato.ui.form.model

import faraday.utils.FaradayMedia

/**
 * One room style of a building (BuildingStyleElement's value): its name, space and images. The
 * picked images (preImages) are uploaded before the building is created; images then holds them as
 * the server takes them.
 */
class BuildingStyle(var name: String? = null, var space: Float? = null, images: List<FaradayMedia>? = null) {

    @Transient
    var preImages: List<FaradayMedia>? = images

    var images: List<Map<String, Any?>>? = null
}
