package com.brarato.utils

/**
 * 微信分享的内容类型，id 为 Flutter 端 WeChat#share 传来的 mediaType。
 */
enum class ShareMediaType(val id: Int) {
    Link(0),
    Image(1),
    File(2),
    Mini(3)
}
