/*
 * Renders the help center: a search field bound to the view model's query, FAQ categories from the
 * hub, status lines for loading, errors and no results, and buttons that hand navigation to the
 * caller. The screen filters the categories itself through filterCategories on every
 * recomposition. Each keystroke goes to onQueryChange, and the new query comes back through
 * uiState to drive the next filtering pass.
 */
package com.obdevo.front.features.support.presentation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Search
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
import com.obdevo.front.core.designsystem.components.CPSecondaryButton
import com.obdevo.front.core.designsystem.components.CPTextField
import com.obdevo.front.core.designsystem.components.ObdeVoBackdrop
import com.obdevo.front.core.designsystem.theme.CPTheme
import com.obdevo.front.core.network.dto.HelpCategoryDto

/**
 * Each navigation callback defaults to a no-op, so a button that is not wired does nothing.
 */
@Composable
fun HelpCenterScreen(
    onBack: () -> Unit = {},
    onContactUs: () -> Unit = {},
    onPrivacyPolicy: () -> Unit = {},
    onDataTreatmentPolicy: () -> Unit = {},
    onDeleteAccount: () -> Unit = {},
    viewModel: HelpCenterViewModel = viewModel(),
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val helpCenter = state.hub?.help_center
    // A blank query returns the hub's list as it is, and a missing hub or category list gives an
    // empty list.
    val categories = filterCategories(helpCenter?.categories.orEmpty(), state.query)

    ObdeVoBackdrop {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = CPTheme.spacing.screenHorizontal)
                .padding(top = 52.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // The headline comes from the hub, with a fixed line until one is available.
            BrandHeader(
                title = "Centro de ayuda",
                subtitle = helpCenter?.headline ?: "Encuentra respuestas a las preguntas mas comunes.",
                showBackButton = true,
                onBackClick = onBack,
            )
            CPTextField(
                label = "Buscar",
                value = state.query,
                onValueChange = viewModel::onQueryChange,
                leadingIcon = Icons.Outlined.Search,
                placeholder = "Escribe tu pregunta",
            )

            // The notice shows only while no hub is held, so a reload does not hide the current
            // answers.
            if (state.hub == null && state.isLoading) {
                HelpText("Cargando centro de ayuda...")
            }
            // The error renders alongside any categories already shown, not in their place.
            state.errorMessage?.let { HelpText(it, isError = true) }
            // The no-results line needs a non-blank query, so an empty hub with no search shows no
            // message.
            if (state.query.isNotBlank() && categories.isEmpty()) {
                HelpText("No encontramos resultados para tu busqueda.")
            }

            categories.forEach { category ->
                CPGlassCard {
                    Column(
                        modifier = Modifier.padding(16.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        Text(
                            text = category.title.orEmpty(),
                            style = MaterialTheme.typography.titleMedium,
                            color = CPTheme.colors.text,
                            fontWeight = FontWeight.SemiBold,
                        )
                        // Each question is listed with its answer below it; a null items list adds
                        // nothing, and null text renders empty.
                        category.items.orEmpty().forEach { item ->
                            Column {
                                Text(
                                    text = item.question.orEmpty(),
                                    style = MaterialTheme.typography.bodyMedium,
                                    color = CPTheme.colors.text,
                                    fontWeight = FontWeight.SemiBold,
                                )
                                Text(
                                    text = item.answer.orEmpty(),
                                    style = MaterialTheme.typography.bodySmall,
                                    color = CPTheme.colors.textSecondary,
                                )
                            }
                        }
                    }
                }
            }

            Spacer(Modifier.height(4.dp))
            Text(
                text = "Mas opciones",
                style = MaterialTheme.typography.titleMedium,
                color = CPTheme.colors.text,
                fontWeight = FontWeight.SemiBold,
            )
            // These buttons are always rendered, so navigation works even when the hub failed to
            // load.
            CPSecondaryButton(text = "Contactanos", onClick = onContactUs)
            CPSecondaryButton(text = "Politica de privacidad", onClick = onPrivacyPolicy)
            CPSecondaryButton(text = "Politica de tratamiento de datos", onClick = onDataTreatmentPolicy)
            CPSecondaryButton(text = "Eliminar cuenta", onClick = onDeleteAccount)
        }
    }
}

@Composable
private fun HelpText(text: String, isError: Boolean = false) {
    Text(
        text = text,
        style = MaterialTheme.typography.bodySmall,
        color = if (isError) CPTheme.colors.danger else CPTheme.colors.textMuted,
    )
}

/**
 * Keeps the questions whose question or answer contains the query (case-insensitive); a category
 * whose title matches keeps all its questions, and categories left empty are dropped.
 */
private fun filterCategories(categories: List<HelpCategoryDto>, query: String): List<HelpCategoryDto> {
    // Trimming makes a query like "  pagos " match "pagos", and a query of only spaces returns
    // every category.
    val q = query.trim()
    if (q.isEmpty()) return categories
    // mapNotNull drops each category that ends up with no matches.
    return categories.mapNotNull { category ->
        if (category.title.orEmpty().contains(q, ignoreCase = true)) return@mapNotNull category
        // For example, a query "pago" against a category titled "Cuenta" with two questions, where
        // only one answer mentions "pagos", keeps the category with that single question.
        val items = category.items.orEmpty().filter {
            it.question.orEmpty().contains(q, ignoreCase = true) || it.answer.orEmpty().contains(q, ignoreCase = true)
        }
        // copy replaces only the items, so the title and other fields carry over and the input
        // list is unchanged.
        if (items.isEmpty()) null else category.copy(items = items)
    }
}
