/*
 * Renders the second step of a password reset inside a card, reading all displayed values from a
 * PasswordResetUiState held in a Compose State and sending user actions to PasswordResetViewModel.
 * Every read of state.value happens during composition, so a new state value recomposes this
 * content. Digit edits, verification and resend are passed to view model methods by reference,
 * while changing the email goes to the onChangeEmail callback supplied by the caller. The class
 * implements a composable function type that takes a BoxScope, so an instance can be passed
 * wherever a card expects its content lambda.
 */
package com.obdevo.front.features.auth.presentation.recovery

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.obdevo.front.core.designsystem.components.CPLinkText
import com.obdevo.front.core.designsystem.components.CPPrimaryButton
import com.obdevo.front.core.designsystem.theme.CPTheme

// Glass card body of the verification step: OTP input, verify button, spinner and resend / change-email links.
internal class VerifyCodeScreenCardContent(
    private val viewModel: PasswordResetViewModel,
    private val state: State<PasswordResetUiState>,
    private val onChangeEmail: () -> Unit,
) : @Composable (BoxScope) -> Unit {
    @Composable
    override fun invoke(
        cardScope: BoxScope,
    ) {
        // Children are separated by a fixed 14 dp gap, so the optional message lines and the
        // spinner add spacing only while they are shown.
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Text(
                text = "Paso 2 de 3",
                color = CPTheme.colors.primary,
                style = MaterialTheme.typography.labelMedium,
            )
            // A null expiresInMinutes falls back to 10, so null shows "10 minutos" and a value of
            // 5 shows "5 minutos".
            Text(
                text =
                    "Ingresa los 6 digitos que recibiste por correo. El codigo expira " +
                        "en ${state.value.expiresInMinutes ?: 10} minutos.",
                color = CPTheme.colors.textSecondary,
                style = MaterialTheme.typography.bodyMedium,
            )
            // Input is disabled while loading so the digits cannot change while a submitted code
            // is being verified, and each change is reported to onCodeDigitChange, which owns the
            // digit list.
            OtpCodeInput(
                digits = state.value.codeDigits,
                enabled = !state.value.isLoading,
                onDigitChange = viewModel::onCodeDigitChange,
            )
            // Error and info messages are separate nullable fields, so both lines can appear at
            // once, with the error above the info.
            state.value.errorMessage?.let { message ->
                Text(
                    text = message,
                    modifier = Modifier.fillMaxWidth(),
                    color = CPTheme.colors.danger,
                    style = MaterialTheme.typography.bodySmall,
                    textAlign = TextAlign.Center,
                )
            }
            state.value.infoMessage?.let { message ->
                Text(
                    text = message,
                    modifier = Modifier.fillMaxWidth(),
                    color = CPTheme.colors.primary,
                    style = MaterialTheme.typography.bodySmall,
                    textAlign = TextAlign.Center,
                )
            }
            // Disabled while a verification is in flight or until all digits are entered, so
            // submitCode is not triggered twice or with a partial code.
            CPPrimaryButton(
                text = if (state.value.isLoading) "Verificando..." else "Verificar codigo",
                onClick = viewModel::submitCode,
                enabled = !state.value.isLoading && state.value.isCodeComplete,
            )
            // The spinner depends on the same isLoading flag that disables the input and the
            // verify button, so all three change together.
            if (state.value.isLoading) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                ) {
                    // The 28 dp box reserves a fixed square and centers the 22 dp indicator inside
                    // it.
                    Box(
                        modifier = Modifier.size(28.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(22.dp),
                            color = CPTheme.colors.primary,
                            strokeWidth = 2.dp,
                        )
                    }
                }
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Only the label reacts to isResending; this call passes no enabled flag.
                CPLinkText(
                    text = if (state.value.isResending) "Reenviando..." else "Reenviar codigo",
                    onClick = viewModel::resendCode,
                )
                // Changing the email is handled by the caller's callback rather than by the view
                // model, so the host screen decides what happens next.
                CPLinkText(
                    text = "Cambiar correo",
                    onClick = onChangeEmail,
                )
            }
        }
    }
}
