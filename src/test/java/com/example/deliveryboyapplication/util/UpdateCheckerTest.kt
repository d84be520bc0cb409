/*
 * Tests UpdateChecker's forced-update flow through MainActivity. The dispatcher answers only the
 * version path, with JSON whose version_code is servedCode, and answers 404 to any other path. One
 * test checks that an equal code shows no dialog and that a later poll with a higher code raises
 * "Update Required". The other presses through the install-permission prompt, the download handed
 * to DownloadManager and the install intent that follows its completion broadcast.
 */
package com.example.deliveryboyapplication.util

import BackendStub
import android.app.DownloadManager
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.example.deliveryboyapplication.BuildConfig
import com.example.deliveryboyapplication.MainActivity
import com.example.deliveryboyapplication.pressPositive
import com.example.deliveryboyapplication.signIn
import com.example.deliveryboyapplication.stopUpdateChecker
import com.example.deliveryboyapplication.waitFor
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class UpdateCheckerTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: MockWebServer
    /**
     * Volatile because the dispatcher reads it on the server's thread while the test thread writes
     * it.
     */
    @Volatile
    private var servedCode = BuildConfig.VERSION_CODE
    /**
     * The dispatcher serves this as apk_url, and the enqueued download must carry it unchanged.
     */
    private val apkUrl = "https://cdn.delivery.example/delivery-boy/test/new.apk"

    @Before
    fun setUp() {
        signIn()
        server = BackendStub.server()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.path != "/delivery-boy/test/version.json") MockResponse().setResponseCode(404)
                else MockResponse().setBody(JSONObject().put("version_code", servedCode).put("version_name", "2.0").put("apk_url", apkUrl).toString())
        }
    }

    @After
    fun tearDown() {
        // UpdateChecker is a singleton: a dialog left showing would keep the next test's from showing.
        ShadowDialog.getLatestDialog()?.dismiss()
        stopUpdateChecker()
        server.shutdown()
    }

    private fun showingTitle(): String? = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }
        ?.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text?.toString()

    @Test
    fun onlyANewerVersionForcesTheUpdateDialog() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor { server.requestCount > 0 }
        // Gives the first poll's answer time to arrive, and the idle then shows any dialog it
        // posted before the check that none shows.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, showingTitle())
        // The next poll, ten seconds on, finds a newer build.
        servedCode = BuildConfig.VERSION_CODE + 1
        // The 15 s limit exceeds the poll interval, so one more poll fits inside it.
        waitFor(15_000) { showingTitle() == "Update Required" }
    }

    @Test
    fun updateNowDownloadsAndInstallsOrAsksForThePermission() {
        servedCode = BuildConfig.VERSION_CODE + 1
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The dialog may show from an earlier test's version before the first poll is answered;
        // that poll's answer is let in first, so it doesn't show the dialog again over the next one.
        waitFor { server.requestCount > 0 && showingTitle() == "Update Required" }
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        // The install permission is not granted yet, so the positive button leads to the
        // permission dialog instead of a download.
        pressPositive()
        assertEquals("Enable Install Permission", showingTitle())

        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        // Pausing and resuming lets MainActivity check again, and the update dialog returns now
        // that installs are allowed.
        controller.pause().resume()
        assertEquals("Update Required", showingTitle())
        pressPositive()
        val downloads = shadowOf(app.getSystemService(DownloadManager::class.java))
        assertEquals(1, downloads.requestCount)
        val request = downloads.getRequest(0)!!
        assertEquals(apkUrl, shadowOf(request).uri.toString())
        // Marked successful so that the completion broadcast is treated as a finished download.
        shadowOf(request).status = DownloadManager.STATUS_SUCCESSFUL

        // Id 0 is the first request's id in Robolectric's download manager.
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L))
        shadowOf(Looper.getMainLooper()).idle()
        val install = shadowOf(controller.get()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The installer receives a content URI under the app's update provider authority.
        assertTrue(install.data.toString(), install.data.toString().startsWith("content://com.example.deliveryboyapplication.update.provider/"))
    }
}
