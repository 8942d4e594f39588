package com.obdevo.front.core.network

import android.content.Context
import android.content.SharedPreferences

/**
 * Process-wide holder of the bearer token. A token saved with remember = true is also written to
 * SharedPreferences, so it is read back by init() after a restart; any other token lives in
 * memory only.
 */
object TokenStore {
    private const val PREFS = "obdevo_auth"
    private const val KEY_TOKEN = "token"

    private var appContext: Context? = null
    private var prefs: SharedPreferences? = null

    @Volatile
    var token: String? = null
        private set

    // Loads the stored token once per application instance, so an activity recreated in the same
    // process keeps an in-memory token.
    fun init(context: Context) {
        val app = context.applicationContext
        if (app === appContext) return
        appContext = app
        prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        token = prefs?.getString(KEY_TOKEN, null)
    }

    fun save(token: String, remember: Boolean) {
        this.token = token
        prefs?.edit()?.apply {
            if (remember) putString(KEY_TOKEN, token) else remove(KEY_TOKEN)
        }?.apply()
    }

    fun clear() {
        token = null
        prefs?.edit()?.remove(KEY_TOKEN)?.apply()
    }
}
