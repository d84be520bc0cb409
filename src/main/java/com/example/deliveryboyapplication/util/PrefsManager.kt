/*
 * Holds the access token in private SharedPreferences for the whole process. init must run before
 * accessToken or isLoggedIn is read, or the lateinit prefs throws.
 */
package com.example.deliveryboyapplication.util

import android.content.Context
import android.content.SharedPreferences

/**
 * Keeps the access token in SharedPreferences. Signed in means a token is stored.
 */
object PrefsManager {

    private const val PREFS_NAME = "delivery_boy_prefs"
    private const val KEY_ACCESS_TOKEN = "access_token"

    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    var accessToken: String?
        get() = prefs.getString(KEY_ACCESS_TOKEN, null)
        set(value) = prefs.edit().putString(KEY_ACCESS_TOKEN, value).apply()

    /**
     * An empty stored token counts as signed out.
     */
    val isLoggedIn: Boolean
        get() = !accessToken.isNullOrEmpty()
}
