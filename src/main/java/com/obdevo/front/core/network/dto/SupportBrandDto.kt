/*
 * Brand details for the support hub; every field may be null.
 */
package com.obdevo.front.core.network.dto

data class SupportBrandDto(
    val app_name: String?,
    val support_hours: String?,
    val response_time: String?
)
