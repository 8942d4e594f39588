/*
 * Holds one fetched page of payment notifications with its optional pagination metadata.
 */
package com.obdevo.front.features.movements.data

import com.obdevo.front.core.network.dto.PaginationMetaDto
import com.obdevo.front.core.network.dto.PaymentNotificationDto

data class MovementsPage(
    val items: List<PaymentNotificationDto>,
    val meta: PaginationMetaDto?
)
