/*
 * Nested routerParam object of a PushMessage payload, filled by Gson.
 */
package com.brarato.push

data class RouterParam(
    val billType: Int,
    val contractId: Int
)
