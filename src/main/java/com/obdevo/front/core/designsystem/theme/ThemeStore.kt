/*
 * Holds the chosen theme mode as a StateFlow that starts at SYSTEM. It keeps that value until init
 * has read the stored name, and falls back to SYSTEM when the stored name is missing or unknown.
 */
package com.obdevo.front.core.designsystem.theme

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

enum class ThemeMode { SYSTEM, LIGHT, DARK }

/**
 * Process-wide holder of the chosen theme mode, read from SharedPreferences by init().
 */
object ThemeStore {
    private const val PREFS = "obdevo_theme"
    private const val KEY_MODE = "theme_mode"

    private val _themeMode = MutableStateFlow(ThemeMode.SYSTEM)
    val themeMode: StateFlow<ThemeMode> = _themeMode.asStateFlow()

    fun init(context: Context) {
        val stored = context.applicationContext
            .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(KEY_MODE, null)
        // Values are matched by enum name, so renaming a ThemeMode constant sends its saved choice
        // back to SYSTEM.
        _themeMode.value = ThemeMode.entries.firstOrNull { it.name == stored } ?: ThemeMode.SYSTEM
    }
}
