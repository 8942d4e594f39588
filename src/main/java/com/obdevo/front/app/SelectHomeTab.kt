/*
 * Callback that stores whichever tab it receives in the shared selected-tab state, without
 * checking it.
 */
package com.obdevo.front.app

import androidx.compose.runtime.MutableState

import com.obdevo.front.core.designsystem.components.HomeTab

private class SelectHomeTab(
    private val selectedTab: MutableState<HomeTab>,
) : (HomeTab) -> Unit {
    override fun invoke(tab: HomeTab) {
        selectedTab.value = tab
    }
}
