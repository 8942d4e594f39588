/*
 * Renders the home dashboard as one scrolling Compose column driven by HomeViewModel's uiState.
 * HomeScreen reads the profile, summary, notification list, loading flag and error message from
 * that state and passes slices of it down to private composables: a header with a greeting and
 * logout, a two-by-two grid of stat cards, and one card per recent payment. Control flows back up
 * only through the onLogout callback and the refresh button, which calls viewModel.refresh().
 * formatAmount is shared by the grid and the payment cards, so both show amounts the same way.
 */
package com.obdevo.front.features.home.presentation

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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AttachMoney
import androidx.compose.material.icons.rounded.Devices
import androidx.compose.material.icons.rounded.Logout
import androidx.compose.material.icons.rounded.NotificationsActive
import androidx.compose.material.icons.rounded.Receipt
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.obdevo.front.core.designsystem.components.CPGlassCard
import com.obdevo.front.core.designsystem.components.CPPrimaryButton
import com.obdevo.front.core.designsystem.components.ObdeVoBackdrop
import com.obdevo.front.core.designsystem.theme.CPTheme
import com.obdevo.front.core.network.dto.DashboardSummaryDto
import com.obdevo.front.core.network.dto.PaymentNotificationDto

@Composable
fun HomeScreen(
    onLogout: () -> Unit = {},
    viewModel: HomeViewModel = viewModel()
) {
    // Collection pauses while the lifecycle is below STARTED, and each new state value recomposes
    // the whole screen.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    ObdeVoBackdrop {
        // The padding comes after verticalScroll, so it sits inside the scrolled content and
        // scrolls with it. The header prefers the summary's business name over the profile's; if
        // both are null it shows its own fallback text.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = CPTheme.spacing.screenHorizontal)
                .padding(top = 56.dp, bottom = 24.dp)
        ) {
            // Top bar compacta
            HomeHeader(
                userName = uiState.me?.user?.name,
                businessName = uiState.summary?.business?.name ?: uiState.me?.business?.name,
                onLogout = onLogout
            )

            Spacer(Modifier.height(20.dp))

            // Cards de resumen
            if (uiState.isLoading && uiState.summary == null) {
                // The spinner appears only while loading with no summary yet. During a refresh
                // that already has a summary, the old grid stays on screen instead of blanking.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(220.dp),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(color = CPTheme.colors.primary)
                }
            } else {
                // The summary can still be null here, for example when loading ended with an
                // error. The grid then shows zero counts and "Monto pendiente".
                SummaryGrid(uiState.summary)
            }

            // The error is shown even when a stale summary is visible, so the two can appear
            // together.
            uiState.errorMessage?.let { msg ->
                Spacer(Modifier.height(12.dp))
                Text(msg, color = CPTheme.colors.danger, style = MaterialTheme.typography.bodySmall)
            }

            Spacer(Modifier.height(20.dp))

            // Últimos pagos recientes
            Text(
                text = "Ultimos pagos",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
                color = CPTheme.colors.text
            )
            Spacer(Modifier.height(8.dp))

            if (uiState.notifications.isEmpty()) {
                CPGlassCard {
                    Text(
                        text = when {
                            // The order of branches matters. A business with zero devices gets the
                            // no-devices message even if an error is also set. A null summary
                            // gives null == 0, which is false, so it falls through to the error or
                            // default text.
                            uiState.summary?.total_devices_count == 0 ->
                                "Este negocio todavía no tiene dispositivos asignados."
                            uiState.errorMessage != null ->
                                "No se pudieron cargar los pagos recientes."
                            else ->
                                "Aun no hay notificaciones de pago."
                        },
                        style = MaterialTheme.typography.bodyMedium,
                        color = CPTheme.colors.textMuted
                    )
                }
            } else {
                // At most ten notifications are drawn. Each one is preceded by its own 8 dp
                // spacer, so the first card sits 16 dp below the title.
                uiState.notifications.take(10).forEach { n ->
                    Spacer(Modifier.height(8.dp))
                    HomeScreenNotificationItem(n)
                }
            }

            // The button is the only way to re-request data from this screen; nothing here reloads
            // automatically.
            Spacer(Modifier.height(20.dp))

            // Acción primaria: refrescar
            CPPrimaryButton(
                text = "Refrescar",
                onClick = { viewModel.refresh() }
            )
        }
    }
}

