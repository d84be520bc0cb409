/*
 * Robolectric tests of MainActivity. Each test starts signed in and stops the update checker
 * afterwards. They cover the tab titles, the redirect when no token is stored, the feed retrying
 * after a refused connection and filling each tab, and logging out. They also check the rows that
 * pick-up, delivery and cancel store in their repositories.
 */
package com.example.deliveryboyapplication

import BackendStub
import android.Manifest
import android.app.Activity
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import com.example.deliveryboyapplication.databinding.FragmentOrderListBinding
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.example.deliveryboyapplication.db.DeliveryRepository
import com.example.deliveryboyapplication.db.PickupRepository
import com.example.deliveryboyapplication.model.OrderData
import com.example.deliveryboyapplication.model.OrderGroup
import com.example.deliveryboyapplication.sync.PickupSyncWorker
import com.example.deliveryboyapplication.util.PrefsManager
import com.google.android.material.tabs.TabLayout
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Before
    fun setUp() = signIn()

    @After
    fun tearDown() = stopUpdateChecker()

    /**
     * The class name of the next started activity, or null when none was started.
     */
    private fun startedActivity(from: Activity) = shadowOf(from).nextStartedActivity?.component?.className

    @Test
    fun startShowsThreeTabs() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tabs = activity.findViewById<TabLayout>(R.id.tabLayout)!!
        assertEquals(listOf("Pickup", "Enroute", "Delivered"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
    }

    @Test
    fun signedOutStartOpensTheSignInScreen() {
        // Clearing the token before building the activity makes onCreate take the redirect path.
        PrefsManager.accessToken = null
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(LoginActivity::class.java.name, startedActivity(activity))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun feedRetriesThenItsMessagesFillEachTabAndReplaceTheLast() {
        val server = BackendStub.server()
        val sockets = LinkedBlockingQueue<WebSocket>()
        var refused = false
        server.dispatcher = object : Dispatcher() {
            // The first connection is refused; the feed tries again a few seconds later.
            override fun dispatch(request: RecordedRequest) =
                if (request.path != "/ws/dex") MockResponse().setResponseCode(404)
                else if (!refused) MockResponse().setResponseCode(503).also { refused = true }
                else MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
                    override fun onOpen(webSocket: WebSocket, response: Response) {
                        // Queues the server-side socket so the test can send feed messages through
                        // it.
                        sockets.add(webSocket)
                    }
                })
        }
        try {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            // Takes recorded requests until the first /ws/dex one and checks the bearer header it
            // carried.
            assertEquals("Bearer token", generateSequence { server.takeRequest() }.first { it.path == "/ws/dex" }.getHeader("Authorization"))
            // Each pass moves the main looper's clock on one second, so the delayed retry runs
            // without real waiting.
            waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); sockets.isNotEmpty() }
            val socket = sockets.take()
            // Reads the row count of each tab's list. All three views exist because
            // offscreenPageLimit keeps every tab alive.
            fun rowsPerTab() = (0..2).map {
                FragmentOrderListBinding.bind(activity.supportFragmentManager.findFragmentByTag("f$it")!!.requireView()).recyclerView.adapter!!.itemCount
            }

            // One order per status gives one row in each tab.
            socket.send(feedMessage(orderJson(1, "pickup"), orderJson(2, "enroute"), orderJson(3, "delivered")))
            waitFor { rowsPerTab() == listOf(1, 1, 1) }
            socket.send(feedMessage(orderJson(4, "pickup"), orderJson(5, "pickup")))
            // Two pickup orders, with nothing left in the other tabs, show that a message replaces
            // the whole list rather than adding to it.
            waitFor { rowsPerTab() == listOf(2, 0, 0) }
        } finally {
            server.shutdown()
        }
    }

    @Test
    fun logOutClearsTheTokenAndDeliveryEvents() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val repository = DeliveryRepository.getInstance(activity)
        // Stored before logout so the test can check that clearAll removed it.
        repository.insertDeliveryEvents(listOf(7), "2026-12-17 10:00:00", "", "Cash")
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_logout))
        // Taps OK on the logout confirmation.
        pressPositive()
        assertFalse(PrefsManager.isLoggedIn)
        assertTrue(repository.getUnsyncedEvents().isEmpty())
        assertEquals(LoginActivity::class.java.name, startedActivity(activity))
    }

    @Test
    fun confirmedPickUpStoresEventsAndEnqueuesTheSync() {
        startWorkManager(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Both orders share the third argument and status, so they form one group, as single()
        // requires.
        val group = OrderGroup.fromOrders(listOf(orderJson(41, "pickup", "1"), orderJson(42, "pickup", "1")).map { OrderData.fromJson(it) })
        activity.confirmMarkPickedUp(group.single())
        pressPositive()
        // Both ids are stored as unsynced pick-up events.
        assertTrue(PickupRepository.getInstance(activity).getUnsyncedEvents().map { it.first }.containsAll(listOf(41, 42)))
        fun pickupWork() = WorkManager.getInstance(activity).getWorkInfosByTag(PickupSyncWorker::class.java.name).get()
        // Exactly one request is found by the worker class-name tag.
        assertEquals(1, pickupWork().size)
        // With no server here its first run ends in a retry; it must not run on into the next test.
        waitFor { pickupWork().single().let { it.runAttemptCount > 0 && it.state == WorkInfo.State.ENQUEUED } }
    }

    @Test
    fun confirmedDeliveryAndCancelStoreEventsWithLocationAndPayMode() {
        val app = RuntimeEnvironment.getApplication()
        // With the permission granted and only a network fix simulated, lastLocation's GPS lookup
        // gives null and the network fix is used.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val fix = Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 12.5; longitude = 77.25 }
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(fix)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The two orders differ in their third argument, so fromOrders makes two groups in
        // first-appearance order: 51, then 52.
        val (delivered, cancelled) = OrderGroup.fromOrders(
            listOf(orderJson(51, "enroute", "1", "pay_mode" to "UPI"), orderJson(52, "enroute", "2")).map { OrderData.fromJson(it) }
        )
        // The sync is held off here; OrderFeedTest sends the events.
        DeliveryRepository.syncInProgress.set(true)
        try {
            activity.confirmMarkDelivered(delivered)
            pressPositive()
            activity.confirmCancelOrder(cancelled)
            pressPositive()
        } finally {
            // Reset in finally so later tests can send deliveries.
            DeliveryRepository.syncInProgress.set(false)
        }
        val events = DeliveryRepository.getInstance(activity).getUnsyncedEvents().associateBy { it.jsbillId }
        // The location comes from the simulated network fix, and the pay mode is order 51's "UPI"
        // through paymentModeDisplay.
        assertEquals("12.5,77.25" to "UPI", events[51]!!.location to events[51]!!.payMode)
        // Cancelling stores "Cancelled" as the pay mode.
        assertEquals("Cancelled", events[52]!!.payMode)
    }
}
