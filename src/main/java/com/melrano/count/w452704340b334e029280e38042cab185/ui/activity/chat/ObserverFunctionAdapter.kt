/*
 * Wraps a Kotlin function as a LiveData Observer whose equality follows the wrapped function, so
 * two adapters around the same function compare equal.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

private class ObserverFunctionAdapter(private val function: (Any?) -> Unit) : Observer<Any?>, FunctionAdapter {

    override fun getFunctionDelegate(): Function<*> {
        return function
    }

    /**
     * Equal only to another Observer that is also a FunctionAdapter holding an equal delegate.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is Observer<*>) return false;
        if (other !is FunctionAdapter) return false;
        return getFunctionDelegate() == other.getFunctionDelegate()
    }

    override fun hashCode(): Int {
        return function.hashCode()
    }

    override fun onChanged(value: Any?) {
        function.invoke(value)
    }
}
