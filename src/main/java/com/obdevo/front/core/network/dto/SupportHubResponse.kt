/*
 * Support hub reply combining five sections, any of which may be null.
 */
package com.obdevo.front.core.network.dto

data class SupportHubResponse(
    val brand: SupportBrandDto?,
    val contact: SupportContactDto?,
    val help_center: HelpCenterDto?,
    val legal: LegalContentDto?,
    val account_deletion: AccountDeletionConfigDto?
)
