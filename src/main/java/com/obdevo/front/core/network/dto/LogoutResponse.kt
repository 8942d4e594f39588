/*
 * Wraps a reply that carries only an optional message string.
 */
package com.obdevo.front.core.network.dto

data class LogoutResponse(
    val message: String?
)
