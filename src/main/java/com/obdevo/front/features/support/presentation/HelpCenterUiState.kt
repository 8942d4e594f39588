/*
 * Immutable help screen snapshot: loading flag, search text, loaded hub and error message.
 */
package com.obdevo.front.features.support.presentation

import com.obdevo.front.core.network.dto.SupportHubResponse

data class HelpCenterUiState(
    val isLoading: Boolean = false,
    val query: String = "",
    val hub: SupportHubResponse? = null,
    val errorMessage: String? = null
)
