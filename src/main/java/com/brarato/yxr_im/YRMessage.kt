/*
 * Attaches an optional uuid to an SDK message and merges it into the message's map form.
 */
package com.brarato.yxr_im

import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.adapter.message.EMAMessage

class YRMessage(message: EMAMessage) : EMMessage(message) {

    var uuid: String? = null

    /**
     * The uuid goes in first and toMap never writes that key, so putAll keeps it. A null uuid
     * becomes an empty string.
     */
    fun toMapData(): HashMap<String, Any> {
        val map = HashMap<String, Any>();
        map["uuid"] = uuid ?: ""
        map.putAll(this.toMap())
        return map
    }

}
