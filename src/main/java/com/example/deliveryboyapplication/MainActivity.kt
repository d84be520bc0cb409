/*
 * Main screen for a signed-in user. Without a token it sends the user to LoginActivity, otherwise
 * it builds three status tabs in a ViewPager2. The in-memory orders list is replaced by each
 * OrderFeed message, which connects in onStart and disconnects in onStop. showOrders regroups the
 * list and gives each tab fragment the groups of its status. Pick-up, delivery and cancel each ask
 * for confirmation, write events to a local repository and patch orders so rows change at once.
 * They then start a sync: a WorkManager job for pick-ups, or OrderFeed.syncDeliveries for
 * deliveries.
 */
package com.example.deliveryboyapplication

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.viewpager2.widget.ViewPager2
import com.example.deliveryboyapplication.db.DeliveryRepository
import com.example.deliveryboyapplication.db.PickupRepository
import com.example.deliveryboyapplication.fragment.OrderListFragment
import com.example.deliveryboyapplication.model.OrderData
import com.example.deliveryboyapplication.model.OrderGroup
import com.example.deliveryboyapplication.model.OrderStatus
import com.example.deliveryboyapplication.sync.OrderFeed
import com.example.deliveryboyapplication.sync.PickupSyncWorker
import com.example.deliveryboyapplication.util.PrefsManager
import com.example.deliveryboyapplication.util.UpdateChecker
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The main screen: a toolbar with refresh and log out, and one OrderListFragment tab per status.
 */
class MainActivity : AppCompatActivity() {

    /**
     * tabStatuses and tabTitles are parallel lists. The index is the tab position and the suffix
     * of the fragment tag "f$position", so both lists must keep the same length and order.
     */
    private val tabStatuses = listOf(OrderStatus.PICKUP, OrderStatus.ENROUTE, OrderStatus.DELIVERED)
    private val tabTitles = listOf(R.string.tab_pickup, R.string.tab_enroute, R.string.tab_delivered)

