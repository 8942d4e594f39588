/*
 * Shows a form for editing the signed-in user's name and email. It reads its state from
 * EditProfileViewModel and the current user from SessionStore. Whenever the session user changes,
 * the view model is seeded through startWith. Typed text goes back through onNameChange and
 * onEmailChange, and the button calls save. While isSaving is true, both fields and the button are
 * disabled and a small spinner shows. A non-null error or success message appears under the
 * fields, and a success message also starts a timed effect that clears the messages and then calls
 * onSaved.
 */
package com.obdevo.front.features.profile.presentation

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
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.obdevo.front.core.designsystem.components.CPGlassCard
import com.obdevo.front.core.designsystem.components.CPPrimaryButton
import com.obdevo.front.core.designsystem.components.CPTextField
import com.obdevo.front.core.designsystem.components.ObdeVoBackdrop
import com.obdevo.front.core.designsystem.theme.CPTheme
import com.obdevo.front.core.session.SessionStore
import kotlinx.coroutines.delay

/**
 * Both callbacks default to no-ops. viewModel() returns the instance scoped to the nearest
 * ViewModelStoreOwner, so the same view model can outlive this composable.
 */
@Composable
fun EditProfileScreen(
    onBack: () -> Unit = {},
    onSaved: () -> Unit = {},
    viewModel: EditProfileViewModel = viewModel()
) {
    // This view-model state is collected only while the lifecycle is at least STARTED. The session
    // user below uses collectAsState, which collects for as long as this composable stays in
    // composition.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val currentUser by SessionStore.user.collectAsState()

    // Cuando el user del SessionStore esté disponible, precargar los campos.
    LaunchedEffect(currentUser) {
        // The effect is keyed on currentUser, so it runs on first composition and again each time
        // the session emits a different user.
        viewModel.startWith(currentUser)
    }

    ObdeVoBackdrop {
        // verticalScroll comes before both padding calls, so the padding sits inside the scrolling
        // content and scrolls with it.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp)
                .padding(top = 40.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Header
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                IconButton(onClick = onBack) {
                    // The auto-mirrored arrow flips in right-to-left layouts.
                    Icon(
                        Icons.AutoMirrored.Rounded.ArrowBack,
                        contentDescription = "Regresar",
                        tint = CPTheme.colors.text
                    )
                }
                Spacer(Modifier.size(4.dp))
                Text(
                    "Informacion personal",
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold,
                    color = CPTheme.colors.text
                )
            }

            Spacer(Modifier.height(20.dp))

            // ── Card de formulario ────────────────────────────────────────────
            CPGlassCard {
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Fields are locked while isSaving is true, so name and email cannot change
                    // after save has started.
                    CPTextField(
                        label = "Nombre",
                        value = uiState.name,
                        onValueChange = viewModel::onNameChange,
                        leadingIcon = Icons.Outlined.Person,
                        enabled = !uiState.isSaving
                    )

                    Spacer(Modifier.height(12.dp))

                    CPTextField(
                        label = "Correo electronico",
                        value = uiState.email,
                        onValueChange = viewModel::onEmailChange,
                        leadingIcon = Icons.Outlined.Email,
                        enabled = !uiState.isSaving
                    )

                    // Error
                    if (uiState.errorMessage != null) {
                        Spacer(Modifier.height(8.dp))
                        // The text comes from the same uiState value that was just checked for
                        // null.
                        Text(
                            uiState.errorMessage!!,
                            style = MaterialTheme.typography.bodySmall,
                            color = CPTheme.colors.danger
                        )
                    }
                    // Success
                    if (uiState.successMessage != null) {
                        // The success row is a separate check, so if both messages are non-null
                        // they are shown one under the other.
                        Spacer(Modifier.height(8.dp))
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(
                                Icons.Rounded.CheckCircle,
                                contentDescription = null,
                                tint = CPTheme.colors.primary,
                                modifier = Modifier.size(16.dp)
                            )
                            Spacer(Modifier.size(6.dp))
                            Text(
                                uiState.successMessage!!,
                                style = MaterialTheme.typography.bodySmall,
                                color = CPTheme.colors.primary
                            )
                        }
                    }
                }
            }

            // The button calls save directly. Disabling it while isSaving is true stops repeated
            // presses from starting a second save.
            Spacer(Modifier.height(20.dp))

            // ── CTA ───────────────────────────────────────────────────────────
            CPPrimaryButton(
                text = if (uiState.isSaving) "Guardando..." else "Guardar cambios",
                onClick = viewModel::save,
                enabled = !uiState.isSaving
            )

            // This spinner shows only while saving, together with the "Guardando..." label on the
            // button.
            if (uiState.isSaving) {
                Spacer(Modifier.height(12.dp))
                Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(20.dp),
                        color = CPTheme.colors.primary,
                        strokeWidth = 2.dp
                    )
                }
            }
        }
    }

    // Tras un guardado exitoso, esperar un momento y notificar con onSaved
    if (uiState.successMessage != null) {
        // The effect is keyed on the message text. A different success message cancels the running
        // wait and starts it again. If successMessage turns null first, this block leaves
        // composition, the effect is cancelled and onSaved is never called.
        LaunchedEffect(uiState.successMessage) {
            // The 800 ms pause keeps the success row visible before the screen reacts.
            delay(800)
            // The view model outlives this screen; a kept message would close it again on the next visit.
            viewModel.clearMessages()
            // onSaved runs after clearMessages, so the view model no longer holds the success
            // message when the caller navigates away.
            onSaved()
        }
    }
}
