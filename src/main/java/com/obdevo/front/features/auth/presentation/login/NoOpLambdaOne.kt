/*
 * Provides one shared no-argument function whose call does nothing and returns Unit.
 */
package com.obdevo.front.features.auth.presentation.login

import kotlin.jvm.internal.Lambda

private object NoOpLambdaOne : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {}
}
