/*
 * Draws one legal section as a padded column with the title above the body, using CPTheme text
 * colours and Material typography.
 */
package com.obdevo.front.features.auth.presentation.register

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.obdevo.front.core.designsystem.theme.CPTheme

// Body of one legal section card: the section title above its text.
@Composable
fun RegisterLegalSectionContent(title: String, body: String) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // A semibold titleMedium in the main text colour sets the heading apart from the body's
        // secondary colour below.
        Text(
            text = title,
            color = CPTheme.colors.text,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleMedium,
        )
        // The body gets bodyMedium in textSecondary, with the column's 8 dp gap above it.
        Text(
            text = body,
            color = CPTheme.colors.textSecondary,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
