/*
 * Callback that opens the statistics detail by setting the shared main detail route.
 */
package com.obdevo.front.app

import androidx.compose.runtime.MutableState

private class SetMainDetailRouteStatistics(
    private val mainDetailRoute: MutableState<MainDetailRoute>,
) : () -> Unit {
    override fun invoke() {
        mainDetailRoute.value = MainDetailRoute.STATISTICS
    }
}
