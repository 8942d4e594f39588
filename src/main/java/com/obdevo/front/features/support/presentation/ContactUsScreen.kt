/*
 * Renders the contact screen from ContactUsViewModel's state: a brand header, optional support
 * hours, one card per contact channel in the hub, then a message form and a send button. Data
 * flows one way: the state is collected here and read on every recomposition, and each edit, chip
 * tap or send goes back through a view model method. No hub is needed for the form to show,
 * because every hub read below tolerates null. While isSending is true the text fields and the
 * button are disabled, but the chip rows stay tappable because ChoiceRow takes no enabled flag.
 */
package com.obdevo.front.features.support.presentation

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Subject
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material3.FilterChip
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
import com.obdevo.front.core.designsystem.components.CPPrimaryButton
import com.obdevo.front.core.designsystem.components.CPTextField
import com.obdevo.front.core.designsystem.components.ObdeVoBackdrop
import com.obdevo.front.core.designsystem.theme.CPTheme

// Values sent as category / preferred_channel, with their labels. The defaults of
// ContactUsUiState ("general", "email") are among them.
private val contactCategories = listOf(
    "general" to "General",
    "account" to "Cuenta",
    "payments" to "Pagos",
    "devices" to "Dispositivos",
    "privacy" to "Privacidad",
)
/**
 * The list order is the chip order from left to right; the first value of each pair is what
 * onPreferredChannelChange receives, and the second is only the label.
 */
private val contactChannels = listOf(
    "email" to "Correo",
    "whatsapp" to "WhatsApp",
    "phone" to "Llamada",
)

/**
 * The viewModel parameter defaults to the instance that viewModel() gives for the current
 * ViewModelStoreOwner, so a caller can pass its own; onBack defaults to a no-op.
 */
@Composable
fun ContactUsScreen(
    onBack: () -> Unit = {},
    viewModel: ContactUsViewModel = viewModel(),
) {
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED and
    // resumes on return, so the screen shows the latest state when it comes back to the
    // foreground.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Both values stay null until the state holds a hub, and each later use of them handles null.
    val brand = state.hub?.brand
    val contact = state.hub?.contact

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
                title = "Contactanos",
                subtitle = brand?.app_name?.let { "Soporte de $it" } ?: "Estamos para ayudarte.",
                showBackButton = true,
                onBackClick = onBack,
            )

            // The notice shows only when nothing has been loaded yet, so a load over a hub already
            // held keeps the current content without it.
            if (state.hub == null && state.isLoading) {
                ContactText("Cargando canales de contacto...")
            }
            // The card appears when either field is present, and inside it each line depends only
            // on its own field.
            if (brand?.support_hours != null || brand?.response_time != null) {
                CPGlassCard {
                    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        brand?.support_hours?.let { ContactText("Horario: $it") }
                        brand?.response_time?.let { ContactText("Tiempo de respuesta: $it") }
                    }
                }
            }
            // A missing contact section or channel list renders no cards. An untitled channel gets
            // an empty title, and a null description or value is skipped.
            contact?.channels.orEmpty().forEach { channel ->
                CPGlassCard {
                    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text(
                            text = channel.title.orEmpty(),
                            style = MaterialTheme.typography.titleMedium,
                            color = CPTheme.colors.text,
                            fontWeight = FontWeight.SemiBold,
                        )
                        channel.description?.let { ContactText(it) }
                        channel.value?.let {
                            // The channel's value is drawn in the primary colour so that it stands
                            // apart from the description above it.
                            Text(it, style = MaterialTheme.typography.bodyMedium, color = CPTheme.colors.primary)
                        }
                    }
                }
            }

            CPGlassCard {
                Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    Text(
                        text = "Envianos un mensaje",
                        style = MaterialTheme.typography.titleMedium,
                        color = CPTheme.colors.text,
                        fontWeight = FontWeight.SemiBold,
                    )
                    ContactText("Categoria")
                    // The selected chip is the one whose value equals state.category, so a stored
                    // value that is not in the list leaves no chip selected.
                    ChoiceRow(contactCategories, state.category, viewModel::onCategoryChange)
                    // The field is locked while isSending is true, so its text cannot change
                    // during a send.
                    CPTextField(
                        label = "Asunto",
                        value = state.subject,
                        onValueChange = viewModel::onSubjectChange,
                        leadingIcon = Icons.AutoMirrored.Outlined.Subject,
                        enabled = !state.isSending,
                    )
                    CPTextField(
                        label = "Mensaje",
                        value = state.message,
                        onValueChange = viewModel::onMessageChange,
                        leadingIcon = Icons.Outlined.ChatBubbleOutline,
                        enabled = !state.isSending,
                    )
                    ContactText("Canal preferido")
                    ChoiceRow(contactChannels, state.preferredChannel, viewModel::onPreferredChannelChange)
                    // The error and success messages are independent, and both render if the state
                    // holds both.
                    state.errorMessage?.let {
                        Text(it, style = MaterialTheme.typography.bodySmall, color = CPTheme.colors.danger)
                    }
                    state.successMessage?.let {
                        Text(it, style = MaterialTheme.typography.bodySmall, color = CPTheme.colors.primary)
                    }
                }
            }

            // The label and the enabled flag both follow isSending, so a tap during a send does
            // not reach submit.
            CPPrimaryButton(
                text = if (state.isSending) "Enviando..." else "Enviar solicitud",
                onClick = viewModel::submit,
                enabled = !state.isSending,
            )
        }
    }
}

/**
 * Single-select chip row in which each chip compares its value with selected. A tap always reports
 * that chip's value, even when it is already selected, so any deselection is up to the callback.
 * Horizontal scrolling lets a long option list run past the screen width.
 */
@Composable
private fun ChoiceRow(options: List<Pair<String, String>>, selected: String, onSelected: (String) -> Unit) {
    Row(
        modifier = Modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        options.forEach { (value, label) ->
            FilterChip(
                selected = selected == value,
                onClick = { onSelected(value) },
                label = { Text(label) },
            )
        }
    }
}

@Composable
private fun ContactText(text: String) {
    // Shared small text in the secondary colour, used for labels, hours and notices on this
    // screen.
    Text(text = text, style = MaterialTheme.typography.bodySmall, color = CPTheme.colors.textSecondary)
}
