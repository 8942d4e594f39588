/*
 * Shows the device management tab. It reads this phone's identity once per Context and hands it to
 * DevicesViewModel. It then renders that view model's uiState as one lazy list: a header, message
 * cards, a register card, filter chips, and finally skeleton, empty or device cards. Local Compose
 * state adds the chosen filter, the open form dialog and the device awaiting delete confirmation.
 * Both dialogs call the view model and close at once, so results come back only through uiState.
 * The status strings online and paused are read by the filter, the badge and the pause button, and
 * must stay in step.
 */
package com.obdevo.front.features.devices.presentation

import android.content.Context
import android.os.Build
import android.provider.Settings
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Devices
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import com.obdevo.front.core.designsystem.components.CPBadge
import com.obdevo.front.core.designsystem.components.CPGlassCard
import com.obdevo.front.core.designsystem.components.CPPrimaryButton
import com.obdevo.front.core.designsystem.components.CPSecondaryButton
import com.obdevo.front.core.designsystem.components.CPTextField
import com.obdevo.front.core.designsystem.components.ObdeVoBackdrop
import com.obdevo.front.core.designsystem.theme.CPTheme
import com.obdevo.front.core.network.dto.DeviceDto
import com.obdevo.front.features.movements.presentation.EmptyStateCard
import com.obdevo.front.features.movements.presentation.InlineErrorCard

import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

// device_type values sent to the backend, with the label shown for each.
private val DeviceTypes = listOf(
    "phone" to "Celular",
    "tablet" to "Tablet",
    "pos" to "Punto de venta"
)

