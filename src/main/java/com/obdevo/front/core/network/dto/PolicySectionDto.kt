/*
 * Holds one policy section, whose title and body may each be null.
 */
package com.obdevo.front.core.network.dto

data class PolicySectionDto(
    val title: String?,
    val body: String?
)
