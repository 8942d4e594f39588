/*
 * Adapts a LoginViewModel into a one-argument function that passes each string it receives to
 * onPasswordChange.
 */
package com.obdevo.front.features.auth.presentation.login

import kotlin.jvm.internal.FunctionReferenceImpl

private class PasswordChangeReference(receiver: Any?) :
    FunctionReferenceImpl(
        1,
        receiver,
        LoginViewModel::class.java,
        "onPasswordChange",
        "onPasswordChange(Ljava/lang/String;)V",
        0,
    ),
    Function1<String, Any?> {
    /**
     * The receiver is cast on every call, so anything other than a LoginViewModel throws here.
     */
    override fun invoke(p1: String) {
        (this.receiver as LoginViewModel).onPasswordChange(p1)
    }
}
