/*
 * Holds one nullable message field, the same shape as ApiMessageResponse.
 */
package com.obdevo.front.core.network.dto

data class ChangePasswordResponse(
    val message: String?
)
