/*
 * Wraps a Kotlin function as a LiveData Observer that passes each value to it, with equality and
 * hashing based on that function.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.fragment.search

import androidx.lifecycle.Observer

import kotlin.jvm.internal.FunctionAdapter

class SearchFragmentObserver(private val function: (T: Any?) -> Unit) :
    Observer<Any?>, FunctionAdapter {
    override fun onChanged(t: Any?) {
        function.invoke(t)
    }

    override fun getFunctionDelegate(): Function<*> {
        return function
    }

    /**
     * Any Observer that is also a FunctionAdapter with an equal delegate counts as equal, and
     * hashCode uses the same delegate, so equal wrappers hash alike.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is Observer<*> && other is FunctionAdapter)
            getFunctionDelegate() == other.getFunctionDelegate()
        else
            false
    }

    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }
}
