/*
 * Tops the help content tree: a headline over nullable categories of items.
 */
package com.obdevo.front.core.network.dto

data class HelpCenterDto(
    val headline: String?,
    val categories: List<HelpCategoryDto>?,
)
