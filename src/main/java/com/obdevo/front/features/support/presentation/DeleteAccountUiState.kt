/*
 * Holds the immutable snapshot the delete-account screen renders: loading and submitting flags,
 * fetched deletion status, form inputs and feedback messages.
 */
package com.obdevo.front.features.support.presentation

import com.obdevo.front.core.network.dto.AccountDeletionStatusResponse

data class DeleteAccountUiState(
    val isLoading: Boolean = false,
    val isSubmitting: Boolean = false,
    val status: AccountDeletionStatusResponse? = null,
    val currentPassword: String = "",
    val confirmationWord: String = "",
    val reason: String = "",
    val errorMessage: String? = null,
    val successMessage: String? = null
)
