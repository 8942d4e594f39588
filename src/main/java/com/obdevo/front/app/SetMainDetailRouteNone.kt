/*
 * Callback that clears the main detail screen by setting its shared route to NONE.
 */
package com.obdevo.front.app

import androidx.compose.runtime.MutableState

private class SetMainDetailRouteNone(
    private val mainDetailRoute: MutableState<MainDetailRoute>,
) : () -> Unit {
    override fun invoke() {
        mainDetailRoute.value = MainDetailRoute.NONE
    }
}
