/*
 * Renders the first step of a password-recovery flow, where the user enters an email and asks for
 * a reset code. The screen reads its state from PasswordResetViewModel and sends edits and the
 * submit tap back to it, so the view model owns the email text, the loading flag and the error
 * message. A one-time event from the view model, not a state field, signals that the code was
 * requested, and the screen then hands navigation to its caller through onCodeRequested. While a
 * request is pending, input and the button are disabled and a spinner is shown.
 */
package com.obdevo.front.features.auth.presentation.recovery

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.obdevo.front.core.designsystem.components.BrandHeader
import com.obdevo.front.core.designsystem.components.CPGlassCard
import com.obdevo.front.core.designsystem.components.CPPrimaryButton
import com.obdevo.front.core.designsystem.components.CPTextField
import com.obdevo.front.core.designsystem.components.ObdeVoBackdrop
import com.obdevo.front.core.designsystem.theme.CPTheme
import kotlinx.coroutines.flow.collectLatest

/**
 * Both callbacks default to no-ops, so a caller that passes neither gets a screen that never
 * navigates; viewModel() resolves the instance from the nearest ViewModelStoreOwner, and a caller
 * can pass its own instance instead.
 */
@Composable
fun ForgotPasswordScreen(
    onBack: () -> Unit = {},
    onCodeRequested: () -> Unit = {},
    viewModel: PasswordResetViewModel = viewModel()
) {
    // With the default settings, collection pauses when the lifecycle drops below STARTED, so
    // state is only read while the screen is at least started.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    // The constant Unit key starts this collector once when the screen enters composition and
    // keeps it running across recompositions; a changing key would restart it.
    LaunchedEffect(Unit) {
        // collectLatest cancels the handling of an earlier event when a newer one arrives, and
        // every event other than CodeRequested is ignored here.
        viewModel.events.collectLatest { event ->
            if (event is PasswordResetEvent.CodeRequested) {
                onCodeRequested()
            }
        }
    }

    ObdeVoBackdrop {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = CPTheme.spacing.screenHorizontal)
                .padding(top = 48.dp, bottom = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            BrandHeader(
                title = "Recuperar contrasena",
                subtitle = "Te enviaremos un codigo de 6 digitos a tu correo.",
                showBackButton = true,
                onBackClick = onBack
            )
            Spacer(Modifier.height(24.dp))
            CPGlassCard {
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Text("Paso 1 de 3", color = CPTheme.colors.primary, style = MaterialTheme.typography.labelMedium)
                    Text("Ingresa el correo electronico asociado a tu cuenta.", color = CPTheme.colors.textSecondary, style = MaterialTheme.typography.bodyMedium)
                    // The field shows only uiState.email, so each keystroke goes through
                    // onEmailChange and appears once the view model emits the updated state.
                    CPTextField(
                        label = "Correo electronico",
                        value = uiState.email,
                        onValueChange = viewModel::onEmailChange,
                        leadingIcon = Icons.Outlined.Email,
                        placeholder = "ana@example.com",
                        enabled = !uiState.isLoading
                    )
                    // Nothing is laid out while errorMessage is null, so space for the message
                    // appears only when there is one.
                    uiState.errorMessage?.let { message ->
                        Text(message, color = CPTheme.colors.danger, style = MaterialTheme.typography.bodySmall)
                    }
                    // Disabling the button while loading keeps a second tap from calling
                    // submitEmail during a pending request; the label switches to the sending text
                    // at the same time.
                    CPPrimaryButton(
                        text = if (uiState.isLoading) "Enviando..." else "Enviar codigo",
                        onClick = viewModel::submitEmail,
                        enabled = !uiState.isLoading
                    )
                    if (uiState.isLoading) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.Top
                        ) {
                            // The 28 dp box around the 22 dp indicator gives the spinner a fixed
                            // footprint, centred in the row.
                            Box(modifier = Modifier.size(28.dp), contentAlignment = Alignment.Center) {
                                CircularProgressIndicator(
                                    modifier = Modifier.size(22.dp),
                                    strokeWidth = 2.dp,
                                    color = CPTheme.colors.primary
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
