/*
 * Lists the main detail routes: NONE for no detail, or STATISTICS.
 */
package com.obdevo.front.app

internal enum class MainDetailRoute {
    NONE,
    STATISTICS,
}
