/*
 * Runs PickupSyncWorker through a WorkManager that startWorkManager creates fresh for each test,
 * against a MockWebServer from BackendStub. runWorker enqueues one request and polls its WorkInfo
 * until the work finishes or is enqueued again after at least one attempt, which is how a retry
 * shows.
 */
package com.example.deliveryboyapplication.sync

import BackendStub
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.example.deliveryboyapplication.db.PickupRepository
import com.example.deliveryboyapplication.util.PrefsManager
import com.example.deliveryboyapplication.signIn
import com.example.deliveryboyapplication.startWorkManager
import com.example.deliveryboyapplication.waitFor
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PickupSyncWorkerTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use asks getInstance again.
     */
    private val repository get() = PickupRepository.getInstance(context)
    private lateinit var server: MockWebServer

    @Before
    fun setUp() {
        signIn()
        startWorkManager(context)
        server = BackendStub.server()
    }

    @After
    fun tearDown() = server.shutdown()

    /** Runs the worker through the app's WorkManager; answers its state after the first run. */
    private fun runWorker(): WorkInfo.State {
        val request = OneTimeWorkRequest.from(PickupSyncWorker::class.java)
        val workManager = WorkManager.getInstance(context)
        workManager.enqueue(request)
        var info: WorkInfo? = null
        waitFor {
            info = workManager.getWorkInfoById(request.id).get()
            // ENQUEUED with a nonzero attempt count means the work ran and asked to retry; without
            // this case, a retrying worker would keep waitFor waiting until its 10 s timeout.
            info!!.state.isFinished || (info!!.state == WorkInfo.State.ENQUEUED && info!!.runAttemptCount > 0)
        }
        return info!!.state
    }

    /**
     * The first element of each pair is the bill id.
     */
    private fun unsyncedIds() = repository.getUnsyncedEvents().map { it.first }

    @Test
    fun eventsArePostedAsMultipartJsonAndMarkedSynced() {
        repository.insertPickupEvents(listOf(11, 12), "2026-12-17 10:00:00")
        server.enqueue(MockResponse().setBody("{}"))
        assertEquals(WorkInfo.State.SUCCEEDED, runWorker())
        val request = server.takeRequest()
        assertEquals("/pickup_delivery_order", request.path)
        assertEquals("Bearer token", request.getHeader("Authorization"))
        val body = request.body.readUtf8()
        // The events travel as a multipart part named json with the file name items.json.
        assertTrue(body, body.contains("""name="json"; filename="items.json""""))
        assertTrue(body, body.contains("""{"jsbill_id":11,"timestamp":"2026-12-17 10:00:00"}"""))
        assertTrue(unsyncedIds().none { it == 11 || it == 12 })
    }

    @Test
    fun failedPostKeepsTheEventsAndRetries() {
        repository.insertPickupEvents(listOf(21), "2026-12-17 10:00:00")
        server.enqueue(MockResponse().setResponseCode(500))
        // A 500 leaves the work enqueued for a retry and keeps event 21 unsynced.
        assertEquals(WorkInfo.State.ENQUEUED, runWorker())
        assertTrue(21 in unsyncedIds())
        // The in-progress flag is cleared again after the failure.
        assertEquals(false, PickupRepository.syncInProgress.get())
    }

    @Test
    fun signedOutSendsNothing() {
        repository.insertPickupEvents(listOf(31), "2026-12-17 10:00:00")
        // The token is cleared after the insert, so the worker finds events but has no token to
        // send them with.
        PrefsManager.accessToken = null
        assertEquals(WorkInfo.State.SUCCEEDED, runWorker())
        assertEquals(0, server.requestCount)
    }
}
