/*
 * Turns a Kotlin lambda into a LiveData Observer that calls the lambda with each emitted value.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.harem

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class HaremGameListActivityObserverAdapter(
    private val callback: (Any?) -> Unit
) : Observer<Any?>, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = callback

    /**
     * Two adapters wrapping the same lambda compare equal, as does any Observer that is also a
     * FunctionAdapter whose delegate equals this callback.
     */
    override fun equals(other: Any?) =
        other is Observer<*> && other is FunctionAdapter && getFunctionDelegate() == other.getFunctionDelegate()

    override fun hashCode() = getFunctionDelegate().hashCode()

    override fun onChanged(value: Any?) {
        callback.invoke(value)
    }
}
