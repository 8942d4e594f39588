/*
 * Holds one shared function object whose invoke does nothing, for callback parameters.
 */
package com.obdevo.front.features.home.presentation

internal object HomeScreenLambda1 : (() -> Unit) {
    override fun invoke() {}
}
