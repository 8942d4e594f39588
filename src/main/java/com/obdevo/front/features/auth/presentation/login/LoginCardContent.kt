/*
 * Draws the login card from the current LoginUiState and sends each user action either to
 * LoginViewModel or to the navigation callbacks passed in at construction. Text, checkbox and
 * button events go to the view model's handlers, which must update the state so the controlled
 * fields show the change. The isLoading flag drives the layout: it disables every input, changes
 * the login button label and adds a spinner. Reading state.value inside Content makes the
 * composable recompose whenever that state changes.
 */
package com.obdevo.front.features.auth.presentation.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.obdevo.front.core.designsystem.components.CPLinkText
import com.obdevo.front.core.designsystem.components.CPPasswordField
import com.obdevo.front.core.designsystem.components.CPPrimaryButton
import com.obdevo.front.core.designsystem.components.CPSecondaryButton
import com.obdevo.front.core.designsystem.components.CPTextField
import com.obdevo.front.core.designsystem.theme.CPTheme

/**
 * Holds no state of its own. The view model, the observed state and the two callbacks are fixed
 * when the instance is created, so any new callback needs a new instance.
 */
internal class LoginCardContent(
    private val viewModel: LoginViewModel,
    private val state: State<LoginUiState>,
    private val onForgotPasswordClick: () -> Unit,
    private val onRegisterClick: () -> Unit,
) {
    /**
     * Because the receiver is BoxScope, Content can only be called from inside a Box content
     * lambda.
     */
    @Composable
    fun BoxScope.Content() {
        // Puts 14dp between each pair of children, including the error text and spinner rows when
        // they appear, so the card grows taller in those states.
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // A controlled field: it shows only state.value.email. If onEmailChange does not store
            // the new text, typing has no visible effect.
            CPTextField(
                value = state.value.email,
                onValueChange = viewModel::onEmailChange,
                placeholder = "ana@example.com",
                label = "Correo electronico",
                leadingIcon = Icons.Outlined.Email,
                enabled = !state.value.isLoading,
            )
            // Works like the email field, with the value taken from state.value.password and edits
            // passed to onPasswordChange.
            CPPasswordField(
                value = state.value.password,
                onValueChange = viewModel::onPasswordChange,
                label = "Contrasena",
                leadingIcon = Icons.Outlined.Lock,
                enabled = !state.value.isLoading,
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Shows rememberMe and sends each toggle to the view model, which must write it
                // back before the check mark changes.
                Checkbox(
                    checked = state.value.rememberMe,
                    onCheckedChange = viewModel::onRememberMeChange,
                    enabled = !state.value.isLoading,
                    colors = CheckboxDefaults.colors(
                        checkedColor = CPTheme.colors.primary,
                        uncheckedColor = CPTheme.colors.borderLight,
                        checkmarkColor = CPTheme.colors.secondaryDark,
                    ),
                )
                Text(
                    "Recordarme",
                    style = MaterialTheme.typography.bodyMedium,
                    color = CPTheme.colors.textSecondary,
                )
                // The weighted spacer takes all the leftover width, which pushes the
                // forgot-password link to the right edge.
                Spacer(Modifier.weight(1f))
                CPLinkText("Olvidaste tu contrasena?", onClick = onForgotPasswordClick)
            }
            // The error line appears only when errorMessage is non-null. An empty string still
            // adds an empty Text, which also takes a 14dp gap.
            if (state.value.errorMessage != null) {
                Text(
                    text = state.value.errorMessage!!,
                    style = MaterialTheme.typography.bodySmall,
                    color = CPTheme.colors.danger,
                )
            }
            // Disabled while isLoading is true, so further taps cannot call onLoginClick again
            // until loading ends.
            CPPrimaryButton(
                text = if (state.value.isLoading) "Ingresando..." else "Iniciar sesion",
                onClick = viewModel::onLoginClick,
                enabled = !state.value.isLoading,
            )
            // The spinner is added below the button only during loading, centred by the full-width
            // row.
            if (state.value.isLoading) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(22.dp),
                        strokeWidth = 2.dp,
                        color = CPTheme.colors.primary,
                    )
                }
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Both dividers have weight 1f, so they split the leftover width equally and keep
                // the text centred.
                HorizontalDivider(Modifier.weight(1f), color = CPTheme.colors.border)
                Text(
                    "  o continua con  ",
                    style = MaterialTheme.typography.bodySmall,
                    color = CPTheme.colors.textMuted,
                )
                HorizontalDivider(Modifier.weight(1f), color = CPTheme.colors.border)
            }
            // Social sign-in buttons have no action attached
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Equal weights give each social button the same share of the row width.
                CPSecondaryButton(
                    text = "Google",
                    onClick = {},
                    modifier = Modifier.weight(1f),
                )
                CPSecondaryButton(
                    text = "Apple",
                    onClick = {},
                    modifier = Modifier.weight(1f),
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
            ) {
                Text(
                    "No tienes cuenta? ",
                    style = MaterialTheme.typography.bodyMedium,
                    color = CPTheme.colors.textSecondary,
                )
                // Calls only the caller's onRegisterClick and never touches the view model, so it
                // still works while login is loading.
                CPLinkText("Registrate", onClick = onRegisterClick)
            }
        }
    }
}
