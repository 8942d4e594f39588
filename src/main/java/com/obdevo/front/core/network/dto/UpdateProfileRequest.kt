/*
 * Carries the non-null name and email for a profile update.
 */
package com.obdevo.front.core.network.dto

data class UpdateProfileRequest(
    val name: String,
    val email: String
)
