/*
 * Picks one legal document from the support hub by SupportPolicyType and renders its title, its
 * update time, its summary and a card per section. When the document is absent, it falls back to a
 * loading notice, the state's error or a fixed message. Both when expressions over the type are
 * exhaustive, so a new type needs a branch in each. The update time goes through formatDateTime
 * from DeleteAccountScreen.kt.
 */
package com.obdevo.front.features.support.presentation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.obdevo.front.core.designsystem.components.BrandHeader
import com.obdevo.front.core.designsystem.components.CPGlassCard
import com.obdevo.front.core.designsystem.components.ObdeVoBackdrop
import com.obdevo.front.core.designsystem.theme.CPTheme

/**
 * Shows one legal document of the support hub. The hub comes through HelpCenterViewModel, which
 * starts from the cached hub and loads it only when none is cached.
 */
@Composable
fun PolicyScreen(
    type: SupportPolicyType,
    onBack: () -> Unit = {},
    viewModel: HelpCenterViewModel = viewModel(),
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // The document is null when the hub, its legal part or the requested policy is missing.
    val legal = state.hub?.legal
    val document = when (type) {
        SupportPolicyType.PRIVACY -> legal?.privacy_policy
        SupportPolicyType.DATA_TREATMENT -> legal?.data_treatment_policy
    }
    // This title is shown until the document supplies its own.
    val fallbackTitle = when (type) {
        SupportPolicyType.PRIVACY -> "Politica de privacidad"
        SupportPolicyType.DATA_TREATMENT -> "Politica de tratamiento de datos"
    }

    ObdeVoBackdrop {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = CPTheme.spacing.screenHorizontal)
                .padding(top = 52.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            BrandHeader(
                title = document?.title ?: fallbackTitle,
                subtitle = document?.updated_at?.let { "Actualizada: ${formatDateTime(it)}" } ?: "",
                showBackButton = true,
                onBackClick = onBack,
            )
            // Order matters here: the loading case is checked first, so the error or fallback text
            // shows only after loading has stopped with no document.
            when {
                document == null && state.isLoading -> PolicyText("Cargando documento...")
                // The state's error message is used when present, otherwise a fixed notice.
                document == null -> PolicyText(state.errorMessage ?: "Documento no disponible.")
                else -> {
                    // A blank summary is skipped instead of being drawn as an empty line.
                    document.summary?.takeIf { it.isNotBlank() }?.let { PolicyText(it) }
                    // Each section gets its own card in list order; a null section list renders
                    // nothing, and null titles or bodies render empty.
                    document.sections.orEmpty().forEach { section ->
                        CPGlassCard {
                            Column(
                                modifier = Modifier.padding(16.dp),
                                verticalArrangement = Arrangement.spacedBy(6.dp),
                            ) {
                                Text(
                                    text = section.title.orEmpty(),
                                    style = MaterialTheme.typography.titleMedium,
                                    color = CPTheme.colors.text,
                                    fontWeight = FontWeight.SemiBold,
                                )
                                Text(
                                    text = section.body.orEmpty(),
                                    style = MaterialTheme.typography.bodyMedium,
                                    color = CPTheme.colors.textSecondary,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun PolicyText(text: String) {
    // Shared body text in the secondary colour for the summary and the status lines.
    Text(text = text, style = MaterialTheme.typography.bodyMedium, color = CPTheme.colors.textSecondary)
}
