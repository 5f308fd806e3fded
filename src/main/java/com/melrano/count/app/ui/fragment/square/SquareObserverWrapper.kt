package com.melrano.count.app.ui.fragment.square

import androidx.lifecycle.Observer

internal class SquareObserverWrapper<T>(private val function: (T?) -> Unit) : Observer<T> {
    override fun onChanged(value: T?) {
        function(value)
    }

    // Wrappers around the same function are treated as the same observer
    override fun equals(other: Any?): Boolean =
        other is SquareObserverWrapper<*> && function == other.function

    /**
     * Matches equals, so wrappers of one function hash alike.
     */
    override fun hashCode(): Int = function.hashCode()
}
