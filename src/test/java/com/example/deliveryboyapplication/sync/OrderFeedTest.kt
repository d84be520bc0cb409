/*
 * Tests OrderFeed's upload of delivery events against a MockWebServer from BackendStub. Events are
 * inserted through DeliveryRepository. sync enqueues one response, runs syncDeliveries, takes the
 * request and then waits until the repository's syncInProgress flag clears, so the later
 * assertions see the finished store.
 */
package com.example.deliveryboyapplication.sync

import BackendStub
import com.example.deliveryboyapplication.db.DeliveryRepository
import com.example.deliveryboyapplication.signIn
import com.example.deliveryboyapplication.waitFor
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OrderFeedTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use asks getInstance again.
     */
    private val repository get() = DeliveryRepository.getInstance(context)
    private lateinit var server: MockWebServer

    @Before
    fun setUp() {
        signIn()
        server = BackendStub.server()
    }

    @After
    fun tearDown() = server.shutdown()

    private fun sync(response: MockResponse): RecordedRequest {
        server.enqueue(response)
        OrderFeed(context) {}.syncDeliveries()
        // The !! fails the test if no request arrives within 10 seconds.
        val request = server.takeRequest(10, TimeUnit.SECONDS)!!
        // Without this wait, the checks on the store could run before the upload's result is
        // applied.
        waitFor { !DeliveryRepository.syncInProgress.get() }
        return request
    }

    private fun unsyncedIds() = repository.getUnsyncedEvents().map { it.jsbillId }

    @Test
    fun deliveryEventsArePostedThenDeleted() {
        repository.insertDeliveryEvents(listOf(61), "2026-12-17 10:00:00", "1.5,2.5", "COD")
        val request = sync(MockResponse().setBody("{}"))
        assertEquals("/close_delivery_order", request.path)
        assertEquals("Bearer token", request.getHeader("Authorization"))
        val body = request.body.readUtf8()
        // Each event is sent as an object holding the id, timestamp, location string and pay mode.
        assertTrue(body, body.contains("""{"jsbill_id":61,"timestamp":"2026-12-17 10:00:00","location":"1.5,2.5","pay_mode":"COD"}"""))
        assertTrue(61 !in unsyncedIds())
        // A count of 0 shows that the sync itself already removed the posted row.
        assertEquals(0, repository.deleteSyncedEvents())
    }

    @Test
    fun failedPostKeepsTheEvents() {
        repository.insertDeliveryEvents(listOf(71), "2026-12-17 10:00:00", "", "Cancelled")
        // On a 500 the event stays unsynced.
        sync(MockResponse().setResponseCode(500))
        assertTrue(71 in unsyncedIds())
    }
}
