package com.obdevo.front.features.auth.presentation.recovery

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.hilt.navigation.compose.hiltViewModel

/**
 * Pantalla usada para verificar el código de recuperación enviado.
 */
@Composable
internal fun VerifyCodeScreen(
    onBack: () -> Unit = {},
    onCodeVerified: () -> Unit = {},
    onChangeEmail: () -> Unit = {},
    viewModel: PasswordResetViewModel = hiltViewModel()
) {
    val state by viewModel.uiState.collectAsState()

    // Redirigir al reseteo cuando el código fue verificado
    LaunchedEffect(Unit) {
        // Keyed on Unit, so the collector starts once and survives recompositions. Only
        // CodeVerified triggers navigation here; other events are ignored.
        viewModel.events.collect { event ->
            if (event is PasswordResetEvent.CodeVerified) {
                onCodeVerified()
            }
        }
    }

    // Loading and resending are separate flags, so a resend can run while a submit is not in
    // progress.
    VerifyRecoveryCodeScreen(
        email = state.email,
        infoMessage = state.infoMessage,
        codeDigits = state.codeDigits,
        onCodeDigitChange = viewModel::onCodeDigitChange,
        onSubmit = viewModel::submitCode,
        onResend = viewModel::resendCode,
        onGoBack = onBack,
        onChangeEmail = onChangeEmail,
        isSubmitting = state.isLoading,
        isResending = state.isResending,
        errorMessage = state.errorMessage,
        isCodeComplete = state.isCodeComplete
    )
}
