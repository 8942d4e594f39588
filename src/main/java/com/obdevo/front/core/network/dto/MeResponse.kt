/*
 * Holds the current user, one business and a list of businesses, all nullable.
 */
package com.obdevo.front.core.network.dto

data class MeResponse(
    val user: UserDto?,
    val business: BusinessDto?,
    val businesses: List<BusinessDto>?
)
