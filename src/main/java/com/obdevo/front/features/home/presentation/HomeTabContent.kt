/*
 * Renders the home dashboard tab from HomeViewModel's UI state, which it refreshes every 10
 * seconds and on a pull gesture. The header, a grid of four tappable stat cards and the
 * notification rows are separate composables that read DTO fields and substitute Spanish
 * placeholder text or zero when a field is null. Every money value in the grid, the rows and the
 * dialog goes through formatAmount, so all amounts drop their fraction and group digits the same
 * way. The payment dialog stays composed while pendingIncomingPayment is non-null, and every way
 * of closing it calls dismissIncomingPaymentAlert on the view model.
 */
package com.obdevo.front.features.home.presentation

import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.SwapHoriz
import androidx.compose.material.icons.rounded.AttachMoney
import androidx.compose.material.icons.rounded.Devices
import androidx.compose.material.icons.rounded.NotificationsActive
import androidx.compose.material.icons.rounded.Receipt
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.obdevo.front.core.designsystem.components.ObdeVoBackdrop
import com.obdevo.front.core.designsystem.components.CPGlassCard
import com.obdevo.front.core.designsystem.theme.CPTheme
import com.obdevo.front.core.network.dto.DashboardSummaryDto
import com.obdevo.front.core.network.dto.PaymentNotificationDto
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import androidx.compose.runtime.LaunchedEffect

