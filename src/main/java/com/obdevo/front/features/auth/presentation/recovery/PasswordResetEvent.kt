/*
 * One-off recovery outcomes: code requested with an optional expiry, code verified, and password
 * reset finished.
 */
package com.obdevo.front.features.auth.presentation.recovery

sealed class PasswordResetEvent {
    data class CodeRequested(val expiresInMinutes: Int?): PasswordResetEvent()
    data class CodeVerified(val infoMessage: String?): PasswordResetEvent()
    data class PasswordResetFinished(val infoMessage: String?): PasswordResetEvent()
}
