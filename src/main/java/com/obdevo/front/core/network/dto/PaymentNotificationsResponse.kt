/*
 * Pairs a page of payment notifications with its pagination meta, both nullable.
 */
package com.obdevo.front.core.network.dto

data class PaymentNotificationsResponse(
    val data: List<PaymentNotificationDto>?,
    val meta: PaginationMetaDto?
)
