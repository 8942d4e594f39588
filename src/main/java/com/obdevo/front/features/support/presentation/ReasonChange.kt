/*
 * Forwards each reason text edit to the view model as a String callback.
 */
package com.obdevo.front.features.support.presentation

internal class ReasonChange(
    private val viewModel: DeleteAccountViewModel
) : Function1<String, Unit> {
    override fun invoke(reason: String) {
        viewModel.onReasonChange(reason)
    }
}
