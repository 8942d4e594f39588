/*
 * Draws the outlined back-arrow icon, tinted with the theme's text color, with the Spanish content
 * description "Volver" for screen readers.
 */
package com.obdevo.front.features.support.presentation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.obdevo.front.core.designsystem.theme.CPTheme

@Composable
internal fun ArrowBackIcon() {
    Icon(
        imageVector = Icons.Outlined.ArrowBack,
        contentDescription = "Volver",
        tint = CPTheme.colors.text,
    )
}
