/*
 * Draws the home screen's bottom navigation bar as a stateless control. The caller owns the
 * current tab: a tap only reports the tab through onTabSelected, and the highlight moves once the
 * caller passes that tab back as selectedTab. Colours come from the CPTheme palette, and each
 * tab's icon comes from the private icon() mapping.
 */
package com.obdevo.front.core.designsystem.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Devices
import androidx.compose.material.icons.rounded.Home
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.SwapHoriz
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import com.obdevo.front.core.designsystem.theme.CPTheme

/**
 * One item per HomeTab entry, in declaration order; the selected tab is marked.
 */
@Composable
fun BottomNavBar(
    selectedTab: HomeTab,
    onTabSelected: (HomeTab) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The palette is whichever one ObdeVoTheme provides, so the bar switches between its light and
    // dark colours with the theme.
    val colors = CPTheme.colors

    NavigationBar(
        modifier = modifier,
        containerColor = colors.backgroundModal,
        contentColor = colors.text,
    ) {
        HomeTab.entries.forEach { tab ->
            NavigationBarItem(
                selected = tab == selectedTab,
                onClick = { onTabSelected(tab) },
                icon = { Icon(imageVector = tab.icon(), contentDescription = null) },
                label = { Text(text = tab.title) },
                colors = NavigationBarItemDefaults.colors(
                    selectedIconColor = colors.secondaryDark,
                    selectedTextColor = colors.primary,
                    indicatorColor = colors.primary,
                    unselectedIconColor = colors.textMuted,
                    unselectedTextColor = colors.textMuted,
                ),
            )
        }
    }
}

/**
 * The when has no else branch, so adding a HomeTab entry will not compile until it is given an
 * icon here.
 */
private fun HomeTab.icon(): ImageVector = when (this) {
    HomeTab.Inicio -> Icons.Rounded.Home
    HomeTab.Movimientos -> Icons.Rounded.SwapHoriz
    HomeTab.Dispositivos -> Icons.Rounded.Devices
    HomeTab.Cuenta -> Icons.Rounded.Person
}
