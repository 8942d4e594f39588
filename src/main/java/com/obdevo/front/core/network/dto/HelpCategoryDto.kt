/*
 * Groups question-and-answer items under a title; both may be null.
 */
package com.obdevo.front.core.network.dto

data class HelpCategoryDto(
    val title: String?,
    val items: List<HelpItemDto>?,
)
