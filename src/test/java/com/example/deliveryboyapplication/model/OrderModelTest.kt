/*
 * Unit tests of OrderData.fromJson, BillItem.fromJson and OrderGroup.fromOrders, built on
 * orderJson payloads. They pin how status words map to the three tabs, how the grand total is
 * derived, the defaults for missing keys, and how orders are grouped and summed.
 */
package com.example.deliveryboyapplication.model

import com.example.deliveryboyapplication.orderJson
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OrderModelTest {

    @Test
    fun statusWordsMapToTabs() {
        val words = mapOf(
            "ready" to OrderStatus.PICKUP, "ON_THE_WAY" to OrderStatus.ENROUTE,
            "completed" to OrderStatus.DELIVERED, "unheard-of" to OrderStatus.PICKUP
        )
        // Each word is the assertion message, so a failure names the word; an unknown word falls
        // back to PICKUP.
        words.forEach { (word, status) -> assertEquals(word, status, OrderData.fromJson(orderJson(1, word)).orderStatus) }
        // The second argument overrides the payload's status word.
        assertEquals(OrderStatus.DELIVERED, OrderData.fromJson(orderJson(1, "pickup"), OrderStatus.DELIVERED).orderStatus)
    }

    @Test
    fun grandTotalIsComputedFromPriceChargesAndFlatDiscount() {
        // 200 + 20 + 30 = 250, less the discount_val of 10, gives 240; the "discount" of 50 is not
        // subtracted.
        val json = orderJson(1, "pickup", "1", "price" to 200, "packing_charge" to 20, "delivery_charge" to 30, "discount_val" to "10", "discount" to "50")
        assertEquals(240.0, OrderData.fromJson(json).grandTotal, 0.0)
        json.put("discount_val", "ten")
        // A discount_val that is not a number subtracts nothing, so the total stays at 250.
        assertEquals(250.0, OrderData.fromJson(json).grandTotal, 0.0)
    }

    @Test
    fun absentFieldsTakeTheirDefaults() {
        // Only the bill id is present.
        val order = OrderData.fromJson(JSONObject().put("jsbill_id", 5))
        assertEquals("Unknown", order.customerName)
        assertEquals("+91", order.customerPhoneCode)
        assertEquals("Unknown Outlet", order.outletName)
        assertEquals("COD", order.paymentMode)
        assertEquals(OrderStatus.PICKUP, order.orderStatus)
        assertNull(order.deliveryBoyId)
        assertNull(order.notes)
        assertTrue(order.billItems.isEmpty())
        // An item that has only menu_item_name gets an empty name and a quantity of 0.0, so the
        // name is not read from that key.
        val item = BillItem.fromJson(JSONObject().put("menu_item_name", "Tea"))
        assertEquals("" to 0.0, item.billItemName to item.quantity)
    }

    @Test
    fun ordersGroupByCustomerTimestampAndStatus() {
        val orders = listOf(
            orderJson(1, "pickup", "111", "bill_note" to "ring twice", "pay_timestamp" to "2026-12-17 10:01:00"),
            orderJson(2, "pickup", "111", "pay_mode" to "UPI", "outlet_name" to "Outlet 1"),
            orderJson(3, "pickup", "222"),
            orderJson(4, "enroute", "111", "delv_timestamp" to "2026-12-17 11:00:00", "pay_timestamp" to "x")
        ).map { OrderData.fromJson(it) }
        // Orders 1 and 2 share phone, timestamp and status, so they group together; order 3
        // differs in phone and order 4 in status; the groups keep the input order.
        val groups = OrderGroup.fromOrders(orders)
        assertEquals(listOf(listOf(1, 2), listOf(3), listOf(4)), groups.map { it.orderIds })
        val pair = groups[0]
        // Order 2's override repeats order 1's default outlet, so the name appears once.
        assertEquals(listOf("Outlet 1"), pair.outletNames)
        assertEquals(listOf("ring twice"), pair.allNotes)
        // 2 + 2 items and 100 + 100 in grand totals.
        assertEquals(4, pair.combinedItemCount)
        assertEquals(200.0, pair.combinedGrandTotal, 0.0)
        assertEquals("COD, UPI", pair.paymentModeDisplay)
        // Of the pair, only order 1 carries a pay_timestamp.
        assertTrue(pair.hasPaymentPending)
        assertFalse(pair.isDelivered)
        // Order 4 has a delv_timestamp and counts as delivered even though its status is enroute;
        // its pay_timestamp is "x".
        assertTrue(groups[2].isDelivered)
        assertFalse(groups[2].hasPaymentPending)
    }
}