/**
 * Entry point of the tab, where both navigation callbacks default to no-ops so the screen can be
 * composed on its own. The view model defaults to the one scoped to the current
 * ViewModelStoreOwner.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeTabContent(
    viewModel: HomeViewModel = viewModel(),
    onOpenStatistics: () -> Unit = {},
    onOpenDevices: () -> Unit = {},
) {
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, so a
    // hidden screen gets no state updates.
    val state by viewModel.uiState.collectAsStateWithLifecycle()

    // Refresh the dashboard every 10 seconds while the screen is shown.
    LaunchedEffect(Unit) {
        // Keyed on Unit, the effect starts once when the composable enters composition and is
        // cancelled when it leaves. delay is cancellable, so the loop ends there. The first
        // refresh comes 10 seconds after entry, not at once.
        while (isActive) {
            delay(10_000)
            viewModel.refresh()
        }
    }

    ObdeVoBackdrop {
        // isRefreshing needs both a load in progress and an existing summary. The first load, when
        // summary is still null, therefore shows no pull indicator, while later loads, including
        // the timed ones, do show it.
        PullToRefreshBox(
            isRefreshing = state.isLoading && state.summary != null,
            onRefresh = { viewModel.refresh() },
            modifier = Modifier.fillMaxSize(),
        ) {
            // HomeTabContentBody returns a function that is then called with this box's scope.
            // Passing the state through rememberUpdatedState gives the body a State holder that
            // always holds the latest collected value.
            HomeTabContentBody(
                onOpenStatistics = onOpenStatistics,
                onOpenDevices = onOpenDevices,
                state = rememberUpdatedState(state),
            )(this)
        }
    }

    // Copying the field into a local val lets the null check smart-cast it, which a delegated
    // property does not allow.
    val payment = state.pendingIncomingPayment
    if (payment != null) {
        IncomingPaymentDialog(
            payment = payment,
            onDismiss = { viewModel.dismissIncomingPaymentAlert() },
        )
    }
}

@Composable
internal fun HomeHeader(userName: String?, businessName: String?) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Box(
            modifier = Modifier
                .size(44.dp)
                .clip(CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Icons.Rounded.Receipt,
                contentDescription = null,
                modifier = Modifier.size(36.dp),
                tint = CPTheme.colors.primary,
            )
        }
        Spacer(Modifier.size(12.dp))
        // weight(1f) gives the text column whatever width remains after the 44 dp icon box and the
        // 12 dp spacer.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
            Text(
                text = "Hola, ${userName ?: "usuario"}",
                color = CPTheme.colors.text,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
            )
            Text(
                text = businessName ?: "Sin negocio",
                color = CPTheme.colors.textMuted,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

@Composable
internal fun SummaryGrid(summary: DashboardSummaryDto?, onOpenStatistics: () -> Unit, onOpenDevices: () -> Unit) {
    // The currency falls back to "COP" when the summary, its business or the currency field is
    // null.
    val currency = summary?.business?.currency ?: "COP"
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            // The two cards in the top row open statistics and the two in the bottom row open
            // devices. With a null summary the counts show 0, but the total shows the
            // pending-amount text from formatAmount.
            StatCard(
                icon = Icons.Rounded.AttachMoney,
                label = "Total acumulado",
                value = formatAmount(summary?.all_time_total_amount, currency),
                modifier = Modifier.weight(1f),
                onClick = onOpenStatistics,
            )
            StatCard(
                icon = Icons.Rounded.NotificationsActive,
                label = "Pagos hoy",
                value = (summary?.today_payments_count ?: 0).toString(),
                modifier = Modifier.weight(1f),
                onClick = onOpenStatistics,
            )
        }
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            StatCard(
                icon = Icons.Rounded.Devices,
                label = "Dispositivos online",
                value = (summary?.online_devices_count ?: 0).toString(),
                modifier = Modifier.weight(1f),
                onClick = onOpenDevices,
            )
            StatCard(
                icon = Icons.Outlined.SwapHoriz,
                label = "Total dispositivos",
                value = (summary?.total_devices_count ?: 0).toString(),
                modifier = Modifier.weight(1f),
                onClick = onOpenDevices,
            )
        }
    }
}

@Composable
private fun StatCard(
    icon: ImageVector,
    label: String,
    value: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit = {},
) {
    // clickable is chained onto the caller's modifier, so the row weight and the click target both
    // land on the card itself.
    CPGlassCard(modifier = modifier.clickable(onClick = onClick)) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.Top) {
            Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(22.dp), tint = CPTheme.colors.primary)
            Spacer(Modifier.height(8.dp))
            Text(
                text = value,
                color = CPTheme.colors.text,
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold,
            )
            Text(label, color = CPTheme.colors.textMuted, style = MaterialTheme.typography.bodySmall)
        }
    }
}

@Composable
internal fun NotificationItem(n: PaymentNotificationDto) {
    val currency = n.currency ?: "COP"
    CPGlassCard {
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.Top) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = formatAmount(n.amount, currency),
                    modifier = Modifier.weight(1f),
                    color = CPTheme.colors.primary,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                )
                // Only the two exact status strings map to labels. Any other value, including
                // null, shows "-".
                Text(
                    when (n.detection_status) {
                        "parsed" -> "Detectado"
                        "review" -> "En revisión"
                        else -> "-"
                    },
                    color = CPTheme.colors.textMuted,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            Spacer(Modifier.height(4.dp))
            // Shows the first non-null of sender name, message, raw notification text and title,
            // falling back to a fixed placeholder.
            Text(
                text = n.sender_name ?: n.notification_message ?: n.raw_notification ?: n.notification_title ?: "(sin detalle)",
                color = CPTheme.colors.textSecondary,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

// Formats the whole part of the amount with dots as thousands separators.
private fun formatAmount(amount: Double?, currency: String): String {
    // A null amount shows a text label instead of a number, and the currency is then not printed.
    if (amount == null) return "Monto pendiente"
    // toLong truncates toward zero, so 1234567.89 becomes 1234567.
    val whole = amount.toLong()
    // Grouping from the right: "1234567" reversed is "7654321", which chunks into "765", "432" and
    // "1", joins to "765.432.1" and reverses to "1.234.567". With currency COP the result is "COP
    // 1.234.567".
    val formatted = whole.toString().reversed().chunked(3).joinToString(".").reversed()
    return "$currency $formatted"
}

@Composable
private fun IncomingPaymentDialog(
    payment: PaymentNotificationDto,
    onDismiss: () -> Unit,
) {
    // The dismiss request (back press or an outside tap) and the confirm button both call the same
    // onDismiss, so every way of closing the dialog follows one path.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("Entendido") } },
        title = { Text("Nuevo pago recibido") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Falls back to "COP" on its own when the payment carries no currency, as
                // NotificationItem does.
                Text(
                    text = formatAmount(payment.amount, payment.currency ?: "COP"),
                    color = CPTheme.colors.primary,
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold,
                )
                // Uses the same fallback order as NotificationItem, but ends with a sentence
                // announcing a new payment instead of a placeholder.
                Text(
                    text = payment.sender_name ?: payment.notification_message ?: payment.raw_notification ?: payment.notification_title ?: "Se detectó un nuevo pago.",
                    style = MaterialTheme.typography.bodyMedium,
                )
                // A null bank name is shown as a generic detected-bank label.
                Text(
                    text = payment.bank_name ?: "Banco detectado",
                    color = CPTheme.colors.textMuted,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        },
        containerColor = CPTheme.colors.backgroundModal,
        titleContentColor = CPTheme.colors.text,
        textContentColor = CPTheme.colors.textSecondary,
    )
}
