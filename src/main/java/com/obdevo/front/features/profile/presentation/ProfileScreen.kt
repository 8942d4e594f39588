package com.obdevo.front.features.profile.presentation

import androidx.compose.foundation.background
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.HelpOutline
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material.icons.automirrored.outlined.Logout
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.SupportAgent
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.obdevo.front.core.designsystem.components.CPGlassCard
import com.obdevo.front.core.designsystem.components.CPListItem
import com.obdevo.front.core.designsystem.components.ObdeVoBackdrop
import com.obdevo.front.core.designsystem.theme.CPTheme

/**
 * The "Mi cuenta" tab: the signed-in user and the entries to the account screens. Logout first
 * clears the session through the view model, then hands on to the caller.
 */
@Composable
fun ProfileScreen(
    onNavigateToEdit: () -> Unit = {},
    onNavigateToChangePassword: () -> Unit = {},
    onNavigateToHelpCenter: () -> Unit = {},
    onNavigateToContactUs: () -> Unit = {},
    onLogout: () -> Unit = {},
    viewModel: ProfileViewModel = viewModel(),
) {
    val state by viewModel.state.collectAsStateWithLifecycle()

    // The view model outlives the tab, so /me is reloaded each time the tab is shown.
    LaunchedEffect(Unit) { viewModel.fetch() }

    val accountItems = listOf(
        CPListItem(Icons.Outlined.Person, "Informacion personal", "Nombre y correo electronico", onClick = onNavigateToEdit),
        CPListItem(Icons.Outlined.Lock, "Cambiar contrasena", "Actualiza tu clave de acceso", onClick = onNavigateToChangePassword),
    )
    val supportItems = listOf(
        CPListItem(Icons.AutoMirrored.Outlined.HelpOutline, "Centro de ayuda", "Preguntas frecuentes y politicas", onClick = onNavigateToHelpCenter),
        CPListItem(Icons.Outlined.SupportAgent, "Contactanos", "Escribe a nuestro equipo de soporte", onClick = onNavigateToContactUs),
    )
    val logoutItem = CPListItem(
        icon = Icons.AutoMirrored.Outlined.Logout,
        title = if (state.isLoggingOut) "Cerrando sesion..." else "Cerrar sesion",
        tint = CPTheme.colors.danger,
        onClick = { viewModel.onLogoutClicked(onLogout) },
    )

    ObdeVoBackdrop {
        // The bottom padding keeps the last rows clear of the bottom bar drawn over the tab.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp)
                .padding(top = 56.dp, bottom = 120.dp),
        ) {
            Text(
                text = "Mi cuenta",
                style = MaterialTheme.typography.headlineMedium,
                color = CPTheme.colors.text,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(16.dp))

            CPGlassCard {
                Column(modifier = Modifier.padding(16.dp)) {
                    val user = state.user
                    if (user == null && state.isLoading) {
                        Text("Cargando perfil...", style = MaterialTheme.typography.bodyMedium, color = CPTheme.colors.textMuted)
                    } else {
                        Text(
                            text = user?.name ?: "Sin nombre",
                            style = MaterialTheme.typography.titleLarge,
                            color = CPTheme.colors.text,
                            fontWeight = FontWeight.SemiBold,
                        )
                        Text(
                            text = user?.email.orEmpty(),
                            style = MaterialTheme.typography.bodyMedium,
                            color = CPTheme.colors.textMuted,
                        )
                    }
                    state.errorMessage?.let {
                        Spacer(Modifier.height(8.dp))
                        Text(it, style = MaterialTheme.typography.bodySmall, color = CPTheme.colors.danger)
                    }
                }
            }

            Spacer(Modifier.height(20.dp))
            ProfileSection(title = "Cuenta", items = accountItems)
            Spacer(Modifier.height(20.dp))
            ProfileSection(title = "Soporte", items = supportItems)
            Spacer(Modifier.height(20.dp))
            CPGlassCard { ProfileRow(logoutItem) }
        }
    }
}

@Composable
private fun ProfileSection(title: String, items: List<CPListItem>) {
    Text(
        text = title,
        style = MaterialTheme.typography.titleMedium,
        color = CPTheme.colors.text,
        fontWeight = FontWeight.SemiBold,
    )
    Spacer(Modifier.height(8.dp))
    CPGlassCard {
        Column { items.forEach { ProfileRow(it) } }
    }
}

@Composable
private fun ProfileRow(item: CPListItem) {
    val tint = item.tint ?: CPTheme.colors.primary
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = item.onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(CircleShape)
                .background(tint.copy(alpha = 0.16f)),
            contentAlignment = Alignment.Center,
        ) {
            Icon(item.icon, contentDescription = null, tint = tint)
        }
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = item.title,
                style = MaterialTheme.typography.titleSmall,
                color = item.tint ?: CPTheme.colors.text,
                fontWeight = FontWeight.SemiBold,
            )
            item.subtitle?.let {
                Text(it, style = MaterialTheme.typography.bodySmall, color = CPTheme.colors.textMuted)
            }
        }
        Icon(Icons.AutoMirrored.Outlined.KeyboardArrowRight, contentDescription = null, tint = CPTheme.colors.textMuted)
    }
}
