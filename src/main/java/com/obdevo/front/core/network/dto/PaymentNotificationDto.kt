/*
 * Maps one payment notification record with its ids, amount, currency, sender, bank, notification
 * text, detection status and timestamps, all nullable.
 */
package com.obdevo.front.core.network.dto

import com.google.gson.annotations.SerializedName

data class PaymentNotificationDto(
    val id: Long?,
    val business_id: Long?,
    val device_id: Long?,
    val amount: Double?,
    val currency: String?,
    @SerializedName("sender_name")
    val sender_name: String?,
    @SerializedName("notification_title")
    val notification_title: String?,
    @SerializedName("notification_message")
    val notification_message: String?,
    @SerializedName("raw_notification")
    val raw_notification: String?,
    @SerializedName("bank_name")
    val bank_name: String?,
    @SerializedName("source_package")
    val source_package: String?,
    val parsed_at: String?,
    val received_at: String?,
    @SerializedName("detection_status")
    val detection_status: String?
)
