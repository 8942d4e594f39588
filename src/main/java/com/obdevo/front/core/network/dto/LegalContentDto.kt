/*
 * Holds two policy documents, privacy and data treatment; each may be null.
 */
package com.obdevo.front.core.network.dto

data class LegalContentDto(
    val privacy_policy: PolicyDocumentDto?,
    val data_treatment_policy: PolicyDocumentDto?,
)
