/*
 * Wraps the view model as a String callback, forwarding each current password edit unchanged.
 */
package com.obdevo.front.features.support.presentation

internal class CurrentPasswordChange(
    private val viewModel: DeleteAccountViewModel
) : Function1<String, Unit> {
    override fun invoke(password: String) {
        viewModel.onCurrentPasswordChange(password)
    }
}
