/*
 * Holds the home screen's state in one immutable value: the user, the dashboard summary, payment
 * notifications, a pending incoming payment and any error message.
 */
package com.obdevo.front.features.home.presentation

import com.obdevo.front.core.network.dto.DashboardSummaryDto
import com.obdevo.front.core.network.dto.MeResponse
import com.obdevo.front.core.network.dto.PaymentNotificationDto

/**
 * With every default used, the state is a screen that is not loading, has no fetched data or
 * error, and has an empty notification list.
 */
data class HomeUiState(
    val isLoading: Boolean = false,
    val me: MeResponse? = null,
    val summary: DashboardSummaryDto? = null,
    val notifications: List<PaymentNotificationDto> = emptyList(),
    val pendingIncomingPayment: PaymentNotificationDto? = null,
    val notificationsPrimed: Boolean = false,
    val errorMessage: String? = null
)
