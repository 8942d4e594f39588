/*
 * Holds a message and string-keyed lists of error texts, and either may be null.
 */
package com.obdevo.front.core.network.dto

data class ValidationErrorResponse(
    val message: String?,
    val errors: Map<String, List<String>>?
)
