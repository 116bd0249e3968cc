/*
 * Turns a SearchView's query listener into an Observable that emits the text on each edit and on
 * submit.
 */
package com.brarato.utils

import androidx.appcompat.widget.SearchView
import io.reactivex.Observable

object RxSearch {

    /**
     * The query text on every change and on submit.
     */
    fun fromSearchView(searchView: SearchView): Observable<String> = Observable.create { emitter ->
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning true marks the event handled, so SearchView does not run its own submit
            // action.
            override fun onQueryTextSubmit(query: String): Boolean {
                emitter.onNext(query)
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {
                emitter.onNext(newText)
                return true
            }
        })
        // Disposing the subscription removes the listener, so the view stops holding the emitter.
        emitter.setCancellable { searchView.setOnQueryTextListener(null) }
    }
}
