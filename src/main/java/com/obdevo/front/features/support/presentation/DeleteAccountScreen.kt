/*
 * Renders the account-deletion flow from DeleteAccountViewModel's state and provides
 * formatDateTime, which PolicyScreen also uses. When the loaded status reports a pending request,
 * only the pending-request card from DeleteAccountBoxContent is shown. Otherwise the screen shows
 * a warning card built from server text, a form for password, confirmation word and reason, and
 * the submit button. Edits and the submit tap go through small callable classes built around the
 * view model instead of method references.
 */
package com.obdevo.front.features.support.presentation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.EditNote
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Spellcheck
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.obdevo.front.core.designsystem.components.CPGlassCard
import com.obdevo.front.core.designsystem.components.CPPasswordField
import com.obdevo.front.core.designsystem.components.CPPrimaryButton
import com.obdevo.front.core.designsystem.components.CPTextField
import com.obdevo.front.core.designsystem.components.ObdeVoBackdrop
import com.obdevo.front.core.designsystem.theme.CPTheme
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Below the top bar nothing renders until status is non-null. After that, either the
 * pending-request card or the request form is shown, never both.
 */
@Composable
fun DeleteAccountScreen(
    onBack: () -> Unit = {},
    viewModel: DeleteAccountViewModel = viewModel(),
) {
    // Kept as State (not delegated) because DeleteAccountBoxContent reads it as State.
    val state = viewModel.uiState.collectAsStateWithLifecycle()
    // The view model outlives this screen, so the status is reloaded on every entry.
    LaunchedEffect(Unit) { viewModel.refresh() }

    val status = state.value.status
    // A request is used only when has_pending_request is exactly true; a null or false flag falls
    // through to the form, even if a request object is present.
    val pendingRequest = status?.request?.takeIf { status.has_pending_request == true }

    ObdeVoBackdrop {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp)
                .padding(top = 40.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack) { ArrowBackIcon() }
                Spacer(Modifier.size(4.dp))
                Text(
                    text = "Eliminar cuenta",
                    style = MaterialTheme.typography.titleLarge,
                    color = CPTheme.colors.text,
                    fontWeight = FontWeight.Bold,
                )
            }

            // The loading line shows only before any status exists, so a reload keeps the current
            // card on screen.
            if (status == null && state.value.isLoading) {
                DeleteText("Cargando estado de la cuenta...", CPTheme.colors.textMuted)
            }
            // The messages sit above both cards, so they stay visible when the screen switches
            // between the form and the pending request.
            state.value.errorMessage?.let { DeleteText(it, CPTheme.colors.danger) }
            state.value.successMessage?.let { DeleteText(it, CPTheme.colors.primary) }

            if (pendingRequest != null) {
                // The whole State object is passed, so the card reads the latest value itself.
                CPGlassCard { DeleteAccountBoxContent(pendingRequest, viewModel, state) }
            } else if (status != null) {
                // The server may supply the word, with "ELIMINAR" as the fallback, and the same
                // word feeds both the instruction and the placeholder. This screen only displays
                // the word, and the typed text goes to the view model through
                // ConfirmationWordChange.
                val word = status.confirmation_word ?: "ELIMINAR"
                CPGlassCard {
                    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Text(
                            text = status.warning_title ?: "Antes de continuar",
                            style = MaterialTheme.typography.titleMedium,
                            color = CPTheme.colors.danger,
                            fontWeight = FontWeight.SemiBold,
                        )
                        status.warning_message?.let { DeleteText(it, CPTheme.colors.textSecondary) }
                        // Each warning point becomes its own bullet line, and a null list adds
                        // none.
                        status.warning_points.orEmpty().forEach { DeleteText("• $it", CPTheme.colors.textSecondary) }
                        // For grace_days = 30 this reads "Tendras 30 dias para cancelar la
                        // solicitud."; without the field the line is omitted.
                        status.grace_days?.let {
                            DeleteText("Tendras $it dias para cancelar la solicitud.", CPTheme.colors.textMuted)
                        }
                    }
                }
                CPGlassCard {
                    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        // A new handler object wrapping the same view model is created on each
                        // recomposition; every input is locked while isSubmitting is true.
                        CPPasswordField(
                            label = "Contrasena actual",
                            value = state.value.currentPassword,
                            onValueChange = CurrentPasswordChange(viewModel),
                            leadingIcon = Icons.Outlined.Lock,
                            enabled = !state.value.isSubmitting,
                        )
                        DeleteText("Escribe $word para confirmar.", CPTheme.colors.textSecondary)
                        CPTextField(
                            label = "Palabra de confirmacion",
                            value = state.value.confirmationWord,
                            onValueChange = ConfirmationWordChange(viewModel),
                            leadingIcon = Icons.Outlined.Spellcheck,
                            placeholder = word,
                            enabled = !state.value.isSubmitting,
                        )
                        // The reason field is labelled optional, and this screen puts no
                        // requirement on it before submit.
                        CPTextField(
                            label = "Motivo (opcional)",
                            value = state.value.reason,
                            onValueChange = ReasonChange(viewModel),
                            leadingIcon = Icons.Outlined.EditNote,
                            enabled = !state.value.isSubmitting,
                        )
                    }
                }
                // The label and the enabled flag both follow isSubmitting, so a tap during a
                // submission does not reach SubmitDeletion.
                CPPrimaryButton(
                    text = if (state.value.isSubmitting) "Enviando..." else "Solicitar eliminacion",
                    onClick = SubmitDeletion(viewModel),
                    enabled = !state.value.isSubmitting,
                )
            }
        }
    }
}

@Composable
private fun DeleteText(text: String, color: Color) {
    // Body-medium text in a colour the caller picks, so errors, successes and notes differ only by
    // colour.
    Text(text = text, style = MaterialTheme.typography.bodyMedium, color = color)
}

/**
 * Formats an ISO-8601 timestamp with offset in the device zone, e.g. "15 de marzo de 2025, 10:30
 * a. m."; text that does not parse is shown as it came, and a missing value as "No disponible".
 */
internal fun formatDateTime(value: String?): String {
    // A null, empty or whitespace-only value gives the placeholder without any parse attempt.
    if (value.isNullOrBlank()) return "No disponible"
    return try {
        // OffsetDateTime.parse needs an offset, so a value ending in Z at 15:30 shows as 03:30 p.
        // m. on a device at UTC+0 and as 10:30 a. m. at UTC-5. A local date-time with no offset
        // fails to parse. The hh pattern pads the hour, so 9 p.m. prints as "09".
        OffsetDateTime.parse(value)
            .atZoneSameInstant(ZoneId.systemDefault())
            .format(DateTimeFormatter.ofPattern("d 'de' MMMM 'de' yyyy, hh:mm a", Locale("es", "CO")))
    } catch (e: Exception) {
        // Any parse or format exception returns the raw input, so the caller always gets text to
        // show.
        value
    }
}
