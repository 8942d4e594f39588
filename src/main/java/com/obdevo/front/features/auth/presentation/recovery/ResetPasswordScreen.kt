/*
 * Draws the last step of password recovery from the view model's UI state and sends field edits
 * and the submit click back to it. Data moves one way: the view model exposes uiState, the screen
 * collects it, and the fields, error text, button and spinner all read from that one snapshot.
 * Completion does not come through that state. It arrives on a separate events flow, and the
 * screen turns it into the onResetFinished navigation callback.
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
import androidx.compose.material.icons.outlined.Lock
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
import com.obdevo.front.core.designsystem.components.CPPasswordField
import com.obdevo.front.core.designsystem.components.CPPrimaryButton
import com.obdevo.front.core.designsystem.components.ObdeVoBackdrop
import com.obdevo.front.core.designsystem.theme.CPTheme

import kotlinx.coroutines.flow.collectLatest

@Composable
fun ResetPasswordScreen(
    onBack: () -> Unit = {},
    onResetFinished: () -> Unit = {},
    viewModel: PasswordResetViewModel = viewModel(),
) {
    // Collection follows the lifecycle, so updates pause while the screen is in the background and
    // resume afterward. Each new state recomposes the whole tree below.
    val state by viewModel.uiState.collectAsStateWithLifecycle()

    // Keying on Unit starts this collector once, when the screen enters composition, and cancels
    // it when the screen leaves. Events emitted while the screen is not composed are not handled
    // here. Event types other than PasswordResetFinished are ignored.
    LaunchedEffect(Unit) {
        viewModel.events.collectLatest { event ->
            if (event is PasswordResetEvent.PasswordResetFinished) onResetFinished()
        }
    }

    ObdeVoBackdrop {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = CPTheme.spacing.screenHorizontal)
                .padding(top = 48.dp, bottom = 20.dp),
        ) {
            // The back arrow is always shown and simply calls onBack. Nothing in the view model is
            // reset on the way out.
            BrandHeader(
                title = "Nueva contrasena",
                subtitle = "Define una nueva contrasena para tu cuenta.",
                showBackButton = true,
                onBackClick = onBack,
            )
            Spacer(modifier = Modifier.height(24.dp))
            CPGlassCard {
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                ) {
                    Text("Paso 3 de 3", color = CPTheme.colors.primary, style = MaterialTheme.typography.labelMedium)
                    Text("Tu contrasena debe tener al menos 8 caracteres.", color = CPTheme.colors.textSecondary, style = MaterialTheme.typography.bodyMedium)
                    // Both fields are disabled while isLoading is true, so the values cannot
                    // change while a submit is in flight.
                    CPPasswordField(
                        value = state.newPassword,
                        onValueChange = viewModel::onNewPasswordChange,
                        label = "Nueva contrasena",
                        leadingIcon = Icons.Outlined.Lock,
                        enabled = !state.isLoading,
                    )
                    CPPasswordField(
                        value = state.newPasswordConfirmation,
                        onValueChange = viewModel::onNewPasswordConfirmationChange,
                        label = "Confirmar contrasena",
                        leadingIcon = Icons.Outlined.Lock,
                        enabled = !state.isLoading,
                    )
                    // The error line is composed only when errorMessage is non-null, so a clean
                    // form takes no space for it.
                    state.errorMessage?.let {
                        Text(it, color = CPTheme.colors.danger, style = MaterialTheme.typography.bodySmall)
                    }
                    // Submit needs both !isLoading and isResetFormValid. After one tap starts
                    // loading, the button disables itself, which blocks a second submit from this
                    // button. Its label also switches to the saving text to show progress.
                    CPPrimaryButton(
                        text = if (state.isLoading) "Guardando..." else "Restablecer contrasena",
                        onClick = viewModel::submitReset,
                        enabled = !state.isLoading && state.isResetFormValid,
                    )
                    // The spinner appears only during loading. The 22dp indicator sits centered in
                    // a fixed 28dp box, and the row centers that box across the card width.
                    if (state.isLoading) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.Center,
                        ) {
                            Box(
                                modifier = Modifier.size(28.dp),
                                contentAlignment = Alignment.Center,
                            ) {
                                CircularProgressIndicator(
                                    modifier = Modifier.size(22.dp),
                                    strokeWidth = 2.dp,
                                    color = CPTheme.colors.primary,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
