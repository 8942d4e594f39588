/*
 * Wraps a single nullable message string from an API response.
 */
package com.obdevo.front.core.network.dto

data class ApiMessageResponse(
    val message: String?
)
