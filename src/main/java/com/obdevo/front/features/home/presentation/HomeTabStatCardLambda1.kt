/*
 * Holds a shared function object whose invoke does nothing, for the stat card callback.
 */
package com.obdevo.front.features.home.presentation

internal object HomeTabStatCardLambda1 : (() -> Unit) {
    override fun invoke() {}
}
