/*
 * Describes one list row: an icon and a title, an optional subtitle and tint, and a click action
 * that does nothing by default.
 */
package com.obdevo.front.core.designsystem.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class CPListItem(
    val icon: ImageVector,
    val title: String,
    val subtitle: String? = null,
    val tint: Color? = null,
    val onClick: () -> Unit = {}
)
