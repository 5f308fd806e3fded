/*
 * Wraps a lambda as a LiveData Observer. Because it also implements FunctionAdapter, its equality
 * and hash follow the wrapped function. That lets removeObserver match an observer that was added
 * through a different wrapper of the same lambda.
 */
package com.melrano.count.app.ui.activity.role

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/**
 * Lets a plain lambda serve as a LiveData Observer; each change is handed straight to it.
 */
internal class RoleCenterObserverAdapter(private val function: (Any?) -> Unit) :
    Observer<Any?>, FunctionAdapter {
    override fun onChanged(value: Any?) {
        function.invoke(value)
    }

    /**
     * Exposes the lambda, which equals and hashCode compare.
     */
    override fun getFunctionDelegate(): Function<*> = function

    // Adapters wrapping the same function are equal
    override fun equals(other: Any?): Boolean =
        other is Observer<*> && other is FunctionAdapter &&
            getFunctionDelegate() == other.getFunctionDelegate()

    /**
     * Hashes the wrapped function, so two wrappers of one lambda match and either can remove the
     * other.
     */
    override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
