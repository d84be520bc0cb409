/*
 * Checks the order detail screen for a group of orders by driving it the way the app does: a
 * signed-in MainActivity receives a group click, and the activity it starts is built from the
 * captured intent. Each test reads the screen through its view binding, and tearDown stops the
 * update polling that MainActivity begins.
 */
package com.example.deliveryboyapplication

import android.view.View
import com.example.deliveryboyapplication.databinding.ActivityOrderDetailBinding
import com.example.deliveryboyapplication.model.OrderData
import com.example.deliveryboyapplication.model.OrderGroup
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OrderDetailActivityTest {

    @After
    fun tearDown() = stopUpdateChecker()

    /** Taps a group's row as the tab would, and opens the screen MainActivity starts. */
    private fun open(vararg orders: JSONObject): ActivityOrderDetailBinding {
        signIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // single() throws unless the given orders form exactly one group, so every call must pass
        // orders that share the grouping keys.
        main.onOrderGroupClicked(OrderGroup.fromOrders(orders.map { OrderData.fromJson(it) }).single())
        // The detail activity is built from the exact intent MainActivity started, so any extras
        // the click put in reach it unchanged.
        val detail = Robolectric.buildActivity(OrderDetailActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // The binding is attached to the first child of the content frame, which is the activity's
        // inflated root layout.
        return ActivityOrderDetailBinding.bind(detail.findViewById<View>(android.R.id.content).let { (it as android.view.ViewGroup).getChildAt(0) })
    }

    @Test
    fun groupOfTwoShowsBothOrdersItemsAndTheSummedTotal() {
        // Both orders share phone "5", so they form one group, and the total is 100 from
        // orderJson's default plus the 50 override, which gives ₹150.
        val binding = open(orderJson(81, "enroute", "5", "bill_note" to "gate 2"), orderJson(82, "enroute", "5", "price" to 50))
        assertEquals("Order #81, #82", binding.tvOrderId.text.toString())
        assertEquals("2 x Item 81\n2 x Item 82", binding.tvItems.text.toString())
        assertEquals("₹150", binding.tvTotalAmount.text.toString())
        assertEquals(View.VISIBLE, binding.cardNotes.visibility)
        assertEquals("gate 2", binding.tvNotes.text.toString())
    }

    @Test
    fun groupWithoutNotesHidesTheNotesCard() {
        // This order has no bill_note key at all.
        assertEquals(View.GONE, open(orderJson(83, "pickup")).cardNotes.visibility)
        // JSON nulls for the note and the outlet address are handled as if the keys were missing,
        // so the card hides and the address shows empty text.
        val nulls = open(orderJson(84, "pickup", "5", "bill_note" to JSONObject.NULL, "outlet_address" to JSONObject.NULL))
        assertEquals(View.GONE, nulls.cardNotes.visibility)
        assertEquals("", nulls.tvOutletAddress.text.toString())
    }
}
