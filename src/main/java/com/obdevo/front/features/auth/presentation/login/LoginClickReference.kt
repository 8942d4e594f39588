/*
 * Adapts a LoginViewModel into a no-argument function that runs onLoginClick on it each time it is
 * called.
 */
package com.obdevo.front.features.auth.presentation.login

import kotlin.jvm.internal.FunctionReferenceImpl

private class LoginClickReference(receiver: Any?) :
    FunctionReferenceImpl(
        0,
        receiver,
        LoginViewModel::class.java,
        "onLoginClick",
        "onLoginClick()V",
        0,
    ),
    Function0<Any?> {
    /**
     * Casts the receiver on every call; a receiver that is not a LoginViewModel throws.
     */
    override fun invoke() {
        (this.receiver as LoginViewModel).onLoginClick()
    }
}
