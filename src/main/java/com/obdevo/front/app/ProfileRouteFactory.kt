/*
 * Remembers the profile route across recompositions, starting at PROFILE; the navigation and Open
 * actions replace it.
 */
package com.obdevo.front.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

@Composable
internal fun rememberProfileRouteState(): MutableState<ProfileRoute> {
    return remember { mutableStateOf(ProfileRoute.PROFILE) }
}
