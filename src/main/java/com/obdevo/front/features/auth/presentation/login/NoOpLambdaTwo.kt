/*
 * Holds a single no-argument function instance that ignores every call and returns Unit.
 */
package com.obdevo.front.features.auth.presentation.login

import kotlin.jvm.internal.Lambda

private object NoOpLambdaTwo : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {}
}
