/*
 * Remembers the selected home tab across recompositions, starting at HomeTab.Inicio; the value
 * resets if this call leaves composition.
 */
package com.obdevo.front.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.obdevo.front.core.designsystem.components.HomeTab

@Composable
internal fun rememberSelectedTabState(): MutableState<HomeTab> {
    return remember { mutableStateOf(HomeTab.Inicio) }
}
