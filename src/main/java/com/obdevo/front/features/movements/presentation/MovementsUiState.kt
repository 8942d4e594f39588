/*
 * Screen state for the movements list: separate flags for first load, refresh and load-more, the
 * loaded items, search and bank filter, pagination progress and an optional error.
 */
package com.obdevo.front.features.movements.presentation

import com.obdevo.front.core.network.dto.PaymentNotificationDto

data class MovementsUiState(
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val isLoadingMore: Boolean = false,
    val movements: List<PaymentNotificationDto> = emptyList(),
    val searchQuery: String = "",
    val selectedBank: MovementBankFilter = MovementBankFilter.ALL,
    val currentPage: Int = 0,
    val hasMore: Boolean = true,
    val totalCount: Int = 0,
    val errorMessage: String? = null
)
