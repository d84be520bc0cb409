/*
 * Exercises MainActivity's three order tabs by handing each tab's OrderListFragment its groups
 * directly and reading the RecyclerView rows. The fragments are looked up by tags "f0" to "f2".
 * start waits until all three have views, show pushes groups and waits for the adapter count to
 * match, and rows lays the list out at a fixed size so its children exist and can be bound. From
 * the button assertions, position 0 is pickup, 1 is enroute and 2 is delivered.
 */
package com.example.deliveryboyapplication.fragment

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.example.deliveryboyapplication.MainActivity
import com.example.deliveryboyapplication.R
import com.example.deliveryboyapplication.databinding.FragmentOrderListBinding
import com.example.deliveryboyapplication.databinding.ItemOrderGroupBinding
import com.example.deliveryboyapplication.model.OrderData
import com.example.deliveryboyapplication.model.OrderGroup
import com.example.deliveryboyapplication.orderJson
import com.example.deliveryboyapplication.signIn
import com.example.deliveryboyapplication.stopUpdateChecker
import com.example.deliveryboyapplication.waitFor
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OrderListFragmentTest {

    private lateinit var activity: MainActivity

    @Before
    fun start() {
        signIn()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Every tab's view is made before the test hands it groups.
        waitFor { (0..2).all { activity.supportFragmentManager.findFragmentByTag("f$it")?.view != null } }
    }

    @After
    fun tearDown() = stopUpdateChecker()

    /**
     * The cast fails the test if the fragment under that tag is not an OrderListFragment, or if no
     * fragment has the tag.
     */
    private fun tab(position: Int) =
        activity.supportFragmentManager.findFragmentByTag("f$position") as OrderListFragment

    /**
     * scanned maps an order id to a scanned price; by default no order has one.
     */
    private fun show(position: Int, vararg orders: org.json.JSONObject, scanned: Map<Int, Double> = emptyMap()): FragmentOrderListBinding {
        val groups = OrderGroup.fromOrders(orders.map { OrderData.fromJson(it) })
        tab(position).updateOrders(groups, scanned)
        val binding = FragmentOrderListBinding.bind(tab(position).requireView())
        // The adapter diffs a new list on a background thread.
        waitFor { binding.recyclerView.adapter!!.itemCount == groups.size }
        return binding
    }

    private fun rows(list: FragmentOrderListBinding): List<ItemOrderGroupBinding> {
        val rv: RecyclerView = list.recyclerView
        // Robolectric lays nothing out by itself, so the list is measured and laid out at exactly
        // 1080 by 4000 px, and only the rows that fit in that height become children.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 4000)
        return (0 until rv.childCount).map { ItemOrderGroupBinding.bind(rv.getChildAt(it)) }
    }

    /**
     * Both GONE and INVISIBLE read as false, since only VISIBLE counts.
     */
    private fun shown(vararg views: View) = views.map { it.visibility == View.VISIBLE }

    @Test
    fun eachTabShowsItsButtonsAndTotals() {
        // A pickup row offers only Mark Picked Up and hides its price behind the scan prompt.
        val pickup = rows(show(0, orderJson(1, "pickup"))).single()
        assertEquals(listOf(true, false, false), shown(pickup.btnMarkPickedUp, pickup.btnMarkDelivered, pickup.btnCancelOrder))
        assertEquals("Scan to view price", pickup.totalAmountText.text.toString())

        // The scanned price wins where there is one; else the server's grand total shows.
        val enroute = rows(show(1, orderJson(2, "enroute"), orderJson(5, "enroute"), scanned = mapOf(2 to 150.0)))
        // Each order gets its default phone, which differs by id, so they form two rows: order 2
        // shows its scanned 150, and order 5 shows the grand total of 100 from the default price.
        assertEquals(listOf("₹150", "₹100"), enroute.map { it.totalAmountText.text.toString() })
        assertEquals(listOf(false, true, true), shown(enroute[0].btnMarkPickedUp, enroute[0].btnMarkDelivered, enroute[0].btnCancelOrder))

        val delivered = rows(show(2, orderJson(3, "delivered"))).single()
        // A delivered row hides all three buttons and the total.
        assertEquals(listOf(false, false, false, false), shown(delivered.btnMarkPickedUp, delivered.btnMarkDelivered, delivered.btnCancelOrder, delivered.totalAmountText))
    }

    @Test
    fun aGroupsRowNumbersItemsAcrossOrdersAndShowsTheTimeSinceOrdered() {
        // 125 minutes earlier, which is 2 × 60 + 5 and so reads as "2h 5m ago".
        val placed = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(System.currentTimeMillis() - 125 * 60_000))
        // The orders share phone "7", the timestamp and the pickup status, so they form one group
        // and therefore one row.
        val row = rows(show(0, orderJson(1, "pickup", "7", "timestamp" to placed), orderJson(2, "pickup", "7", "timestamp" to placed, "outlet_name" to "Other"))).single()
        assertEquals("2 orders", row.orderCountBadge.text.toString())
        // Item numbers run on across the orders (1, then 2), and each order gets a header with its
        // outlet and bill id.
        assertEquals("--- Outlet 1 (#1) ---\n1. Item 1 x2\n--- Other (#2) ---\n2. Item 2 x2", row.orderItemsText.text.toString())
        assertEquals("2h 5m ago", row.elapsedTimeText.text.toString())
        // Two distinct outlet names give a count and a comma-joined list.
        assertEquals(listOf("2 outlets", "Outlet 1, Other"), listOf(row.outletNameText.text.toString(), row.outletLocationText.text.toString()))
    }

    @Test
    fun emptyTabShowsItsMessageAndDeliveredTabCountsToday() {
        val empty = show(0)
        assertEquals(listOf(true, false), shown(empty.emptyView, empty.recyclerView))
        assertEquals("No pickup orders", empty.tvEmptyMessage.text.toString())

        val today = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())
        // One delivery is stamped now and one long ago, so today's count is 1 and the total is 2.
        val stats = show(2, orderJson(3, "delivered", "1", "delv_timestamp" to today), orderJson(4, "delivered", "2", "delv_timestamp" to "2020-01-01 10:00:00"))
        assertEquals(listOf(true, true, false), shown(stats.statsSection, stats.recyclerView, stats.emptyView))
        assertEquals("1" to "2", stats.tvTodayCount.text.toString() to stats.tvTotalCount.text.toString())
    }
}
