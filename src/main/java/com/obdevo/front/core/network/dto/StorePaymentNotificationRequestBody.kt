/*
 * Payment notification report from a device; currency defaults to "COP", while message,
 * raw_notification and reference default to null.
 */
package com.obdevo.front.core.network.dto

data class StorePaymentNotificationRequestBody(
    val device_uuid: String,
    val package_name: String,
    val title: String,
    val message: String? = null,
    val received_at: String,
    val raw_notification: String? = null,
    val currency: String? = "COP",
    val reference: String? = null
)