@Composable
private fun HomeHeader(
    userName: String?,
    businessName: String?,
    onLogout: () -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(44.dp)
                .clip(CircleShape),
            contentAlignment = Alignment.Center
        ) {
            // The icon has a null contentDescription, so accessibility services treat it as
            // decorative.
            Icon(
                imageVector = Icons.Rounded.Receipt,
                contentDescription = null,
                modifier = Modifier.size(36.dp),
                tint = CPTheme.colors.primary
            )
        }
        Spacer(Modifier.size(12.dp))
        // Weight 1f gives this column all the width left over, which pins the logout button to the
        // row's right edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                "Hola, ${userName ?: "usuario"}",
                style = MaterialTheme.typography.titleMedium,
                color = CPTheme.colors.text,
                fontWeight = FontWeight.Bold
            )
            Text(
                businessName ?: "Sin negocio",
                style = MaterialTheme.typography.bodySmall,
                color = CPTheme.colors.textMuted
            )
        }
        // The header does not handle logout itself; it only forwards the tap to the caller's
        // onLogout.
        IconButton(onClick = onLogout) {
            Icon(
                Icons.Rounded.Logout,
                contentDescription = "Cerrar sesion",
                tint = CPTheme.colors.textMuted
            )
        }
    }
}

@Composable
private fun SummaryGrid(summary: DashboardSummaryDto?) {
    // The currency falls back to "COP" when the summary or its business is null. The same code
    // then labels the today total.
    val currency = summary?.business?.currency ?: "COP"
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Each card in a row gets weight 1f, so the two cards split the row width equally,
            // minus the 12 dp gap.
            StatCard(
                icon = Icons.Rounded.AttachMoney,
                label = "Total de hoy",
                value = formatAmount(summary?.today_total_amount, currency),
                modifier = Modifier.weight(1f)
            )
            StatCard(
                icon = Icons.Rounded.NotificationsActive,
                label = "Pagos hoy",
                value = (summary?.today_payments_count ?: 0).toString(),
                modifier = Modifier.weight(1f)
            )
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            StatCard(
                icon = Icons.Rounded.Devices,
                label = "Dispositivos online",
                value = (summary?.online_devices_count ?: 0).toString(),
                modifier = Modifier.weight(1f)
            )
            // Both device cards use the same Devices icon and differ only by label.
            StatCard(
                icon = Icons.Rounded.Devices,
                label = "Total dispositivos",
                value = (summary?.total_devices_count ?: 0).toString(),
                modifier = Modifier.weight(1f)
            )
        }
    }
}

@Composable
private fun StatCard(
    icon: ImageVector,
    label: String,
    value: String,
    modifier: Modifier = Modifier
) {
    // The caller's modifier goes on the card itself, so the weight from SummaryGrid sizes the card
    // and not the inner column.
    CPGlassCard(modifier = modifier) {
        Column(modifier = Modifier.padding(16.dp)) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(22.dp),
                tint = CPTheme.colors.primary
            )
            Spacer(Modifier.height(8.dp))
            Text(
                text = value,
                style = MaterialTheme.typography.headlineSmall,
                color = CPTheme.colors.text,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = label,
                style = MaterialTheme.typography.bodySmall,
                color = CPTheme.colors.textMuted
            )
        }
    }
}

@Composable
private fun HomeScreenNotificationItem(n: PaymentNotificationDto) {
    // The currency comes from the notification itself, with a "COP" fallback, independent of the
    // business currency used in the grid.
    val currency = n.currency ?: "COP"
    CPGlassCard {
        Column(modifier = Modifier.padding(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = formatAmount(n.amount, currency),
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.titleMedium,
                    color = CPTheme.colors.primary,
                    fontWeight = FontWeight.Bold
                )
                // Any other detection_status, including null, shows "-".
                Text(
                    text = when (n.detection_status) {
                        "parsed" -> "Detectado"
                        "review" -> "En revisión"
                        else -> "-"
                    },
                    style = MaterialTheme.typography.labelSmall,
                    color = CPTheme.colors.textMuted
                )
            }
            Spacer(Modifier.height(4.dp))
            // The first non-null field wins, in this order. The elvis chain skips only null, so an
            // empty sender_name is shown as empty text rather than falling through.
            Text(
                text = n.sender_name
                    ?: n.notification_message
                    ?: n.raw_notification
                    ?: n.notification_title
                    ?: "(sin detalle)",
                style = MaterialTheme.typography.bodySmall,
                color = CPTheme.colors.textSecondary
            )
            // The timestamp is shown exactly as received, with no parsing or formatting, and the
            // line is left out when it is null.
            n.received_at?.let { ts ->
                Text(
                    text = ts,
                    style = MaterialTheme.typography.labelSmall,
                    color = CPTheme.colors.textMuted
                )
            }
        }
    }
}

private fun formatAmount(amount: Double?, currency: String): String {
    // A null amount returns this text with no currency prefix.
    if (amount == null) return "Monto pendiente"
    // toLong drops the fraction without rounding, so 1234567.89 becomes 1234567.
    val intValue = amount.toLong()
    // The digits are grouped from the right. For example, "1234567" reversed is "7654321", which
    // chunks into "765", "432" and "1", joins to "765.432.1", and reverses to "1.234.567". Values
    // with three or fewer digits, such as 100, stay as one chunk with no separator.
    val formatted = intValue.toString().reversed().chunked(3).joinToString(".").reversed()
    // The currency code goes before the number with a single space, giving for example "COP
    // 1.234.567".
    return "$currency $formatted"
}
