/*
 * Draws a fixed loading skeleton: a padded full-width column of four stacked SkeletonBlock calls,
 * a themed divider, then a row of two more blocks, with 12 dp gaps throughout.
 */
package com.obdevo.front.features.movements.presentation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.obdevo.front.core.designsystem.theme.CPTheme

// Loading placeholder shown inside the glass card while movements are fetched.
@Composable
private fun BoxScope.MovementsGlassCardContent() {
    // The 16 dp padding on every side keeps the blocks off the card's edges.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Every block gets hard-coded Dp pairs, so the skeleton looks the same on each render and
        // needs no data.
        SkeletonBlock(140.dp, 26.dp)
        SkeletonBlock(90.dp, 16.dp)
        SkeletonBlock(220.dp, 18.dp)
        SkeletonBlock(180.dp, 16.dp)
        // The divider takes its color from CPTheme's glassBorder rather than a hard-coded value.
        HorizontalDivider(
            color = CPTheme.colors.glassBorder
        )
        // Places the last two blocks side by side, top-aligned and 12 dp apart, matching the
        // column's vertical gap.
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            SkeletonBlock(120.dp, 14.dp)
            SkeletonBlock(90.dp, 14.dp)
        }
    }
}
