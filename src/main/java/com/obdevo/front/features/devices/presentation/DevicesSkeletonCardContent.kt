/*
 * Draws a loading placeholder for a device card from skeleton shapes: a header with a 42dp circle
 * beside two stacked lines, a divider, three body lines, and two tall blocks side by side. Because
 * of its BoxScope receiver, it can only be called inside a Box's content.
 */
package com.obdevo.front.features.devices.presentation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.obdevo.front.core.designsystem.theme.CPTheme

@Composable
internal fun BoxScope.DevicesSkeletonCardContent() {
    // The outer column's 12dp spacing separates the header, divider, body lines and block row from
    // each other.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(
            verticalAlignment = Alignment.Top,
        ) {
            SkeletonCircle(size = 42.dp)
            Spacer(modifier = Modifier.width(12.dp))
            // Weight 1f gives this column the width left after the 42dp circle and the 12dp
            // spacer.
            Column(
                modifier = Modifier.weight(1f),
            ) {
                SkeletonLine(
                    maxWidth = 160.dp,
                    height = 18.dp,
                )
                Spacer(modifier = Modifier.height(8.dp))
                SkeletonLine(
                    maxWidth = 120.dp,
                    height = 14.dp,
                )
            }
        }

        HorizontalDivider(color = CPTheme.colors.border)

        // The body lines have no spacer between them, so they are spaced by the outer column's
        // 12dp.
        repeat(3) {
            SkeletonLine(maxWidth = Dp.Unspecified, height = 12.dp)
        }

        // Both blocks have weight 1f, so they split the width left after the 12dp gap equally.
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            SkeletonLine(
                maxWidth = Dp.Unspecified,
                height = 52.dp,
                modifier = Modifier.weight(1f),
                cornerRadius = 16.dp,
            )
            SkeletonLine(
                maxWidth = Dp.Unspecified,
                height = 52.dp,
                modifier = Modifier.weight(1f),
                cornerRadius = 16.dp,
            )
        }
    }
}
