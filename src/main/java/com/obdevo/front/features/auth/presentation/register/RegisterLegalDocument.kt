package com.obdevo.front.features.auth.presentation.register

/**
 * A legal page: header texts plus its sections as title to body pairs, in display order.
 */
data class RegisterLegalDocument(
    val title: String,
    val subtitle: String,
    val sections: List<Pair<String, String>>
)
