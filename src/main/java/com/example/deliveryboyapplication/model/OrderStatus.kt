/*
 * Order states; MainActivity shows one tab per constant, in this order.
 */
package com.example.deliveryboyapplication.model

enum class OrderStatus {
    PICKUP,
    ENROUTE,
    DELIVERED
}
