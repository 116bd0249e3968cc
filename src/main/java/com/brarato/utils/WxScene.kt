/*
 * Three share scenes with numeric ids and labels; of() maps 1 and 2 to their scenes and anything
 * else, null included, to Session.
 */
package com.brarato.utils

enum class WxScene(val id: Int, val desc: String) {
    Session(0, "微信"),
    Timeline(1, "朋友圈"),
    Favorite(2, "微信收藏");

    companion object {
        fun of(value: Int?): WxScene {
            return when (value) {
                1 -> Timeline
                2 -> Favorite
                else -> Session
            }
        }
    }
}
