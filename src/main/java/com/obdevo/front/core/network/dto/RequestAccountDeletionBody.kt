/*
 * Carries an account deletion request: current password, confirmation word and a reason that may
 * be null.
 */
package com.obdevo.front.core.network.dto

data class RequestAccountDeletionBody(
    val current_password: String,
    val confirmation_word: String,
    val reason: String?
)
