/*
 * Adapts a String callback so each typed confirmation word reaches the view model.
 */
package com.obdevo.front.features.support.presentation

internal class ConfirmationWordChange(
    private val viewModel: DeleteAccountViewModel
) : Function1<String, Unit> {
    override fun invoke(word: String) {
        viewModel.onConfirmationWordChange(word)
    }
}
