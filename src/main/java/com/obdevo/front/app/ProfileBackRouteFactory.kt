/*
 * Remembers the profile back route across recompositions; it starts at PROFILE until an Open
 * action sets HELP_CENTER.
 */
package com.obdevo.front.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

@Composable
internal fun rememberProfileBackRouteState(): MutableState<ProfileRoute> {
    return remember { mutableStateOf(ProfileRoute.PROFILE) }
}