    /** The orders of the last feed message, with the local changes made since. */
    private var orders: List<OrderData> = emptyList()
    /**
     * Stays null when onCreate redirects to sign-in, so the feed?. calls in onStart, onStop and
     * logout do nothing.
     */
    private var feed: OrderFeed? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before isLoggedIn is read.
        PrefsManager.init(this)
        if (!PrefsManager.isLoggedIn) {
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
            return
        }
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById(R.id.toolbar))

        val viewPager = ActivityCompat.requireViewById<ViewPager2>(this, R.id.viewPager)
        // All three tabs stay alive, so updateOrders reaches the ones not on screen too.
        viewPager.offscreenPageLimit = tabStatuses.size - 1
        viewPager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = tabStatuses.size
            // Each position gets a fragment for the status at the same index.
            override fun createFragment(position: Int): Fragment =
                OrderListFragment.newInstance(tabStatuses[position])
        }
        TabLayoutMediator(ActivityCompat.requireViewById<TabLayout>(this, R.id.tabLayout), viewPager) { tab, position ->
            tab.setText(tabTitles[position])
        }.attach()
        // A tab whose view is made after a message arrived gets the orders then.
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            // Registered non-recursively, so it fires for fragments of supportFragmentManager.
            // showOrders refills every existing tab, which covers a tab whose view appears after
            // the last message.
            override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
                showOrders()
            }
        }, false)
        // Each message replaces orders as a whole, dropping local patches made since.
        feed = OrderFeed(this) { orders = it; showOrders() }
        // Deliveries record where they were made; asked once when the app lacks the permission.
        if (!hasLocationPermission()) {
            // The answer is not handled here; lastLocation checks the permission again each time
            // it is used.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 1)
        }
    }

    override fun onStart() {
        super.onStart()
        // connect closes any open socket first, so each start opens a fresh one.
        feed?.connect()
    }

    override fun onResume() {
        super.onResume()
        // Started in onResume and stopped in onPause, so it runs only while the screen is in
        // front.
        UpdateChecker.start(this)
    }

    override fun onPause() {
        super.onPause()
        UpdateChecker.stop()
    }

    override fun onStop() {
        super.onStop()
        feed?.disconnect()
    }

    /** Hands each tab the groups of its status. */
    private fun showOrders() {
        // FragmentStateAdapter tags its fragments "f" plus the item id, and the item id is the
        // position here. A tab not yet created gives null and is skipped; the lifecycle callback
        // fills it later. For example, one order per status gives one group to each tab.
        val groups = OrderGroup.fromOrders(orders)
        tabStatuses.forEachIndexed { position, status ->
            (supportFragmentManager.findFragmentByTag("f$position") as? OrderListFragment)
                ?.updateOrders(groups.filter { it.orderStatus == status })
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Refresh reopens the socket.
            R.id.action_refresh -> feed?.connect()
            R.id.action_logout -> AlertDialog.Builder(this)
                .setMessage(R.string.msg_logout_confirm)
                .setPositiveButton(android.R.string.ok) { _, _ -> logout() }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
            else -> return super.onOptionsItemSelected(item)
        }
        // Consumed for refresh and logout; other items fall to the superclass.
        return true
    }

    private fun logout() {
        // Disconnecting first cancels a pending retry, so no message refills the screen after
        // sign-out.
        feed?.disconnect()
        PrefsManager.accessToken = null
        // Unsent delivery events are deleted, as MainActivityTest checks.
        DeliveryRepository.getInstance(this).clearAll()
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }

    fun onOrderGroupClicked(group: OrderGroup) {
        startActivity(
            Intent(this, OrderDetailActivity::class.java)
                .putStringArrayListExtra(OrderDetailActivity.EXTRA_ORDERS, ArrayList(group.orders.map { it.rawJson }))
        )
    }

    /** Asks to confirm; Yes runs [onYes], No leaves everything as it was. */
    private fun confirm(title: String, message: String, onYes: () -> Unit) {
        // Pressing No, or dismissing the dialog, does nothing.
        AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton("Yes") { _, _ -> onYes() }
            .setNegativeButton("No", null)
            .show()
    }

    /**
     * With two orders the message reads "Mark 2 order(s) for <customer> as picked up?".
     */
    fun confirmMarkPickedUp(group: OrderGroup) =
        confirm("Mark Picked Up", "Mark ${group.orderCount} order(s) for ${group.customerName} as picked up?") {
            markPickedUp(group)
        }

    private fun markPickedUp(group: OrderGroup) {
        // The same timestamp goes to the stored event and to the in-memory order.
        val now = timestampNow()
        // Re-picking an id replaces its earlier event and marks it unsynced again.
        PickupRepository.getInstance(this).insertPickupEvents(group.orderIds, now)
        // Shown in ENROUTE at once; the next feed message replaces the list.
        orders = orders.map {
            // Moving these orders to ENROUTE makes showOrders regroup them, so the row leaves the
            // Pickup tab and appears under Enroute.
            if (it.orderId in group.orderIds) it.copy(orderStatus = OrderStatus.ENROUTE, pkTimestamp = now) else it
        }
        showOrders()
        // OneTimeWorkRequest.from tags the request with the worker class name, which
        // MainActivityTest uses to find it.
        WorkManager.getInstance(this).enqueue(OneTimeWorkRequest.from(PickupSyncWorker::class.java))
    }

    /** The current time in the format the orders use. */
    private fun timestampNow(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())

    fun confirmMarkDelivered(group: OrderGroup) =
        confirm("Mark Delivered", "Mark ${group.orderCount} order(s) for ${group.customerName} as delivered?") {
            // The pay mode is the group's distinct modes joined, for example "Cash, UPI" when the
            // orders differ.
            closeOrders(group, group.paymentModeDisplay)
        }

    fun confirmCancelOrder(group: OrderGroup) =
        confirm("Cancel Order", "Cancel ${group.orderCount} order(s) for ${group.customerName}?") {
            // A cancellation is stored as a delivery event whose pay mode is "Cancelled".
            closeOrders(group, "Cancelled")
        }

    /** Records a delivery event per order and sends them; the group stays, delivered, until the feed moves it. */
    private fun closeOrders(group: OrderGroup, payMode: String) {
        val now = timestampNow()
        DeliveryRepository.getInstance(this).insertDeliveryEvents(group.orderIds, now, lastLocation(), payMode)
        // Only delvTimestamp changes. The status stays, so the row stays in its tab until a feed
        // message moves it.
        orders = orders.map { if (it.orderId in group.orderIds) it.copy(delvTimestamp = now) else it }
        showOrders()
        feed?.syncDeliveries()
    }

    private fun hasLocationPermission() =
        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

    /** "lat,lng" of the last known fix, GPS first; "" when there is none or no permission. */
    @SuppressLint("MissingPermission")
    private fun lastLocation(): String {
        // Without the permission it returns "" and never calls LocationManager.
        if (!hasLocationPermission()) return ""
        val locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
        // GPS is tried first. If only a network fix at 12.5, 77.25 exists, the result is
        // "12.5,77.25".
        val fix = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            ?: locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
        return fix?.let { "${it.latitude},${it.longitude}" } ?: ""
    }
}
