/*
 * Shared Jetpack Compose building blocks for the app's screens, each drawing Material 3 or
 * foundation pieces with colors and corner shapes read from CPTheme at call time. ObdeVoBackdrop
 * paints a full-screen gradient with two decorative shapes behind caller content, and BrandHeader
 * stacks an optional back button, BrandLogo, a title and a subtitle. The buttons, card, badge and
 * link wrap library components with fixed sizes and theme colors. CPPasswordField is the only
 * stateful piece: it remembers a visibility flag and passes it into CPTextField as both the
 * trailing icon and the masking choice, while callers own every value and callback.
 */
package com.obdevo.front.core.designsystem.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.obdevo.front.core.designsystem.theme.CPTheme

@Composable
fun ObdeVoBackdrop(
    content: @Composable BoxScope.() -> Unit,
) {
    val colors = CPTheme.colors

    // Children of this Box draw in declaration order, so the two decorative shapes come first and
    // sit behind the caller's content.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    listOf(colors.secondary, colors.background),
                ),
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        // Decorative pill: aligned to the start edge and shifted 170dp left, its 290dp width spans
        // from -170 to 120dp, so about 120dp shows before the -14 degree tilt; rotate precedes
        // size and clip so the rounded shape itself is tilted.
        Box(
            modifier = Modifier
                .align(Alignment.CenterStart)
                .offset(x = (-170).dp, y = 40.dp)
                .rotate(-14f)
                .size(width = 290.dp, height = 160.dp)
                .clip(RoundedCornerShape(120.dp))
                .background(
                    Brush.linearGradient(
                        listOf(colors.primary, colors.primaryHover),
                    ),
                ),
        )

        // Aligned bottom-end and pushed 110dp right and 80dp down, only a 130dp by 160dp part of
        // the 240dp circle stays inside the Box, tinted primary at 16% alpha.
        Box(
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .offset(x = 110.dp, y = 80.dp)
                .size(240.dp)
                .clip(CircleShape)
                .background(colors.primary.copy(alpha = 0.16f)),
        )

        // Called last so it is drawn over both shapes; it runs in BoxScope, so callers can use
        // align on their own children.
        content()
    }
}

@Composable
fun BrandLogo(
    modifier: Modifier = Modifier,
) {
    val colors = CPTheme.colors

    // The caller's modifier lands on the outer row, which wraps the inner icon-and-text row.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // 46dp square clipped to the small radius; the check icon uses secondaryDark on
            // primary, the same pairing as CPPrimaryButton.
            Box(
                modifier = Modifier
                    .size(46.dp)
                    .clip(CPTheme.radii.sm)
                    .background(colors.primary),
                contentAlignment = Alignment.Center,
            ) {
                // A null contentDescription marks the icon as decorative, so accessibility
                // services skip it.
                Icon(
                    imageVector = Icons.Rounded.Check,
                    contentDescription = null,
                    tint = colors.secondaryDark,
                )
            }

            // Two styled spans form one line, the first word in the text color and the second in
            // primary; the trailing space inside the first span is what separates them.
            Text(
                text = buildAnnotatedString {
                    withStyle(SpanStyle(color = colors.text)) {
                        append("Confirmo ")
                    }
                    withStyle(SpanStyle(color = colors.primary)) {
                        append("pago")
                    }
                },
                style = MaterialTheme.typography.headlineMedium,
            )
        }
    }
}

@Composable
fun BrandHeader(
    title: String,
    subtitle: String,
    modifier: Modifier = Modifier,
    showBackButton: Boolean = false,
    onBackClick: () -> Unit = {},
) {
    val colors = CPTheme.colors

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The back button and its 18dp gap appear only when showBackButton is true; onBackClick
        // defaults to a no-op, so showing the button without a callback gives a tap that does
        // nothing.
        if (showBackButton) {
            // clip comes before clickable, so the 40dp touch ripple is cut to the circle too.
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(CircleShape)
                    .background(colors.surface.copy(alpha = 0.85f))
                    .clickable(onClick = onBackClick),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Icons.Rounded.ArrowBack,
                    contentDescription = null,
                    tint = colors.text,
                )
            }

            Spacer(modifier = Modifier.height(18.dp))
        }

        // The logo is always shown, followed by a 24dp gap, then title and subtitle separated by
        // 6dp.
        BrandLogo()
        Spacer(modifier = Modifier.height(24.dp))

        Text(
            text = title,
            color = colors.text,
            style = MaterialTheme.typography.headlineLarge,
        )
        Spacer(modifier = Modifier.height(6.dp))
        Text(
            text = subtitle,
            color = colors.textMuted,
            style = MaterialTheme.typography.bodyLarge,
        )
    }
}

@Composable
fun CPGlassCard(
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit,
) {
    val colors = CPTheme.colors

    // The caller's modifier is applied first and fillMaxWidth after it; clip, background and
    // border share the large radius so the 1dp border follows the rounded corners.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .clip(CPTheme.radii.lg)
            .background(colors.backgroundCard)
            .border(1.dp, colors.glassBorder, CPTheme.radii.lg),
        contentAlignment = Alignment.TopStart,
        content = content,
    )
}

