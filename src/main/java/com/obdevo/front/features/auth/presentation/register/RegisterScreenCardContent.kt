/*
 * Renders the registration form inside a box: name, email and password fields, a legal-acceptance
 * checkbox with links to terms and privacy, an optional error line, the submit button, a loading
 * spinner and a sign-in link. Each input shows a value read from the shared UI state and sends
 * each edit to a matching view-model method, so the screen keeps no local copy of what was typed.
 * The isLoading flag drives the card: while it is true the fields, the checkbox and the button are
 * disabled, the button label changes and a spinner appears. Navigation is left to the three
 * callbacks passed in, which are only invoked here.
 */
package com.obdevo.front.features.auth.presentation.register

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.CircularProgressIndicator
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
import com.obdevo.front.core.designsystem.components.CPTextField
import com.obdevo.front.core.designsystem.theme.CPTheme

/**
 * Holds the view model that receives edits and the submit click, the state it publishes, and the
 * navigation callbacks. Because state is a Compose State, reading state.value during composition
 * makes this content recompose whenever a new RegisterUiState is set.
 */
internal class RegisterScreenCardContent(
    private val viewModel: RegisterViewModel,
    private val state: State<RegisterUiState>,
    private val onOpenTerms: () -> Unit,
    private val onOpenPrivacy: () -> Unit,
    private val onLoginClick: () -> Unit,
) {

    /**
     * Declared as an extension on BoxScope, so it can only be called where a BoxScope receiver is
     * in scope, such as inside a Box content lambda.
     */
    @Composable
    operator fun BoxScope.invoke() {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            CPTextField(
                label = "Nombre",
                value = state.value.fullName,
                onValueChange = viewModel::fullNameChanged,
                leadingIcon = Icons.Outlined.Person,
                placeholder = "Ana Lopez",
                enabled = !state.value.isLoading,
            )

            CPTextField(
                label = "Correo electronico",
                value = state.value.email,
                onValueChange = viewModel::emailChanged,
                leadingIcon = Icons.Outlined.Email,
                placeholder = "ana@example.com",
                enabled = !state.value.isLoading,
            )

            CPPasswordField(
                label = "Contrasena",
                value = state.value.password,
                onValueChange = viewModel::passwordChanged,
                leadingIcon = Icons.Outlined.Lock,
                placeholder = "Minimo 8 caracteres",
                enabled = !state.value.isLoading,
            )

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // The checkbox gets its checked value from acceptLegal, and onCheckedChange sends
                // the new boolean to the view model.
                Checkbox(
                    checked = state.value.acceptLegal,
                    onCheckedChange = viewModel::acceptLegalChanged,
                    enabled = !state.value.isLoading,
                    colors = CheckboxDefaults.colors(
                        checkedColor = CPTheme.colors.primary,
                        uncheckedColor = CPTheme.colors.borderLight,
                        checkmarkColor = CPTheme.colors.secondaryDark,
                    ),
                )

                // weight(1f) gives the text column the row's remaining width beside the checkbox.
                // The 10.dp top padding moves the text down next to the checkbox, because the row
                // aligns its children to the top.
                Column(
                    modifier = Modifier.weight(1f).padding(top = 10.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        text = "Acepto los siguientes documentos:",
                        style = MaterialTheme.typography.bodyMedium,
                        color = CPTheme.colors.textSecondary,
                    )
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The legal links have no enabled flag, so they stay clickable while a
                        // request is loading.
                        CPLinkText(
                            text = "Terminos y condiciones",
                            onClick = onOpenTerms,
                        )
                        Text(
                            text = " y ",
                            style = MaterialTheme.typography.bodyMedium,
                            color = CPTheme.colors.textSecondary,
                        )
                        CPLinkText(
                            text = "Politica de privacidad",
                            onClick = onOpenPrivacy,
                        )
                    }
                }
            }

            // When errorMessage is null nothing is emitted, so the column adds no spacing gap for
            // a missing error.
            state.value.errorMessage?.let {
                Text(text = it, color = CPTheme.colors.danger, style = MaterialTheme.typography.bodySmall)
            }

            // Disabling the button while isLoading is true stops it from calling registerClicked
            // again until the state leaves the loading phase.
            CPPrimaryButton(
                text = if (state.value.isLoading) "Creando cuenta..." else "Crear cuenta",
                onClick = viewModel::registerClicked,
                enabled = !state.value.isLoading,
            )

            // The spinner appears below the button only during loading, and it disappears when
            // isLoading turns false again.
            if (state.value.isLoading) {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(22.dp),
                        color = CPTheme.colors.primary,
                        strokeWidth = 2.dp,
                    )
                }
            }

            // Like the legal links, the sign-in link ignores isLoading and can be used at any
            // time.
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
                Text(
                    text = "Ya tienes cuenta? ",
                    style = MaterialTheme.typography.bodyMedium,
                    color = CPTheme.colors.textSecondary,
                )
                CPLinkText(
                    text = "Inicia sesion",
                    onClick = onLoginClick,
                )
            }
        }
    }
}
