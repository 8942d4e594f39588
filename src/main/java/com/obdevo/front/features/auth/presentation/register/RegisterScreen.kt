/*
 * Builds the registration screen in Compose. It reads the view model's UI state with lifecycle
 * awareness and passes any success token to the caller exactly once. It then lays out, in one
 * scrollable column over the brand backdrop, a header with a back button, a glass card holding the
 * form content, an illustration and a tagline. The form content receives the same view model, the
 * current state and the navigation callbacks.
 */
package com.obdevo.front.features.auth.presentation.register

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.obdevo.front.R
import com.obdevo.front.core.designsystem.components.BrandHeader
import com.obdevo.front.core.designsystem.components.CPGlassCard
import com.obdevo.front.core.designsystem.components.ObdeVoBackdrop
import com.obdevo.front.core.designsystem.theme.CPTheme

@Composable
fun RegisterScreen(
    onBackClick: () -> Unit = {},
    onRegisterSuccess: (String) -> Unit = {},
    onLoginClick: () -> Unit = {},
    onOpenTerms: () -> Unit = {},
    onOpenPrivacy: () -> Unit = {},
    viewModel: RegisterViewModel = viewModel(),
) {
    // Collection runs only while the lifecycle is at least STARTED, and the by delegate recomposes
    // the screen on every new state value.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    // Hand the token over once and clear it so the callback does not fire again
    LaunchedEffect(uiState.successToken) {
        // The effect restarts whenever successToken changes, including when it goes back to null,
        // so a null token just returns without calling anything.
        val token = uiState.successToken ?: return@LaunchedEffect
        onRegisterSuccess(token)
        viewModel.consumeRegisterSuccess()
    }

    ObdeVoBackdrop {
        // The padding modifiers come after verticalScroll, so they pad the scrolled content and
        // not the viewport. The 52 dp top space therefore scrolls away with the header.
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
                title = "Crea tu cuenta",
                subtitle = "Solo necesitamos tu nombre, correo y contraseña.",
                showBackButton = true,
                onBackClick = onBackClick,
            )

            Spacer(modifier = Modifier.height(24.dp))

            CPGlassCard {
                // rememberUpdatedState keeps the same State instance across recompositions and
                // only refreshes its value to the latest uiState. invoke() is then called on the
                // content object inside the card's scope.
                with(RegisterScreenCardContent(
                    viewModel = viewModel,
                    state = rememberUpdatedState(uiState),
                    onOpenTerms = onOpenTerms,
                    onOpenPrivacy = onOpenPrivacy,
                    onLoginClick = onLoginClick
                )) { invoke() }
            }

            Spacer(modifier = Modifier.height(18.dp))

            // A null contentDescription marks the art as decorative for accessibility, and align
            // overrides the column's Start alignment to center it.
            Image(
                painter = painterResource(R.drawable.art_01),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .size(210.dp)
            )

            // This text is also centered explicitly, while the header and card keep the column's
            // start alignment.
            Text(
                text = "Tu negocio listo para confirmar pagos",
                color = CPTheme.colors.textMuted,
                fontWeight = FontWeight.Medium,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.align(Alignment.CenterHorizontally)
            )
        }
    }
}
