/*
 * Singleton coroutine context element whose Key lets code find it through
 * context[FaradayContext.Key].
 */
package com.brarato.net

import kotlin.coroutines.CoroutineContext

/**
 * Marker element for coroutine contexts.
 */
object FaradayContext : CoroutineContext.Element {
    override val key: CoroutineContext.Key<*>
        get() = Key

    object Key : CoroutineContext.Key<FaradayContext>
}
