/*
 * Wraps a Kotlin lambda as a LiveData Observer whose equality and hash follow the wrapped
 * function. Two adapters around the same function compare equal, and one compared with an Observer
 * that is not a FunctionAdapter never does.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class ObserverAdapter<T>(private val function: (T) -> Unit) : Observer<T>, FunctionAdapter {
    override fun onChanged(value: T) = function(value)

    override fun equals(other: Any?): Boolean =
        when (other) {
            is Observer<*> -> other is FunctionAdapter && this.getFunctionDelegate() == other.getFunctionDelegate()
            else -> false
        }

    override fun hashCode(): Int = getFunctionDelegate().hashCode()

    override fun getFunctionDelegate(): Function<*> = function
}
