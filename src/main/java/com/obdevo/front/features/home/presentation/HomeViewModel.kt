/*
 * Loads the home screen's user profile, dashboard summary and payment notifications in parallel
 * and publishes them as one state flow. The view model calls refresh when it is created, and
 * callers can call it again. Each refresh sets the loading flag, waits for all three repository
 * calls and merges their results into the current state in a single update. A newer latest
 * notification after the first load is held as a pending incoming payment until
 * dismissIncomingPaymentAlert clears it.
 */
package com.obdevo.front.features.home.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obdevo.front.core.network.dto.DashboardSummaryDto
import com.obdevo.front.core.network.dto.MeResponse
import com.obdevo.front.core.network.dto.PaymentNotificationDto
import com.obdevo.front.features.home.data.HomeRepository
import com.obdevo.front.features.home.data.HomeResult
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class HomeViewModel(
    private val repository: HomeRepository = HomeRepository()
) : ViewModel() {

    private val _uiState = MutableStateFlow(HomeUiState())
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    init {
        refresh()
    }

    fun refresh() {
        // A refresh that is already running blocks new calls, so a second call returns without
        // starting more fetches.
        if (_uiState.value.isLoading) return
        _uiState.update { it.copy(isLoading = true, errorMessage = null) }

        viewModelScope.launch {
            // The three fetches run concurrently, and coroutineScope resumes only after all of
            // them finish, so a refresh takes about as long as the slowest fetch.
            val (meResult, summaryResult, notifResult) = coroutineScope {
                val me = async { repository.fetchMe() }
                val summary = async { repository.fetchDashboard() }
                val notif = async { repository.fetchNotifications() }
                Triple(me.await(), summary.await(), notif.await())
            }

            val newMe: MeResponse? = (meResult as? HomeResult.Success)?.data
            val newSummary: DashboardSummaryDto? = (summaryResult as? HomeResult.Success)?.data
            val newNotifications: List<PaymentNotificationDto>? =
                (notifResult as? HomeResult.Success)?.data

            // Only one message is shown, taken in the order me, summary, notifications. If summary
            // and notifications both fail, the summary message is shown. A refresh with no errors
            // sets errorMessage back to null.
            val firstError = listOf(meResult, summaryResult, notifResult)
                .filterIsInstance<HomeResult.Error>()
                .firstOrNull()
                ?.message

            _uiState.update { current ->
                val latestIncoming = newNotifications?.firstOrNull()
                val previousLatestId = current.notifications.firstOrNull()?.id
                // Alert only once notifications were loaded before and a new latest one has arrived
                val shouldAlert =
                    current.notificationsPrimed &&
                        latestIncoming != null &&
                        latestIncoming.id != null &&
                        latestIncoming.id != previousLatestId

                // Me, summary and notifications keep their previous values when their fetch
                // fails, so the next success compares against the last list actually loaded.
                // notificationsPrimed is set once a refresh has loaded notifications, so the
                // initial load never raises an alert.
                current.copy(
                    isLoading = false,
                    me = newMe ?: current.me,
                    summary = newSummary ?: current.summary,
                    notifications = newNotifications ?: current.notifications,
                    pendingIncomingPayment = if (shouldAlert) {
                        latestIncoming
                    } else {
                        // A shown alert that has not been dismissed stays in place through later
                        // refreshes that raise no new alert.
                        current.pendingIncomingPayment
                    },
                    notificationsPrimed = current.notificationsPrimed || newNotifications != null,
                    errorMessage = firstError
                )
            }
        }
    }

    fun dismissIncomingPaymentAlert() {
        // The notifications list is unchanged, so the latest id stays as the comparison point and
        // the same payment does not alert again.
        _uiState.update { it.copy(pendingIncomingPayment = null) }
    }
}
