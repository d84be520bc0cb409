/*
 * Builds one delivery order from a backend JSON object and offers helpers for showing its time and
 * item count. fromJson reads each field with a default and maps the status text onto OrderStatus
 * unless an override is given. It derives grandTotal from price, packing and delivery charges
 * minus the discount value, and stores the source JSON text in rawJson. The time helpers parse
 * orderTimestamp with the yyyy-MM-dd HH:mm:ss pattern in the device locale and default time zone,
 * and they return a fallback instead of throwing.
 */
package com.example.deliveryboyapplication.model

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.json.JSONObject

data class OrderData(
    val orderId: Int,
    val orderTimestamp: String,
    val customerName: String,
    val customerPhone: String,
    val customerPhoneCode: String,
    val customerAddress: String,
    val customerRegionId: Int,
    val customerRegionName: String,
    val outletId: Int,
    val outletName: String,
    val outletLocation: String,
    val outletAddress: String?,
    val billItems: List<BillItem>,
    val totalAmount: Double,
    val discount: Double,
    val discountVal: Double,
    val packingCharge: Double,
    val deliveryCharge: Double,
    val grandTotal: Double,
    val paymentMode: String,
    val orderStatus: OrderStatus,
    val deliveryBoyId: Int?,
    val deliveryBoyName: String?,
    val deliveryBoyContact: String?,
    val notes: String?,
    val quantity: Int,
    val payTimestamp: String,
    val otp: String,
    val pkTimestamp: String,
    val delvTimestamp: String,
    val rawJson: String
) {
    /**
     * Two orders with the same timestamp and phone get the same id.
     */
    val uniqueId: String
        get() = "$orderTimestamp-$customerPhone"

    /**
     * The region id is added with pipe separators, so orders that share a timestamp and phone but
     * have different regions get different keys.
     */
    val groupKey: String
        get() = "$orderTimestamp|$customerPhone|$customerRegionId"

    /**
     * Whole minutes from orderTimestamp to now, truncated by integer division. For example, 150000
     * ms gives 2. The result is negative if the timestamp is in the future.
     */
    fun getElapsedMinutes(): Long {
        return try {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            val orderDate = sdf.parse(orderTimestamp)
            if (orderDate != null) {
                val diffMillis = Date().time - orderDate.time
                diffMillis / (60 * 1000)
            } else 0
        } catch (e: Exception) {
            // An empty or malformed timestamp gives 0, so the caller cannot tell it apart from a
            // brand-new order.
            0
        }
    }

    /**
     * Converts to a 12-hour clock with an AM/PM marker, so 14:05:00 becomes 02:05 PM. If parsing
     * fails, the raw timestamp is returned unchanged.
     */
    fun getFormattedTime(): String {
        return try {
            val inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            val outputFormat = SimpleDateFormat("hh:mm a", Locale.getDefault())
            val date = inputFormat.parse(orderTimestamp)
            date?.let { outputFormat.format(it) } ?: orderTimestamp
        } catch (e: Exception) {
            orderTimestamp
        }
    }

    /**
     * Adds each item's quantity after converting it to Int. An empty list gives 0.
     */
    fun getItemCount(): Int = billItems.sumOf { it.quantity.toInt() }

    companion object {
        fun fromJson(json: JSONObject, statusOverride: OrderStatus? = null): OrderData {
            // A missing bill_items array leaves the list empty. Any element that is not an object
            // makes getJSONObject throw out of fromJson.
            val billItemsArray = json.optJSONArray("bill_items")
            val billItems = mutableListOf<BillItem>()
            if (billItemsArray != null) {
                for (i in 0 until billItemsArray.length()) {
                    billItems.add(BillItem.fromJson(billItemsArray.getJSONObject(i)))
                }
            }

            // Matching ignores case. A missing, empty or unrecognised status falls back to PICKUP.
            val status = statusOverride ?: when (json.optString("status", "pickup").lowercase()) {
                "pickup", "ready", "pending" -> OrderStatus.PICKUP
                "enroute", "on_the_way", "in_transit" -> OrderStatus.ENROUTE
                "completed", "delivered" -> OrderStatus.DELIVERED
                else -> OrderStatus.PICKUP
            }

            val price = json.optDouble("price", 0.0)
            val packaging = json.optDouble("packing_charge", 0.0)
            val delivery = json.optDouble("delivery_charge", 0.0)
            // discount_val is read as text so that quoted numbers work. Any non-numeric value
            // counts as 0.0.
            val discVal = json.optString("discount_val", "0").toDoubleOrNull() ?: 0.0
            // For example, price 200 plus packing 10 plus delivery 30 minus discount 20 gives 220.
            // The discount percentage field plays no part in this sum.
            val total = price + packaging + delivery - discVal

            // A missing or non-numeric executive id becomes a null deliveryBoyId.
            val deliveryBoyIdStr = json.optString("delivery_executive_id", "")
            val dbId = deliveryBoyIdStr.toIntOrNull()

            // For the nullable fields, isNull is true for both a JSON null and a missing key, so
            // either case becomes Kotlin null.
            return OrderData(
                orderId = json.optInt("jsbill_id", 0),
                orderTimestamp = json.optString("timestamp", ""),
                customerName = json.optString("customer_name", "Unknown"),
                customerPhone = json.optString("customer_phone", ""),
                customerPhoneCode = json.optString("customer_phone_code", "+91"),
                customerAddress = json.optString("customer_address", ""),
                customerRegionId = json.optInt("customer_region_id", 0),
                customerRegionName = json.optString("customer_region", "Unknown Region"),
                outletId = json.optInt("outlet_id", 0),
                outletName = json.optString("outlet_name", "Unknown Outlet"),
                outletLocation = json.optString("outlet_location", ""),
                outletAddress = json.optString("outlet_address").takeUnless { json.isNull("outlet_address") },
                billItems = billItems,
                totalAmount = price,
                discount = json.optString("discount", "0").toDoubleOrNull() ?: 0.0,
                discountVal = discVal,
                packingCharge = packaging,
                deliveryCharge = delivery,
                grandTotal = total,
                paymentMode = json.optString("pay_mode", "COD"),
                orderStatus = status,
                deliveryBoyId = dbId,
                deliveryBoyName = json.optString("delivery_executive_name").takeUnless { json.isNull("delivery_executive_name") },
                deliveryBoyContact = json.optString("delivery_executive_contact").takeUnless { json.isNull("delivery_executive_contact") },
                notes = json.optString("bill_note").takeUnless { json.isNull("bill_note") },
                quantity = json.optInt("quantity", 0),
                payTimestamp = json.optString("pay_timestamp", ""),
                otp = json.optString("otp", ""),
                pkTimestamp = json.optString("pk_timestamp", ""),
                delvTimestamp = json.optString("delv_timestamp", ""),
                rawJson = json.toString()
            )
        }
    }
}
