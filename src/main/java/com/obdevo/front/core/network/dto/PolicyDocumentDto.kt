/*
 * Holds a policy's title, summary, sections and update time, the time kept as a string.
 */
package com.obdevo.front.core.network.dto

data class PolicyDocumentDto(
    val title: String?,
    val updated_at: String?,
    val summary: String?,
    val sections: List<PolicySectionDto>?
)
