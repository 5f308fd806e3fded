/*
 * Wraps a lambda as a LiveData Observer and passes each value to it unchanged.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat

import androidx.lifecycle.Observer

/**
 * Adapts a plain lambda to Observer; wrappers of the same lambda instance compare equal.
 */
internal class TwoChatObserver<T>(
    private val function: (T) -> Unit
) : Observer<T> {
    override fun onChanged(value: T) {
        function(value)
    }

    // Two observers are equal when they wrap the same function
    override fun equals(other: Any?): Boolean {
        return other is TwoChatObserver<*> && function == other.function
    }

    /**
     * Hashes the same function that equals compares, keeping both consistent.
     */
    override fun hashCode(): Int {
        return function.hashCode()
    }
}
