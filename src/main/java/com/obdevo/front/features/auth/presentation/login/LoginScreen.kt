/*
 * Lays out the login screen on the app backdrop: a brand header, then a glass card filled by
 * LoginCardContent. That card is built from the view model, the collected state, and the
 * forgot-password and register callbacks. Beyond layout, the screen only turns each token from
 * loginSuccess into a call to onLoginSuccess.
 */
package com.obdevo.front.features.auth.presentation.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.obdevo.front.core.designsystem.components.BrandHeader
import com.obdevo.front.core.designsystem.components.CPGlassCard
import com.obdevo.front.core.designsystem.components.ObdeVoBackdrop
import com.obdevo.front.core.designsystem.theme.CPTheme

@Composable
fun LoginScreen(
    onLoginSuccess: (String) -> Unit = {},
    onNavigateToRegister: () -> Unit = {},
    onNavigateToForgotPassword: () -> Unit = {},
    viewModel: LoginViewModel = viewModel(),
) {
    // Kept as a State, which the card reads itself.
    val state = viewModel.uiState.collectAsStateWithLifecycle()

    // Keyed on Unit, so one collector hands on each token for as long as the screen is shown.
    LaunchedEffect(Unit) {
        viewModel.loginSuccess.collect { token -> onLoginSuccess(token) }
    }

    ObdeVoBackdrop {
        // verticalScroll comes before the paddings, so the 52 dp top and 20 dp bottom space
        // scrolls with the form on small screens instead of staying fixed.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = CPTheme.spacing.screenHorizontal)
                .padding(top = 52.dp, bottom = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            BrandHeader(
                title = "Bienvenido",
                subtitle = "Inicia sesion para confirmar los pagos de tu negocio.",
            )

            Spacer(modifier = Modifier.height(24.dp))

            CPGlassCard {
                // Content is a member of LoginCardContent, so with makes that new object the
                // receiver for the call.
                with(LoginCardContent(viewModel, state, onNavigateToForgotPassword, onNavigateToRegister)) {
                    Content()
                }
            }
        }
    }
}
