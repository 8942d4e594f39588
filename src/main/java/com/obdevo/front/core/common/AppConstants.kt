/*
 * Holds the app name as a compile-time constant, inlined at each use.
 */
package com.obdevo.front.core.common

object AppConstants {
    const val AppName = "ObdeVo"
}
