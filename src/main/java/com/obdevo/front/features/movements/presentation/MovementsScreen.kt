/*
 * Renders a pull-to-refresh, paginated list of payment notifications, driven entirely by the view
 * model's `uiState`. `MovementsScreen` always shows a header, a search field and bank filter
 * chips. It then picks exactly one body: skeletons, an error card, an empty card, or the movement
 * cards followed by a load-more footer. Every user action goes back through a view model callback
 * (refresh, search change, filter selection, `clearError`, `loadMore`), and the composables keep
 * no state besides scroll positions. The formatting helpers at the end turn the nullable DTO
 * fields into display text and fall back to placeholder strings.
 */
package com.obdevo.front.features.movements.presentation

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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CalendarToday
import androidx.compose.material.icons.outlined.Payments
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import com.obdevo.front.core.designsystem.components.CPGlassCard
import com.obdevo.front.core.designsystem.components.CPPrimaryButton
import com.obdevo.front.core.designsystem.components.CPTextField
import com.obdevo.front.core.designsystem.components.ObdeVoBackdrop
import com.obdevo.front.core.designsystem.theme.CPTheme
import com.obdevo.front.core.network.dto.PaymentNotificationDto

import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * The opt-in covers the experimental Material 3 APIs this screen uses.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MovementsScreen(viewModel: MovementsViewModel = viewModel()) {
    // Collection pauses while the lifecycle is below STARTED, and each new state value recomposes
    // the whole screen.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    ObdeVoBackdrop {
        // The refresh indicator stays visible as long as the view model keeps `isRefreshing` true,
        // so `refresh` must clear it when it finishes.
        PullToRefreshBox(
            isRefreshing = uiState.isRefreshing,
            onRefresh = { viewModel.refresh() },
            modifier = Modifier.fillMaxWidth()
        ) {
            LazyColumn(
                state = rememberLazyListState(),
                modifier = Modifier.fillMaxSize(),
                // The 120dp bottom keeps the last item (the load-more button) clear of the bottom bar.
                contentPadding = PaddingValues(start = 18.dp, top = 16.dp, end = 18.dp, bottom = 120.dp),
                verticalArrangement = Arrangement.spacedBy(20.dp)
            ) {
                // The header, search field and filter row sit outside the branching below, so
                // searching and filtering stay usable while loading or showing an error.
                item {
                    MovementsHeader(
                        totalCount = uiState.totalCount,
                        visibleCount = uiState.movements.size
                    )
                }
                // Each keystroke is forwarded as it comes; any debouncing or re-querying is up to
                // `onSearchQueryChange`.
                item {
                    CPTextField(
                        label = "Buscar",
                        value = uiState.searchQuery,
                        onValueChange = viewModel::onSearchQueryChange,
                        leadingIcon = Icons.Outlined.Search
                    )
                }
                item {
                    FilterRow(
                        selected = uiState.selectedBank,
                        onSelected = viewModel::onBankFilterSelected
                    )
                }
                // The branch order sets the priority. Loading beats an error, and an error beats
                // an empty list, so with `isLoading` true and an `errorMessage` set, only
                // skeletons appear.
                if (uiState.isLoading) {
                    // Three placeholder cards get string keys that stay stable across
                    // recompositions while loading.
                    items(3, key = { "skeleton-$it" }) {
                        MovementCardSkeleton()
                    }
                } else if (uiState.errorMessage != null) {
                    item {
                        // `orEmpty` only satisfies the non-null parameter, since the branch
                        // condition has already checked `errorMessage` against null.
                        InlineErrorCard(
                            message = uiState.errorMessage.orEmpty(),
                            onDismiss = viewModel::clearError
                        )
                    }
                } else if (uiState.movements.isEmpty()) {
                    item {
                        EmptyStateCard(
                            title = "No hay movimientos para mostrar",
                            message = "Cuando lleguen pagos registrados, aparecerán aquí con su referencia y estado de lectura."
                        )
                    }
                } else {
                    // The key is the DTO's `id`, or its `hashCode` when the id is null, so cards
                    // keep their identity when later pages are appended.
                    items(
                        items = uiState.movements,
                        key = { it.id ?: it.hashCode() }
                    ) { movement ->
                        MovementCard(movement)
                    }
                    // The footer exists only when at least one movement is shown, so an empty or
                    // failed list never offers "load more".
                    item {
                        LoadMoreSection(
                            isLoadingMore = uiState.isLoadingMore,
                            hasMore = uiState.hasMore,
                            loaded = uiState.movements.size,
                            total = uiState.totalCount,
                            onLoadMore = viewModel::loadMore
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun MovementsHeader(totalCount: Int, visibleCount: Int) {
    // Shows how many movements are loaded out of the server total, for example "20 visibles de 57"
    // after the first page.
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            text = "Movimientos",
            style = MaterialTheme.typography.headlineMedium,
            color = CPTheme.colors.text,
            fontWeight = FontWeight.Bold
        )
        Text(
            text = "Consulta pagos con búsqueda, filtros y carga progresiva.",
            style = MaterialTheme.typography.bodyMedium,
            color = CPTheme.colors.textMuted
        )
        CPGlassCard {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 14.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(
                    modifier = Modifier
                        .size(42.dp)
                        .clip(CircleShape)
                        .background(CPTheme.colors.primary.copy(alpha = 0.16f)),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = Icons.Outlined.Payments,
                        contentDescription = null,
                        tint = CPTheme.colors.primary
                    )
                }
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = "$visibleCount visibles de $totalCount",
                        style = MaterialTheme.typography.titleMedium,
                        color = CPTheme.colors.text,
                        fontWeight = FontWeight.SemiBold
                    )
                    Text(
                        text = "Desliza hacia abajo para recargar.",
                        style = MaterialTheme.typography.bodySmall,
                        color = CPTheme.colors.textMuted
                    )
                }
            }
        }
    }
}

