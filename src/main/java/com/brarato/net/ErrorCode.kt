/*
 * Named string constants for error codes; three separate codes share the OUT_SERVICE name.
 */
package com.brarato.net

object ErrorCode {
    const val TOKEN_INVALID = "TOKEN_INVALID"
    const val OUT_SERVICE = "YE-13001"
    const val OUT_SERVICE1 = "YE-4117"
    const val OUT_SERVICE2 = "YE-4116"
    const val UPDATE = "UPDATE"
}
