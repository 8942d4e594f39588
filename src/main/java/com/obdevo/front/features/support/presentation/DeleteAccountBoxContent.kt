/*
 * Renders a padded column inside a box to describe a pending deletion request. It shows a title,
 * the scheduled date passed through formatDateTime, an optional reason, and a secondary button
 * whose click handler is a CancelDeletionClick built around the same view model. The button label
 * comes from the shared UI state, so the caller must pass the view model's state alongside it.
 */
package com.obdevo.front.features.support.presentation

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.obdevo.front.core.designsystem.components.CPSecondaryButton
import com.obdevo.front.core.designsystem.theme.CPTheme
import com.obdevo.front.core.network.dto.AccountDeletionRequestDto

/** Card content shown while an account deletion is scheduled, with the option to cancel it. */
@Composable
internal fun BoxScope.DeleteAccountBoxContent(
    pendingRequest: AccountDeletionRequestDto,
    viewModel: DeleteAccountViewModel,
    state: State<DeleteAccountUiState>
) {
    Column(modifier = Modifier.padding(16.dp)) {
        Text(
            text = "Tienes una eliminacion programada",
            style = MaterialTheme.typography.titleMedium,
            color = CPTheme.colors.text,
            fontWeight = FontWeight.SemiBold
        )
        Spacer(modifier = Modifier.height(6.dp))
        Text(
            text = "Fecha programada: ${formatDateTime(pendingRequest.scheduled_for)}",
            style = MaterialTheme.typography.bodyMedium,
            color = CPTheme.colors.textSecondary
        )
        // A null, empty or whitespace-only reason skips both the spacer and the text, so no gap is
        // left behind. For example, a reason of "  " shows nothing.
        pendingRequest.reason?.takeIf { it.isNotBlank() }?.let {
            Spacer(modifier = Modifier.height(6.dp))
            Text(
                text = "Motivo: ${pendingRequest.reason}",
                style = MaterialTheme.typography.bodySmall,
                color = CPTheme.colors.textMuted
            )
        }
        Spacer(modifier = Modifier.height(14.dp))
        // Reading state.value here makes this composable recompose when the state changes, so the
        // label switches to the in-progress text while isSubmitting is true.
        CPSecondaryButton(
            text = if (state.value.isSubmitting) "Cancelando..." else "Cancelar eliminacion",
            onClick = CancelDeletionClick(viewModel)
        )
    }
}
