package com.brarato.service.entity.response

import java.io.Serializable

/**
 * 线上签约渠道 of a house or room. enabled/published 1 mean the channel can be used; discount is
 * the rent discount a channel offers.
 */
class ChannelResponse : Serializable {
    var channelType: Int = 0
    var channelName: String? = null
    var enabled: Int = 0
    var published: Int = 0
    var discount: Int = 0
    var messages: List<String>? = null
}