/**
 * The opt-in covers the experimental Material 3 APIs used here, such as PullToRefreshBox.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DevicesScreen(viewModel: DevicesViewModel = viewModel()) {
    // Reading through the delegate means any uiState change recomposes the whole screen.
    // Collection pauses while the lifecycle is below STARTED.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // Remembered per Context, so ANDROID_ID, the Build fields and the package info are read once
    // rather than on every recomposition.
    val localInfo = remember(context) { readLocalDeviceInfo(context) }
    // rememberSaveable keeps the chosen filter across configuration changes. The two dialog states
    // below use plain remember, so an open form or delete prompt is dropped when the activity is
    // recreated.
    var selectedFilter by rememberSaveable { mutableStateOf(DeviceFilter.ALL) }
    // A non-null value opens the form. The same state type serves both modes: a null targetDevice
    // means register, and a set one means edit.
    var formState by remember { mutableStateOf<DeviceFormDialogState?>(null) }
    // The device whose delete prompt is open; null hides the prompt.
    var pendingDelete by remember { mutableStateOf<DeviceDto?>(null) }

    // Restarts only when localInfo changes. Given the remember above, the view model receives the
    // uuid, suggested name and app version once per Context.
    LaunchedEffect(localInfo) {
        viewModel.setLocalDeviceInfo(localInfo.uuid, localInfo.suggestedName, localInfo.appVersion)
    }

    // True when any loaded device carries the uuid the view model reports for this phone. An empty
    // list gives false, so after a load with no devices the register card appears.
    val isRegistered = uiState.devices.any { it.uuid == uiState.currentDeviceUuid }
    // Filtering runs here on the loaded list and triggers no reload. For devices with statuses
    // online, paused and null, ONLINE shows one card and OFFLINE shows only the null one.
    val visibleDevices = uiState.devices.filter { selectedFilter.matches(it.status) }

    ObdeVoBackdrop {
        // With no devices yet the skeleton cards show the load, so the indicator stays hidden.
        PullToRefreshBox(
            isRefreshing = uiState.isLoading && uiState.devices.isNotEmpty(),
            onRefresh = { viewModel.refresh() },
            modifier = Modifier.fillMaxWidth()
        ) {
            // One lazy list holds every section, so the header, messages and filter chips scroll
            // together with the cards.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                // The bottom padding keeps the last card clear of the bottom bar drawn over this tab.
                contentPadding = PaddingValues(start = 18.dp, top = 16.dp, end = 18.dp, bottom = 120.dp),
                verticalArrangement = Arrangement.spacedBy(20.dp)
            ) {
                item { DevicesHeader() }
                // Error and success messages are separate items and can both show at once. Each
                // card is given clearMessages.
                uiState.errorMessage?.let { message ->
                    item { InlineErrorCard(message, viewModel::clearMessages) }
                }
                // The success message reuses the error card and passes it the primary colour as a
                // third argument.
                uiState.successMessage?.let { message ->
                    item { InlineErrorCard(message, viewModel::clearMessages, CPTheme.colors.primary) }
                }
                // Hidden while loading, so the action does not show before the list says whether
                // this device is already registered.
                if (!uiState.isLoading && !isRegistered) {
                    item {
                        RegisterCurrentDeviceCard(enabled = !uiState.isSaving) {
                            // Opens the form in register mode: no target device, the view model's
                            // name suggestion, and phone, the first DeviceTypes value,
                            // preselected.
                            formState = DeviceFormDialogState(
                                title = "Registrar dispositivo",
                                confirmLabel = "Registrar",
                                initialName = uiState.currentDeviceNameSuggestion,
                                initialType = "phone"
                            )
                        }
                    }
                }
                // Picking a chip changes only local state, and visibleDevices is recomputed on the
                // next composition.
                item { FilterRow(selected = selectedFilter, onSelected = { selectedFilter = it }) }
                // Skeletons appear only while loading with an empty list. A reload with devices
                // already listed keeps the old cards and shows the pull indicator instead.
                if (uiState.isLoading && uiState.devices.isEmpty()) {
                    // Three placeholder cards stand in for the list until the first result
                    // arrives.
                    items(3) {
                        CPGlassCard { DevicesSkeletonCardContent() }
                    }
                } else if (visibleDevices.isEmpty()) {
                    // Shown both when there are no devices and when the filter hides all of them.
                    // It can also appear beside an error card when loading ends with an empty
                    // list.
                    item {
                        EmptyStateCard(
                            title = "No hay dispositivos para mostrar",
                            message = "Los dispositivos registrados en tu negocio aparecerán aquí con su estado."
                        )
                    }
                } else {
                    // Cards are placed by position with no key. isBusy disables only the card
                    // whose id matches activeDeviceId during a save, while the others stay usable.
                    // Edit opens the form with targetDevice set, using an empty name when
                    // device_name is null and phone when device_type is null.
                    items(visibleDevices) { device ->
                        DeviceCard(
                            device = device,
                            isCurrent = device.uuid == uiState.currentDeviceUuid,
                            isBusy = uiState.isSaving && uiState.activeDeviceId == device.id,
                            onEdit = {
                                formState = DeviceFormDialogState(
                                    title = "Editar dispositivo",
                                    confirmLabel = "Guardar cambios",
                                    initialName = device.device_name.orEmpty(),
                                    initialType = device.device_type ?: "phone",
                                    targetDevice = device
                                )
                            },
                            onTogglePause = { viewModel.togglePause(device) },
                            onDelete = { pendingDelete = device }
                        )
                    }
                }
            }
        }
    }

    // The dialog shows while formState is set. Dismissing it only clears the local state and sends
    // nothing.
    formState?.let { form ->
        DeviceFormDialog(
            state = form,
            onDismiss = { formState = null },
            onConfirm = { name, type ->
                val target = form.targetDevice
                val targetId = target?.id
                if (target == null) {
                    // With no target, the dialog's name and type register this phone.
                    viewModel.registerCurrentDevice(name, type)
                } else if (targetId != null) {
                    // A target whose id is null calls neither method, yet the dialog still closes
                    // below.
                    viewModel.updateDevice(targetId, name, type)
                }
                // Closed right away; a blank name or a failed call shows as the screen's message.
                formState = null
            }
        )
    }

    // Confirming passes the whole device to deleteDevice and closes the prompt at once. The prompt
    // text uses este dispositivo when the device has no name.
    pendingDelete?.let { device ->
        AlertDialog(
            onDismissRequest = { pendingDelete = null },
            title = { Text("Eliminar dispositivo") },
            text = { Text("¿Seguro que deseas eliminar \"${device.device_name ?: "este dispositivo"}\"?") },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.deleteDevice(device)
                    pendingDelete = null
                }) { Text("Sí, eliminar") }
            },
            dismissButton = { TextButton(onClick = { pendingDelete = null }) { Text("Cancelar") } },
            containerColor = CPTheme.colors.backgroundModal,
            titleContentColor = CPTheme.colors.text,
            textContentColor = CPTheme.colors.textSecondary
        )
    }
}

/**
 * Gathers what the view model needs to recognise and register this phone. It takes ANDROID_ID as
 * the uuid (empty when the platform returns null), a display name built from maker and model, and
 * the app's versionName.
 */
private fun readLocalDeviceInfo(context: Context): LocalDeviceInfo {
    val uuid = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
    val manufacturer = Build.MANUFACTURER.orEmpty()
    // With maker Foo and model Bar 2 the name is Foo Bar 2, while model Foo Bar 2 stays as is. An
    // empty maker always yields the model alone, because every string starts with the empty
    // string.
    val model = Build.MODEL.orEmpty()
    // The maker is left out when the model already starts with it, so it is not repeated.
    val suggestedName = if (model.startsWith(manufacturer, ignoreCase = true)) model else "$manufacturer $model".trim()
    // versionName is null when the manifest sets none, as under a test host.
    val appVersion = context.packageManager.getPackageInfo(context.packageName, 0).versionName
    return LocalDeviceInfo(uuid = uuid, suggestedName = suggestedName, appVersion = appVersion)
}

