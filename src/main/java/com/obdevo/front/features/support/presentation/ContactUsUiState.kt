/*
 * Immutable snapshot of the contact-us screen: loading and sending flags, the support hub, the
 * form fields, and the error or success feedback.
 */
package com.obdevo.front.features.support.presentation

import com.obdevo.front.core.network.dto.SupportHubResponse

data class ContactUsUiState(
    val isLoading: Boolean = false,
    val isSending: Boolean = false,
    val hub: SupportHubResponse? = null,
    val category: String = "general",
    val subject: String = "",
    val message: String = "",
    val preferredChannel: String = "email",
    val errorMessage: String? = null,
    val successMessage: String? = null,
)
