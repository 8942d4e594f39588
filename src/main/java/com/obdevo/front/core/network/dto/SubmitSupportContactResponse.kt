/*
 * Reply to a support submission; message and request_id may each be null.
 */
package com.obdevo.front.core.network.dto

data class SubmitSupportContactResponse(
    val message: String?,
    val request_id: Long?
)
