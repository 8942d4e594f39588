/*
 * Renders a change-password form whose field values, messages and busy flag all come from the view
 * model's uiState, so the screen holds no form state of its own. Each keystroke goes back through
 * the view model's change handlers, and the button calls save. While isSaving is true, the three
 * fields and the button are disabled and a small spinner shows under the button. Once the state
 * reports completed, a short pause lets the user see the result before the form is reset and
 * onDone is invoked.
 */
package com.obdevo.front.features.profile.presentation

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
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.LockReset
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.obdevo.front.core.designsystem.components.CPGlassCard
import com.obdevo.front.core.designsystem.components.CPPasswordField
import com.obdevo.front.core.designsystem.components.CPPrimaryButton
import com.obdevo.front.core.designsystem.components.ObdeVoBackdrop
import com.obdevo.front.core.designsystem.theme.CPTheme
import kotlinx.coroutines.delay

/**
 * The default viewModel() gets the instance scoped to the nearest ViewModelStoreOwner; callers may
 * pass another instance instead.
 */
@Composable
fun ChangePasswordScreen(
    onBack: () -> Unit = {},
    onDone: () -> Unit = {},
    viewModel: ChangePasswordViewModel = viewModel(),
) {
    // Collection pauses while the lifecycle is below STARTED, and each new state value recomposes
    // the whole screen.
    val state by viewModel.uiState.collectAsStateWithLifecycle()

    // The effect exists only while completed is true; if completed turns false before the delay
    // ends, the effect leaves composition and its coroutine is cancelled, so neither reset nor
    // onDone runs.
    if (state.completed) {
        // The Unit key means the block starts once each time completed becomes true, not on every
        // recomposition that happens meanwhile.
        LaunchedEffect(Unit) {
            // After completion the form stays on screen for 700 ms, so a success message has time
            // to be read before navigation.
            delay(700)
            // The view model outlives this screen, so the next visit starts from an empty form.
            viewModel.reset()
            // There is no suspension point between reset and onDone, so onDone still runs in this
            // same pass even if reset clears completed and the effect is removed on the next
            // recomposition.
            onDone()
        }
    }

    ObdeVoBackdrop {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp)
                .padding(top = 40.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack) {
                    Icon(Icons.Outlined.ArrowBack, contentDescription = "Volver", tint = CPTheme.colors.text)
                }
                Spacer(Modifier.size(4.dp))
                Text(text = "Cambiar contrasena", style = MaterialTheme.typography.titleLarge, color = CPTheme.colors.text, fontWeight = FontWeight.Bold)
            }

            Spacer(Modifier.height(20.dp))

            CPGlassCard {
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Every field is disabled while isSaving is true, so the values being saved
                    // cannot change during the request.
                    CPPasswordField(
                        value = state.current,
                        onValueChange = viewModel::onCurrentChange,
                        label = "Contrasena actual",
                        leadingIcon = Icons.Outlined.Lock,
                        enabled = !state.isSaving,
                    )
                    Spacer(Modifier.height(12.dp))
                    CPPasswordField(
                        value = state.new,
                        onValueChange = viewModel::onNewChange,
                        label = "Nueva contrasena",
                        leadingIcon = Icons.Outlined.LockReset,
                        enabled = !state.isSaving,
                    )
                    Spacer(Modifier.height(12.dp))
                    CPPasswordField(
                        value = state.confirm,
                        onValueChange = viewModel::onConfirmChange,
                        label = "Confirmar nueva contrasena",
                        leadingIcon = Icons.Outlined.LockReset,
                        enabled = !state.isSaving,
                    )

                    // The spacer sits inside let, so no gap is left when there is no error to
                    // show.
                    state.errorMessage?.let { error ->
                        Spacer(Modifier.height(8.dp))
                        Text(
                            text = error,
                            style = MaterialTheme.typography.bodySmall,
                            color = CPTheme.colors.danger,
                        )
                    }

                    // Error and success are checked separately, so both lines appear if the state
                    // carries both messages at once.
                    state.successMessage?.let { ok ->
                        Spacer(Modifier.height(8.dp))
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(
                                Icons.Rounded.CheckCircle,
                                contentDescription = null,
                                modifier = Modifier.size(16.dp),
                                tint = CPTheme.colors.primary,
                            )
                            Spacer(Modifier.size(6.dp))
                            Text(
                                text = ok,
                                style = MaterialTheme.typography.bodySmall,
                                color = CPTheme.colors.primary,
                            )
                        }
                    }
                }
            }

            Spacer(Modifier.height(20.dp))
            // Disabling the button while isSaving is true blocks a second save call until the
            // first one finishes. The label switches at the same moment.
            CPPrimaryButton(
                text = if (state.isSaving) "Actualizando..." else "Actualizar contrasena",
                onClick = viewModel::save,
                enabled = !state.isSaving,
            )
            // The spinner is shown only during a save, and it is centred by the full-width Box
            // even though the column aligns its children to the start.
            if (state.isSaving) {
                Spacer(Modifier.height(12.dp))
                Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(20.dp),
                        strokeWidth = 2.dp,
                        color = CPTheme.colors.primary,
                    )
                }
            }
        }
    }
}
