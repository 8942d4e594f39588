/*
 * Holds a second shared function object whose invoke does nothing, for callback parameters.
 */
package com.obdevo.front.features.home.presentation

internal object HomeTabContentLambda2 : (() -> Unit) {
    override fun invoke() {}
}