/**
 * Decides which statuses each filter chip keeps. ALL lets every device through, null status
 * included.
 */
private fun DeviceFilter.matches(status: String?): Boolean = when (this) {
    DeviceFilter.ALL -> true
    DeviceFilter.ONLINE -> status == "online"
    DeviceFilter.PAUSED -> status == "paused"
    // Any status other than online and paused, null included, counts as disconnected.
    DeviceFilter.OFFLINE -> status != "online" && status != "paused"
}

@Composable
private fun DevicesHeader() {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            text = "Dispositivos",
            style = MaterialTheme.typography.headlineMedium,
            color = CPTheme.colors.text,
            fontWeight = FontWeight.Bold
        )
        Text(
            text = "Administra los equipos de tu negocio. Desliza hacia abajo para recargar.",
            style = MaterialTheme.typography.bodyMedium,
            color = CPTheme.colors.textMuted
        )
    }
}

/**
 * Chips follow DeviceFilter's declaration order and scroll sideways instead of wrapping. The row
 * keeps no state, because the caller owns the selection.
 */
@Composable
private fun FilterRow(
    selected: DeviceFilter,
    onSelected: (DeviceFilter) -> Unit
) {
    Row(
        modifier = Modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        DeviceFilter.entries.forEach { item ->
            FilterChip(
                selected = selected == item,
                onClick = { onSelected(item) },
                label = { Text(item.label) }
            )
        }
    }
}

/**
 * enabled is false while a save runs, so a second registration cannot be started from this card.
 */
@Composable
private fun RegisterCurrentDeviceCard(enabled: Boolean, onRegister: () -> Unit) {
    CPGlassCard {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text(
                text = "Este dispositivo aún no está registrado en tu negocio.",
                style = MaterialTheme.typography.bodyMedium,
                color = CPTheme.colors.textSecondary
            )
            CPPrimaryButton(text = "Registrar este dispositivo", onClick = onRegister, enabled = enabled)
        }
    }
}

/**
 * Draws one device. The three actions only report clicks, and isBusy disables all of them
 * together.
 */
@Composable
private fun DeviceCard(
    device: DeviceDto,
    isCurrent: Boolean,
    isBusy: Boolean,
    onEdit: () -> Unit,
    onTogglePause: () -> Unit,
    onDelete: () -> Unit
) {
    CPGlassCard {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // clip comes before background, so the 16 percent primary tint fills only the 42
                // dp circle behind the icon.
                Box(
                    modifier = Modifier
                        .size(42.dp)
                        .clip(CircleShape)
                        .background(CPTheme.colors.primary.copy(alpha = 0.16f)),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = Icons.Rounded.Devices,
                        contentDescription = null,
                        tint = CPTheme.colors.primary
                    )
                }
                // weight(1f) gives the name column all the width left after the icon and badge, so
                // a long name wraps instead of pushing the badge off the row.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .padding(horizontal = 12.dp)
                ) {
                    Text(
                        text = device.device_name ?: "Dispositivo sin nombre",
                        style = MaterialTheme.typography.titleMedium,
                        color = CPTheme.colors.text,
                        fontWeight = FontWeight.SemiBold
                    )
                    // Marks only the card whose uuid equals the view model's current device uuid.
                    if (isCurrent) {
                        Text(
                            text = "Este dispositivo",
                            style = MaterialTheme.typography.bodySmall,
                            color = CPTheme.colors.primary
                        )
                    }
                }
                // The badge follows the same status rule as the filter: anything other than online
                // or paused reads as Desconectado.
                CPBadge(text = statusLabel(device.status))
            }

            HorizontalDivider(color = CPTheme.colors.border)

            // Each detail falls back to fixed text when the backend sent null. An unknown type is
            // shown as the backend sent it.
            DetailLine("Tipo: ${typeLabel(device.device_type)}")
            // The raw timestamp goes through formatLastSeen, which falls back to the original text
            // when it cannot be parsed.
            DetailLine("Última conexión: ${formatLastSeen(device.last_seen_at)}")
            DetailLine("Versión: ${device.app_version ?: "Sin versión"}")

            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                CPSecondaryButton(
                    text = "Editar",
                    onClick = onEdit,
                    modifier = Modifier.weight(1f),
                    enabled = !isBusy
                )
                // The label follows the current status. Which request a click sends is decided by
                // togglePause, not here.
                CPSecondaryButton(
                    text = if (device.status == "paused") "Reanudar" else "Pausar",
                    onClick = onTogglePause,
                    modifier = Modifier.weight(1f),
                    enabled = !isBusy
                )
            }
            // align(End) places the delete action at the right edge of the card's column.
            TextButton(
                onClick = onDelete,
                enabled = !isBusy,
                modifier = Modifier.align(Alignment.End)
            ) {
                Text(text = "Eliminar", color = CPTheme.colors.danger)
            }
        }
    }
}

