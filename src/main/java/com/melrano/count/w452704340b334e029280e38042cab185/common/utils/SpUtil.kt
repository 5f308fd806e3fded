/*
 * Typed reads and writes on the private preferences file "app_sp". Objects are stored as Gson JSON
 * strings.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.common.utils

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson

/** The app's one SharedPreferences file. */
object SpUtil {
    private fun sp(context: Context): SharedPreferences =
        context.getSharedPreferences("app_sp", Context.MODE_PRIVATE)

    /**
     * Writes use apply(), which updates memory at once and saves to disk in the background.
     */
    fun putInt(context: Context, key: String, value: Int) = sp(context).edit().putInt(key, value).apply()
    fun getInt(context: Context, key: String, def: Int): Int = sp(context).getInt(key, def)
    fun putBoolean(context: Context, key: String, value: Boolean) = sp(context).edit().putBoolean(key, value).apply()
    fun getBoolean(context: Context, key: String, def: Boolean = false): Boolean = sp(context).getBoolean(key, def)
    /**
     * A null value removes the key, as SharedPreferences does for a null string.
     */
    fun putString(context: Context, key: String, value: String?) = sp(context).edit().putString(key, value).apply()
    fun getString(context: Context, key: String, def: String? = null): String? = sp(context).getString(key, def)
    fun getStringOrEmpty(context: Context, key: String): String = getString(context, key).orEmpty()
    fun remove(context: Context, key: String) = sp(context).edit().remove(key).apply()
    fun putObject(context: Context, key: String, value: Any) = putString(context, key, Gson().toJson(value))
    /**
     * Answers null when the key is missing or its JSON cannot be parsed into cls.
     */
    fun <T> getObject(context: Context, key: String, cls: Class<T>): T? =
        getString(context, key)?.let { runCatching { Gson().fromJson(it, cls) }.getOrNull() }
}
