/*
 * Keeps the backend token in the private "session" SharedPreferences; every read goes to the
 * preferences, so all Session instances see the same value.
 */
package com.brarebex.losolivoscliente.data

import android.content.Context

/** The backend's session token, kept in SharedPreferences. */
class Session(context: Context) {
    private val prefs = context.getSharedPreferences("session", Context.MODE_PRIVATE)

    var token: String?
        get() = prefs.getString("token", null)
        set(value) = prefs.edit().putString("token", value).apply()

    fun isLoggedIn() = !token.isNullOrBlank()

    fun clear() = prefs.edit().clear().apply()
}
