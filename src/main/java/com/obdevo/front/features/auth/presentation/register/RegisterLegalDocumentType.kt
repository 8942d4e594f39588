package com.obdevo.front.features.auth.presentation.register

/**
 * The legal documents linked from the register form.
 */
enum class RegisterLegalDocumentType {
    TERMS,
    PRIVACY
}
