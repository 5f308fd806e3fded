/*
 * Lets a plain function serve as an Observer, passing each value on unchanged.
 */
package com.melrano.count.app.ui.activity

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

// Wraps a function as a LiveData observer; adapters over the same function are equal.
internal class ChatObserverAdapter (
    private val function: (Any?) -> Unit
): Observer<Any?>, FunctionAdapter {
    override fun onChanged(value: Any?) {
        function.invoke(value)
    }

    override fun getFunctionDelegate(): Function<*> {
        return function
    }

    /**
     * Any object that is both an Observer and a FunctionAdapter matches when it wraps an equal
     * function.
     */
    override fun equals(other: Any?): Boolean{
        if(other is Observer<*> && other is FunctionAdapter){
            return getFunctionDelegate() == other.getFunctionDelegate()
        }
        return  false
    }

    /**
     * Built from the same function as equals, so equal adapters hash alike.
     */
    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }
}