@Composable
private fun FilterRow(
    selected: MovementBankFilter,
    onSelected: (MovementBankFilter) -> Unit
) {
    // Horizontal scrolling lets the chips overflow sideways on narrow screens instead of being
    // squeezed or clipped.
    Row(
        modifier = Modifier
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top
    ) {
        // One chip per enum entry, in declaration order. A chip is selected by equality with
        // `selected`, so exactly one is highlighted.
        MovementBankFilter.entries.forEach { item ->
            FilterChip(
                selected = selected == item,
                onClick = { onSelected(item) },
                label = { Text(item.label) }
            )
        }
    }
}

@Composable
private fun MovementCard(movement: PaymentNotificationDto) {
    // One card per notification. The amount falls back to "COP" as the currency code when the DTO
    // has none.
    CPGlassCard {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = formatAmount(movement.amount, movement.currency ?: "COP"),
                        style = MaterialTheme.typography.headlineSmall,
                        color = CPTheme.colors.primary,
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        text = movement.bank_name ?: "Banco no identificado",
                        style = MaterialTheme.typography.bodySmall,
                        color = CPTheme.colors.textMuted
                    )
                }
                StatusPill(movement.detection_status)
            }

            // The headline takes the first non-null of these fields. The elvis chain only skips
            // null, so an empty or blank `sender_name` still wins and shows as empty text.
            val senderName = movement.sender_name
                ?: movement.notification_message
                ?: movement.raw_notification
                ?: movement.notification_title
                ?: "Movimiento sin detalle"

            Text(
                text = senderName,
                style = MaterialTheme.typography.bodyLarge,
                color = CPTheme.colors.text,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )

            // The title appears as a secondary line only when it is non-blank. If the headline
            // itself fell back to `notification_title`, the same text shows twice.
            movement.notification_title?.let { title ->
                if (title.isNotBlank()) {
                    Text(
                        text = title,
                        style = MaterialTheme.typography.bodySmall,
                        color = CPTheme.colors.textSecondary,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }

            HorizontalDivider(color = CPTheme.colors.glassBorder)

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Date and time both come from `received_at`, and each one parses it separately.
                // An unparseable value yields "Fecha no disponible" and "--:--".
                MetaItem(
                    icon = Icons.Outlined.CalendarToday,
                    value = formatDate(movement.received_at),
                    modifier = Modifier.weight(1f)
                )
                MetaItem(
                    icon = Icons.Outlined.Schedule,
                    value = formatTime(movement.received_at),
                    modifier = Modifier.weight(1f)
                )
            }
        }
    }
}

@Composable
private fun MetaItem(icon: ImageVector, value: String, modifier: Modifier = Modifier) {
    // The caller passes the `weight` modifier, so the two meta items split the row width equally.
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            tint = CPTheme.colors.textMuted,
            modifier = Modifier.size(16.dp)
        )
        Text(
            text = value,
            style = MaterialTheme.typography.bodySmall,
            color = CPTheme.colors.textMuted,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

@Composable
private fun StatusPill(status: String?) {
    // Matching is exact and case-sensitive. Only "parsed" and "review" have their own styles; null
    // or any other status shows as "Pendiente".
    val (label, background, contentColor) = when (status) {
        "parsed" -> Triple("Detectado", CPTheme.colors.primary.copy(alpha = 0.16f), CPTheme.colors.primary)
        "review" -> Triple("En revisión", Color(0xFFFFD666).copy(alpha = 0.14f), Color(0xFFFFD666))
        else -> Triple("Pendiente", CPTheme.colors.surface.copy(alpha = 0.85f), CPTheme.colors.textMuted)
    }
    // `clip` comes before `background`, so the fill takes the pill shape, and `padding` after them
    // sits inside the colored area.
    Box(
        modifier = Modifier
            .clip(CPTheme.radii.pill)
            .background(background)
            .padding(horizontal = 12.dp, vertical = 8.dp)
    ) {
        Text(
            text = label,
            style = MaterialTheme.typography.labelSmall,
            color = contentColor,
            fontWeight = FontWeight.SemiBold
        )
    }
}

@Composable
internal fun EmptyStateCard(title: String, message: String) {
    // `internal` visibility lets other screens in the module reuse this card.
    CPGlassCard {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Text(
                text = title,
                style = MaterialTheme.typography.titleMedium,
                color = CPTheme.colors.text,
                fontWeight = FontWeight.SemiBold
            )
            Text(
                text = message,
                style = MaterialTheme.typography.bodyMedium,
                color = CPTheme.colors.textMuted
            )
        }
    }
}

