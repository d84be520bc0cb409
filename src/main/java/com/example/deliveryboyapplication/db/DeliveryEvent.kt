package com.example.deliveryboyapplication.db

/**
 * Locally stored delivery event record.
 */
data class DeliveryEvent(
    val jsbillId: Int,
    val timestamp: String,
    val location: String,
    val payMode: String
)
