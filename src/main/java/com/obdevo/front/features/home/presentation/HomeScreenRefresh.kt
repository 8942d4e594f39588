/*
 * Adapts HomeViewModel.refresh into a plain () -> Unit callback value.
 */
package com.obdevo.front.features.home.presentation

internal class HomeScreenRefresh(private val receiver: HomeViewModel): (() -> Unit) {
    override fun invoke() {
        receiver.refresh()
    }
}
