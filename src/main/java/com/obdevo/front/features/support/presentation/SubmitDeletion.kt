/*
 * A zero-argument callback that calls submit on the view model each time it runs.
 */
package com.obdevo.front.features.support.presentation

internal class SubmitDeletion(
    private val viewModel: DeleteAccountViewModel
) : Function0<Unit> {
    override fun invoke() {
        viewModel.submit()
    }
}
