/*
 * Wraps one BusinessDto in its data field, which may be null.
 */
package com.obdevo.front.core.network.dto

data class BusinessWrapper(
    val data: BusinessDto?
)
