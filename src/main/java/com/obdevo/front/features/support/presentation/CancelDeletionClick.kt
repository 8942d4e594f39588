package com.obdevo.front.features.support.presentation

/**
 * No-argument callback that cancels the pending deletion through the view model.
 */
internal class CancelDeletionClick(
    private val viewModel: DeleteAccountViewModel
) : Function0<Unit> {
    override fun invoke() {
        viewModel.cancel()
    }
}
