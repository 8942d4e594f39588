/*
 * Draws the code-verification step of password recovery: a header naming the email from the view
 * model's state, then a glass card built from the view model, that collected state and the
 * change-email callback. A coroutine listens to the view model's one-off events and calls
 * onCodeVerified only for CodeVerified. OtpCodeInput draws one box per entry of digits and reports
 * each edit as onDigitChange(index, value). It keeps no digits itself, so the caller must store
 * each change and pass the updated list back in, or the boxes will not show what was typed.
 */
package com.obdevo.front.features.auth.presentation.recovery

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import com.obdevo.front.core.designsystem.components.BrandHeader
import com.obdevo.front.core.designsystem.components.CPGlassCard
import com.obdevo.front.core.designsystem.components.ObdeVoBackdrop
import com.obdevo.front.core.designsystem.theme.CPTheme

import kotlinx.coroutines.delay

/**
 * Pantalla usada para verificar el código de recuperación enviado.
 */
@Composable
fun VerifyCodeScreen(
    onBack: () -> Unit = {},
    onCodeVerified: () -> Unit = {},
    onChangeEmail: () -> Unit = {},
    viewModel: PasswordResetViewModel = viewModel()
) {
    // Collection follows the lifecycle, and the State object is handed on unread so the card reads
    // the current value itself.
    val state = viewModel.uiState.collectAsStateWithLifecycle()

    // Redirigir al reseteo cuando el código fue verificado
    LaunchedEffect(Unit) {
        // Keyed on Unit, the collector starts once when the screen enters composition and lives
        // until it leaves; all other event types are ignored here.
        viewModel.events.collect { event ->
            if (event is PasswordResetEvent.CodeVerified) {
                onCodeVerified()
            }
        }
    }

    ObdeVoBackdrop {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = CPTheme.spacing.screenHorizontal)
                .padding(top = 48.dp, bottom = 20.dp)
        ) {
            BrandHeader(
                title = "Verifica tu codigo",
                subtitle = "Enviamos un codigo a ${state.value.email.ifBlank { "tu correo" }}.",
                showBackButton = true,
                onBackClick = onBack
            )

            Spacer(Modifier.height(24.dp))

            CPGlassCard {
                // The card binds code entry, verify and resend to the view model itself.
                VerifyCodeScreenCardContent(viewModel, state, onChangeEmail)(this)
            }
        }
    }
}

@Composable
internal fun OtpCodeInput(
    digits: List<String>,
    enabled: Boolean,
    onDigitChange: (Int, String) -> Unit
) {
    // One requester per box, kept across recompositions because remember has no key.
    val focusRequesters = remember { List(digits.size) { FocusRequester() } }

    LaunchedEffect(Unit) {
        // The short wait gives the fields time to attach before the first box asks for focus, and
        // runCatching discards any exception that request throws.
        delay(150)
        runCatching {
            focusRequesters.firstOrNull()?.requestFocus()
        }
    }

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        digits.forEachIndexed { index, digit ->
            OutlinedTextField(
                value = TextFieldValue(
                    text = digit,
                    selection = TextRange(digit.length)
                ),
                onValueChange = { newValue ->
                    val raw = newValue.text

                    if (raw.isEmpty()) {
                        // Clearing a box reports an empty string and leaves focus where it is.
                        onDigitChange(index, "")
                    } else {
                        // Only the last typed character is kept for this box
                        val lastChar = raw.last().toString()
                        // The kept character is not checked for being a digit, so the number
                        // keyboard is the only restriction on what gets through.
                        onDigitChange(index, lastChar)

                        // Focus moves forward only from boxes before the last; with six boxes,
                        // typing in index 5 keeps focus there.
                        if (index < focusRequesters.lastIndex) {
                            runCatching { focusRequesters[index + 1].requestFocus() }
                        }
                    }
                },
                modifier = Modifier
                    .weight(1f)
                    .focusRequester(focusRequesters[index]),
                enabled = enabled,
                textStyle = LocalTextStyle.current.copy(
                    fontSize = MaterialTheme.typography.titleLarge.fontSize,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center
                ),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.NumberPassword,
                    imeAction = if (index == digits.lastIndex) ImeAction.Done else ImeAction.Next
                ),
                singleLine = true,
                shape = RoundedCornerShape(12.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = CPTheme.colors.text,
                    unfocusedTextColor = CPTheme.colors.text,
                    focusedContainerColor = CPTheme.colors.inputBackground,
                    unfocusedContainerColor = CPTheme.colors.inputBackground,
                    cursorColor = CPTheme.colors.primary,
                    focusedBorderColor = CPTheme.colors.borderFocus,
                    unfocusedBorderColor = CPTheme.colors.inputBorder
                )
            )
        }
    }

    Spacer(Modifier.width(0.dp))
}
