/*
 * Remembers the auth route across recompositions, starting at LOGIN; the navigation actions
 * overwrite such state.
 */
package com.obdevo.front.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

@Composable
internal fun rememberCurrentRouteState(): MutableState<AuthRoute> {
    return remember { mutableStateOf(AuthRoute.LOGIN) }
}