@Composable
private fun DetailLine(text: String) {
    Text(
        text = text,
        style = MaterialTheme.typography.bodySmall,
        color = CPTheme.colors.textMuted
    )
}

/**
 * Edits the name and type locally and hands them on only when confirmed; dismissing discards them.
 * onConfirm receives the name exactly as typed, untrimmed.
 */
@Composable
private fun DeviceFormDialog(
    state: DeviceFormDialogState,
    onDismiss: () -> Unit,
    onConfirm: (name: String, type: String) -> Unit
) {
    // Keyed on state, so opening the dialog for another device or mode starts from that state's
    // initial values rather than the last typed name.
    var name by remember(state) { mutableStateOf(state.initialName) }
    // A type outside DeviceTypes leaves every chip unselected, and it is sent back unchanged
    // unless a chip is tapped.
    var type by remember(state) { mutableStateOf(state.initialType) }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(state.title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                CPTextField(
                    label = "Nombre del dispositivo",
                    value = name,
                    onValueChange = { name = it },
                    leadingIcon = Icons.Rounded.Devices
                )
                Text(
                    text = "Tipo de dispositivo",
                    style = MaterialTheme.typography.bodySmall,
                    color = CPTheme.colors.textMuted
                )
                Row(
                    modifier = Modifier.horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Each chip stores its backend value, not its label, so onConfirm receives
                    // phone, tablet or pos.
                    DeviceTypes.forEach { (value, label) ->
                        FilterChip(
                            selected = type == value,
                            onClick = { type = value },
                            label = { Text(label) }
                        )
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = { onConfirm(name, type) }) { Text(state.confirmLabel) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancelar") } },
        containerColor = CPTheme.colors.backgroundModal,
        titleContentColor = CPTheme.colors.text,
        textContentColor = CPTheme.colors.textSecondary
    )
}

/**
 * null and any unknown status map to Desconectado, the same set the OFFLINE filter keeps.
 */
private fun statusLabel(status: String?): String = when (status) {
    "online" -> "Activo"
    "paused" -> "Pausado"
    else -> "Desconectado"
}

// An unknown type is shown as sent by the backend.
private fun typeLabel(type: String?): String =
    DeviceTypes.firstOrNull { it.first == type }?.second ?: type ?: "Sin tipo"

/**
 * Turns a backend timestamp into local time for display; null or blank input gives Sin registro.
 */
private fun formatLastSeen(value: String?): String {
    if (value.isNullOrBlank()) return "Sin registro"
    return try {
        // OffsetDateTime.parse needs ISO-8601 text with an offset, so a value without one throws.
        // Otherwise the instant is moved to the device's zone and printed with es-CO month
        // abbreviations on a 12-hour clock with an AM/PM marker.
        OffsetDateTime.parse(value)
            .atZoneSameInstant(ZoneId.systemDefault())
            .format(DateTimeFormatter.ofPattern("dd MMM yyyy, hh:mm a", Locale("es", "CO")))
    } catch (e: Exception) {
        // Any parse failure shows the value as it arrived rather than hiding it.
        value
    }
}

/**
 * internal, so other screens in the module can build skeletons from it. It draws a filled circle
 * of the given size in the surface colour at 85 percent alpha.
 */
@Composable
internal fun SkeletonCircle(size: Dp) {
    Box(
        modifier = Modifier
            .size(size)
            .clip(CircleShape)
            .background(CPTheme.colors.surface.copy(alpha = 0.85f))
    )
}

// widthIn ignores an unspecified bound, so Dp.Unspecified lets the line fill the width.
@Composable
internal fun SkeletonLine(
    maxWidth: Dp,
    height: Dp,
    modifier: Modifier = Modifier,
    cornerRadius: Dp = 10.dp
) {
    // widthIn before fillMaxWidth caps the fill. With maxWidth 120 dp, the line is 120 dp wide in
    // a 300 dp card and 90 dp wide in a 90 dp card.
    Box(
        modifier = modifier
            .widthIn(max = maxWidth)
            .fillMaxWidth()
            .height(height)
            .clip(RoundedCornerShape(cornerRadius))
            .background(CPTheme.colors.surface.copy(alpha = 0.85f))
    )
}
