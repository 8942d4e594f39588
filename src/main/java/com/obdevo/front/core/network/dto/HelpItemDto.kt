/*
 * Holds a single help question with its answer; either may be null.
 */
package com.obdevo.front.core.network.dto

data class HelpItemDto(
    val question: String?,
    val answer: String?,
)