@Composable
fun CPPrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    val colors = CPTheme.colors

    // Full width and a fixed 56dp height are appended after the caller's modifier; only the
    // enabled colors are set, so the disabled look comes from ButtonDefaults.
    Button(
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth()
            .height(56.dp),
        enabled = enabled,
        shape = CPTheme.radii.md,
        colors = ButtonDefaults.buttonColors(
            containerColor = colors.primary,
            contentColor = colors.secondaryDark,
        ),
    ) {
        Text(
            text = text,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}

@Composable
fun CPSecondaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    val colors = CPTheme.colors

    // 52dp tall, on a surface tint at 55% alpha with a 1dp light border, so it reads as lighter
    // than CPPrimaryButton.
    OutlinedButton(
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth()
            .height(52.dp),
        enabled = enabled,
        shape = CPTheme.radii.md,
        colors = ButtonDefaults.outlinedButtonColors(
            containerColor = colors.surface.copy(alpha = 0.55f),
            contentColor = colors.text,
        ),
        border = BorderStroke(1.dp, colors.borderLight),
    ) {
        Text(
            text = text,
            style = MaterialTheme.typography.bodyLarge,
        )
    }
}

@Composable
fun CPTextField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    leadingIcon: ImageVector,
    modifier: Modifier = Modifier,
    placeholder: String = "",
    trailingIcon: ImageVector? = null,
    onTrailingIconClick: (() -> Unit)? = null,
    isPassword: Boolean = false,
    enabled: Boolean = true,
) {
    val colors = CPTheme.colors

    // Only focused and unfocused colors are overridden, so disabled and error states keep
    // OutlinedTextFieldDefaults; singleLine keeps Enter from adding newlines.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.fillMaxWidth(),
        enabled = enabled,
        label = { Text(text = label, color = colors.textMuted, style = MaterialTheme.typography.bodySmall) },
        placeholder = {
            Text(
                text = placeholder,
                color = colors.inputPlaceholder,
                style = MaterialTheme.typography.bodyMedium,
            )
        },
        leadingIcon = {
            Icon(
                imageVector = leadingIcon,
                contentDescription = null,
                tint = colors.primary,
            )
        },
        trailingIcon = trailingIcon?.let {
            {
                // A null trailingIcon makes the let yield null, so the field has no trailing slot
                // at all; with an icon, a click handler wraps it in IconButton, and without one it
                // is drawn as a plain icon.
                if (onTrailingIconClick != null) {
                    IconButton(onClick = onTrailingIconClick) {
                        Icon(it, contentDescription = null, tint = colors.textMuted)
                    }
                } else {
                    Icon(it, contentDescription = null, tint = colors.textMuted)
                }
            }
        },
        visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
        singleLine = true,
        shape = CPTheme.radii.md,
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = colors.text,
            unfocusedTextColor = colors.text,
            focusedContainerColor = colors.inputBackground,
            unfocusedContainerColor = colors.inputBackground,
            cursorColor = colors.primary,
            focusedBorderColor = colors.borderFocus,
            unfocusedBorderColor = colors.inputBorder,
            focusedLeadingIconColor = colors.primary,
            unfocusedLeadingIconColor = colors.primary,
        ),
    )
}

@Composable
fun CPPasswordField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    leadingIcon: ImageVector,
    modifier: Modifier = Modifier,
    placeholder: String = "",
    enabled: Boolean = true,
) {
    // remember keeps the flag across recompositions but not across configuration changes such as
    // rotation, when it resets to false and the text is masked again.
    var isPasswordVisible by remember { mutableStateOf(false) }

    // Trace: the flag starts false, so the Visibility icon shows and isPassword is true; a tap
    // flips it to true, showing VisibilityOff and plain text.
    CPTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        label = label,
        placeholder = placeholder,
        leadingIcon = leadingIcon,
        trailingIcon = if (isPasswordVisible) Icons.Outlined.VisibilityOff else Icons.Outlined.Visibility,
        onTrailingIconClick = { isPasswordVisible = !isPasswordVisible },
        // Text is masked while the visibility toggle is off
        isPassword = !isPasswordVisible,
        enabled = enabled,
    )
}

@Composable
fun CPBadge(
    text: String,
    modifier: Modifier = Modifier,
) {
    val colors = CPTheme.colors

    // clip and background precede padding, so the 14dp by 8dp padding falls inside the tinted pill
    // rather than outside it.
    Box(
        modifier = modifier
            .clip(CPTheme.radii.pill)
            .background(colors.primary.copy(alpha = 0.14f))
            .padding(horizontal = 14.dp, vertical = 8.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Text(
            text = text,
            color = colors.primary,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

@Composable
fun CPLinkText(
    text: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit = {},
) {
    val colors = CPTheme.colors

    // The whole text is one click target; the default onClick does nothing, and only the primary
    // color marks it as a link, with no underline.
    Text(
        text = text,
        modifier = modifier.clickable(onClick = onClick),
        color = colors.primary,
        style = MaterialTheme.typography.bodyMedium,
    )
}