@Composable
internal fun InlineErrorCard(message: String, onDismiss: () -> Unit, color: Color = CPTheme.colors.danger) {
    CPGlassCard {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = message,
                style = MaterialTheme.typography.bodySmall,
                color = color,
                modifier = Modifier.weight(1f)
            )
            // Here `onDismiss` is `viewModel::clearError`; the card stays on screen until
            // `errorMessage` becomes null.
            TextButton(onClick = onDismiss) { Text("Cerrar") }
        }
    }
}

@Composable
private fun LoadMoreSection(
    isLoadingMore: Boolean,
    hasMore: Boolean,
    loaded: Int,
    total: Int,
    onLoadMore: () -> Unit
) {
    // The counter line always shows. Below it, an in-flight load beats `hasMore`, so the button is
    // hidden while a page is loading, which keeps repeated taps from reaching `onLoadMore`.
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Text(
            text = "Mostrando $loaded de $total movimientos",
            style = MaterialTheme.typography.bodySmall,
            color = CPTheme.colors.textMuted
        )
        if (isLoadingMore) {
            CircularProgressIndicator(color = CPTheme.colors.primary)
        } else if (hasMore) {
            // The "20" is fixed label text; how many items arrive is decided by `loadMore`.
            CPPrimaryButton(text = "Cargar 20 más", onClick = onLoadMore)
        } else {
            Text(
                text = "Ya cargaste todo el historial disponible.",
                style = MaterialTheme.typography.bodySmall,
                color = CPTheme.colors.textMuted
            )
        }
    }
}

@Composable
private fun MovementCardSkeleton() {
    CPGlassCard {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The blocks mimic a real card: a short amount-sized bar, a full-width line and a
            // three-quarter-width line.
            SkeletonBlock(width = 120.dp, height = 26.dp)
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(16.dp)
                    .clip(CPTheme.radii.sm)
                    .background(CPTheme.colors.surface.copy(alpha = 0.85f))
            )
            Box(
                modifier = Modifier
                    .fillMaxWidth(0.75f)
                    .height(14.dp)
                    .clip(CPTheme.radii.sm)
                    .background(CPTheme.colors.surface.copy(alpha = 0.85f))
            )
        }
    }
}

@Composable
internal fun SkeletonBlock(width: Dp, height: Dp) {
    // All skeleton shapes use the same translucent surface fill and small radius, so placeholders
    // look consistent across screens.
    Box(
        modifier = Modifier
            .width(width)
            .height(height)
            .clip(CPTheme.radii.sm)
            .background(CPTheme.colors.surface.copy(alpha = 0.85f))
    )
}

// Groups the integer part in thousands separated by dots.
internal fun formatAmount(amount: Double?, currency: String): String {
    // A null amount returns the placeholder alone, without the currency prefix.
    val safeAmount = amount ?: return "Monto pendiente"
    // `toLong` truncates toward zero and drops the fraction, so 1234.99 becomes 1234.
    val whole = safeAmount.toLong()
    // Reversing makes `chunked(3)` group from the right. For 1234567, the reversed "7654321"
    // splits into "765", "432", "1", joins as "765.432.1" and reverses back to "1.234.567".
    val formatted = whole.toString().reversed().chunked(3).joinToString(".").reversed()
    // For example, 1234567.0 with "COP" gives "COP 1.234.567".
    return "$currency $formatted"
}

/**
 * Parses `value` and formats it as day, abbreviated month and year in the es-CO locale. The month
 * abbreviation text comes from the JDK's locale data.
 */
private fun formatDate(value: String?): String {
    val date = parseDate(value) ?: return "Fecha no disponible"
    val formatter = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale("es", "CO"))
    return date.format(formatter)
}

private fun formatTime(value: String?): String {
    val date = parseDate(value) ?: return "--:--"
    // `hh` is the 12-hour clock, so 14:05 local time prints as "02:05" followed by the locale's
    // afternoon marker.
    val formatter = DateTimeFormatter.ofPattern("hh:mm a", Locale("es", "CO"))
    return date.format(formatter)
}

private fun parseDate(value: String?): OffsetDateTime? {
    // Null, empty and whitespace-only strings short-circuit to null, so both callers show their
    // placeholders.
    if (value.isNullOrBlank()) return null
    return try {
        // The string must be ISO-8601 with an offset, such as one ending in "Z" or "+00:00". The
        // instant is then moved to the device's default zone, so a UTC timestamp displays in local
        // time.
        OffsetDateTime.parse(value).atZoneSameInstant(ZoneId.systemDefault()).toOffsetDateTime()
    } catch (e: Exception) {
        null
    }
}
