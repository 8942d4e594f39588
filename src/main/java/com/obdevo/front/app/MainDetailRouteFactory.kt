/*
 * Remembers the main detail route across recompositions; it starts at NONE on first composition.
 */
package com.obdevo.front.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

@Composable
internal fun rememberMainDetailRouteState(): MutableState<MainDetailRoute> {
    return remember { mutableStateOf(MainDetailRoute.NONE) }
}
