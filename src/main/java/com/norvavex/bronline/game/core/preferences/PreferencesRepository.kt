/*
 * Reads and writes the app's settings in its SharedPreferences. A key that was never written reads
 * as an empty string or 0.
 */
package com.norvavex.bronline.game.core.preferences

import android.content.Context
import com.norvavex.bronline.game.core.extension.empty

class PreferencesRepository(context: Context) {

    private val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    fun putString(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }

    fun getString(key: String): String = preferences.getString(key, null) ?: String.empty()

    fun getInteger(key: String): Int = preferences.getInt(key, 0)

    private companion object {
        const val PREFERENCES_NAME = "bronline_preferences"
    }
}
