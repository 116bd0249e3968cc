package com.brarato.ui.form.model

/** One signing channel option of ChannelsElement: its id, title, checked/enabled state, the message for a disabled tap, and whether it is published. */
data class ChannelBean(
    val id: Int,
    val title: String?,
    var checked: Boolean,
    val enabled: Boolean,
    val msg: String?,
    val published: Boolean
)
