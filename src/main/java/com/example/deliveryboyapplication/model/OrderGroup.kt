package com.example.deliveryboyapplication.model

/**
 * Orders of one customer placed together (same groupKey) and in the same status, shown as one
 * row. Equality is that of the orders, which the adapter's DiffUtil relies on.
 */
data class OrderGroup(val orders: List<OrderData>) {

    private val first: OrderData get() = orders.first()

    val groupKey: String get() = first.groupKey
    val orderStatus: OrderStatus get() = first.orderStatus
    val customerName: String get() = first.customerName
    val customerPhone: String get() = first.customerPhone
    val customerPhoneCode: String get() = first.customerPhoneCode
    val customerAddress: String get() = first.customerAddress
    val orderTimestamp: String get() = first.orderTimestamp

    val orderCount: Int get() = orders.size
    val orderIds: List<Int> get() = orders.map { it.orderId }

    val outletNames: List<String> get() = orders.map { it.outletName }.distinct()
    val outletDisplayText: String get() = outletNames.joinToString(", ")

    val pkTimestamp: String get() = orders.firstOrNull { it.pkTimestamp.isNotEmpty() }?.pkTimestamp ?: ""
    val delvTimestamp: String get() = orders.firstOrNull { it.delvTimestamp.isNotEmpty() }?.delvTimestamp ?: ""

    val allNotes: List<String> get() = orders.mapNotNull { it.notes }.filter { it.isNotBlank() }

    val combinedItemCount: Int get() = orders.sumOf { it.getItemCount() }
    val combinedGrandTotal: Double get() = orders.sumOf { it.grandTotal }

    val paymentModeDisplay: String get() = orders.map { it.paymentMode }.distinct().joinToString(", ")
    val hasPaymentPending: Boolean get() = orders.any { it.payTimestamp.isEmpty() }
    val isDelivered: Boolean get() = orders.all { it.delvTimestamp.isNotEmpty() }

    companion object {
        /**
         * Groups orders by groupKey and status, keeping the order in which groups first appear.
         */
        fun fromOrders(orders: List<OrderData>): List<OrderGroup> =
            orders.groupBy { it.groupKey to it.orderStatus }.values.map { OrderGroup(it) }
    }
}
