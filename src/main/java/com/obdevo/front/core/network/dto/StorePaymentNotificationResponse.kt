/*
 * Reply to storing a payment notification; its message may be null.
 */
package com.obdevo.front.core.network.dto

data class StorePaymentNotificationResponse(
    val message: String?
)
