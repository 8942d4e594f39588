/*
 * Renders the loading or empty text of the payments card, reading the shared HomeUiState on every
 * invoke so that recomposition picks up new values.
 */
package com.obdevo.front.features.home.presentation

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.obdevo.front.core.designsystem.theme.CPTheme

// Content of the glass card shown while there are no payments to list.
internal class HomeScreenEmptyPaymentsCardContent(private val state: State<HomeUiState>): ((@Composable (BoxScope) -> Unit)) {
    @Composable
    override fun invoke(cardScope: BoxScope) {
        // The loading flag wins: while isLoading is true the card shows the loading text, and it
        // shows the no-payments message only after loading ends.
        val text = if (state.value.isLoading) "Cargando..." else "Aun no hay pagos registrados."
        Text(
            text = text,
            modifier = Modifier.padding(16.dp),
            color = CPTheme.colors.textMuted,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}
