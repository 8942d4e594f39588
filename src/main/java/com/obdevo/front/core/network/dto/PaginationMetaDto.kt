/*
 * Gives page position, page size and total count for a paged list; any may be null.
 */
package com.obdevo.front.core.network.dto

data class PaginationMetaDto(
    val current_page: Int?,
    val last_page: Int?,
    val per_page: Int?,
    val total: Int?
)
