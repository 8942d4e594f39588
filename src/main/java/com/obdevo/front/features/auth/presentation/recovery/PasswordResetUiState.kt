/*
 * Holds the password-recovery form, keeping the code as one string per input box, and derives
 * whether the code and the new password are ready to submit.
 */
package com.obdevo.front.features.auth.presentation.recovery

data class PasswordResetUiState(
    val email: String = "",
    val codeDigits: List<String> = List(CODE_LENGTH) { "" },
    val newPassword: String = "",
    val newPasswordConfirmation: String = "",
    val isLoading: Boolean = false,
    val isResending: Boolean = false,
    val errorMessage: String? = null,
    val infoMessage: String? = null,
    val expiresInMinutes: Int? = null,
    val codeVerified: Boolean = false
) {
    // True only with exactly CODE_LENGTH entries, none blank; six entries with one "" gives false.
    val isCodeComplete: Boolean
        get() = codeDigits.all { it.isNotBlank() } && codeDigits.size == CODE_LENGTH

    // Needs at least eight characters plus an exact match, so a matching "abcdefg" still fails.
    val isResetFormValid: Boolean
        get() = newPassword.length >= MIN_PASSWORD_LENGTH && newPassword == newPasswordConfirmation

    companion object {
        const val CODE_LENGTH = 6
        const val MIN_PASSWORD_LENGTH = 8
    }
}
