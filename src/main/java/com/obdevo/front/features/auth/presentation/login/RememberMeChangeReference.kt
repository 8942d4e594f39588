package com.obdevo.front.features.auth.presentation.login

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Descriptor "(Z)V" means a primitive boolean parameter and must stay in step with
 * Function1<Boolean, Any?>.
 */
private class RememberMeChangeReference(receiver: Any?) :
    FunctionReferenceImpl(
        1,
        receiver,
        LoginViewModel::class.java,
        "onRememberMeChange",
        "onRememberMeChange(Z)V",
        0,
    ),
    Function1<Boolean, Any?> {
    override fun invoke(p1: Boolean) {
        (this.receiver as LoginViewModel).onRememberMeChange(p1)
    }
}
