/*
 * Defines the app's design tokens: two colour palettes, corner radii and spacing. It also defines
 * ObdeVoTheme, which picks a palette from a ThemeMode and publishes it in two ways. The palette
 * goes through a composition local that CPTheme.colors reads. The same palette is also copied into
 * a Material colour scheme, so stock Material components match the custom ones. CPTheme only reads
 * composition locals, so outside ObdeVoTheme it returns the defaults given to
 * staticCompositionLocalOf.
 */
package com.obdevo.front.core.designsystem.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Immutable
data class CPColors(
    val primary: Color,
    val primaryHover: Color,
    val secondary: Color,
    val secondaryDark: Color,
    val background: Color,
    val backgroundCard: Color,
    val backgroundModal: Color,
    val surface: Color,
    val text: Color,
    val textSecondary: Color,
    val textMuted: Color,
    val border: Color,
    val borderLight: Color,
    val borderFocus: Color,
    val glassBorder: Color,
    val inputBackground: Color,
    val inputBorder: Color,
    val inputPlaceholder: Color,
    val danger: Color,
)

/**
 * pill is given as 50 percent rather than in dp, so its ends stay fully round at any height. The
 * other three radii are fixed sizes.
 */
@Immutable
data class CPRadii(
    val sm: Shape = RoundedCornerShape(10.dp),
    val md: Shape = RoundedCornerShape(14.dp),
    val lg: Shape = RoundedCornerShape(22.dp),
    val pill: Shape = RoundedCornerShape(50),
)

@Immutable
data class CPSpacing(
    val screenHorizontal: Dp = 20.dp,
)

// Primary green carries secondaryDark text; text colours stay readable on the backdrop gradient.
private val DarkColors = CPColors(
    primary = Color(0xFF2BD47D),
    primaryHover = Color(0xFF1FB569),
    secondary = Color(0xFF123047),
    secondaryDark = Color(0xFF0A1A27),
    background = Color(0xFF0B1622),
    backgroundCard = Color(0xE6152433),
    backgroundModal = Color(0xFF172838),
    surface = Color(0xFF1C2E40),
    text = Color(0xFFF3F6F9),
    textSecondary = Color(0xFFC9D3DD),
    textMuted = Color(0xFF8FA1B3),
    border = Color(0xFF2B3F53),
    borderLight = Color(0xFF3A5068),
    borderFocus = Color(0xFF2BD47D),
    glassBorder = Color(0x33FFFFFF),
    inputBackground = Color(0xFF12212F),
    inputBorder = Color(0xFF2F455B),
    inputPlaceholder = Color(0xFF6C8094),
    danger = Color(0xFFFF6B6B),
)

/**
 * Has the same token set as DarkColors. The top byte of each ARGB value is its alpha, which makes
 * backgroundCard and glassBorder the translucent tokens.
 */
private val LightColors = CPColors(
    primary = Color(0xFF12A45C),
    primaryHover = Color(0xFF0E8A4D),
    secondary = Color(0xFFDDEFE6),
    secondaryDark = Color(0xFF06281A),
    background = Color(0xFFF5F8FA),
    backgroundCard = Color(0xF2FFFFFF),
    backgroundModal = Color(0xFFFFFFFF),
    surface = Color(0xFFFFFFFF),
    text = Color(0xFF0F1B26),
    textSecondary = Color(0xFF33475A),
    textMuted = Color(0xFF5F7386),
    border = Color(0xFFD5DEE6),
    borderLight = Color(0xFFC3CFDA),
    borderFocus = Color(0xFF12A45C),
    glassBorder = Color(0x1F0F1B26),
    inputBackground = Color(0xFFF9FBFC),
    inputBorder = Color(0xFFC3CFDA),
    inputPlaceholder = Color(0xFF8596A6),
    danger = Color(0xFFC62828),
)

/**
 * With a static local, a new palette recomposes everything under the provider rather than only its
 * readers. That happens only when the theme changes. Outside any provider, the dark palette is
 * returned.
 */
private val LocalCPColors = staticCompositionLocalOf { DarkColors }
/**
 * This local and the spacing one are private and never provided in this file, so CPTheme.radii and
 * CPTheme.spacing always return these default instances.
 */
private val LocalCPRadii = staticCompositionLocalOf { CPRadii() }
private val LocalCPSpacing = staticCompositionLocalOf { CPSpacing() }

/**
 * The design tokens of the current [ObdeVoTheme].
 */
object CPTheme {
    val colors: CPColors
        @Composable @ReadOnlyComposable get() = LocalCPColors.current
    val radii: CPRadii
        @Composable @ReadOnlyComposable get() = LocalCPRadii.current
    val spacing: CPSpacing
        @Composable @ReadOnlyComposable get() = LocalCPSpacing.current
}

@Composable
fun ObdeVoTheme(
    themeMode: ThemeMode,
    content: @Composable () -> Unit,
) {
    // SYSTEM follows isSystemInDarkTheme, which reads the current configuration. A change to the
    // device's night mode therefore recomposes the theme.
    val dark = when (themeMode) {
        ThemeMode.SYSTEM -> isSystemInDarkTheme()
        ThemeMode.LIGHT -> false
        ThemeMode.DARK -> true
    }
    val colors = if (dark) DarkColors else LightColors
    // copy keeps Material's default light or dark scheme and overrides only the listed roles; any
    // role not named here keeps Material's default. onPrimary uses secondaryDark, so text on
    // primary green matches the custom components.
    val scheme = (if (dark) darkColorScheme() else lightColorScheme()).copy(
        primary = colors.primary,
        onPrimary = colors.secondaryDark,
        background = colors.background,
        onBackground = colors.text,
        surface = colors.surface,
        onSurface = colors.text,
        error = colors.danger,
    )
    // The provider wraps MaterialTheme, so content can read both CPTheme.colors and
    // MaterialTheme.colorScheme.
    CompositionLocalProvider(LocalCPColors provides colors) {
        MaterialTheme(colorScheme = scheme, content = content)
    }
}
