/*
 * Host stand-in: the part of an Android device that starts the app. Robolectric builds and resumes
 * the manifest's launcher activity, follows the activities it starts, keeps the main looper
 * running for a while and prints the texts each order tab shows, and those of a dialog left open
 * (the mandatory update's). Not part of the app.
 * It starts the backend stand-in (BackendStub) on -Dhost.data first, types -Dhost.user and
 * -Dhost.passkey into the first sign-in screen and presses its button, and taps the texts in
 * -Dhost.taps, as a user would (an overflow menu's entry too). It plays the device's parts the
 * app reaches: it allows "install unknown apps", fetches what the app hands the download manager,
 * and with -Dhost.location=LAT,LNG allows the location prompt and gives the device that fix.
 * Run it with `mvn -B test-compile exec:exec` (see README).
 */
import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.DownloadManager
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.provider.Settings
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import com.example.deliveryboyapplication.R
import com.google.android.material.tabs.TabLayout
import java.io.File
import java.io.IOException
import java.time.Duration
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import kotlin.system.exitProcess

fun main() {
    val result = JUnitCore.runClasses(AppHost::class.java)
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

@RunWith(RobolectricTestRunner::class)
class AppHost {

    /** The user name and passkey are typed once, so a run can end on the sign-in screen after Log out. */
    private var typed = false
    /** Download ids handed on so far; Robolectric's download manager numbers them from 0. */
    private var downloads = 0L
    private val http = OkHttpClient()

    @Test
    fun run() {
        BackendStub(java.io.File(System.getProperty("host.data"))).start()
        val app = RuntimeEnvironment.getApplication()
        // The manifest's content providers (WorkManager's initializer, the update's FileProvider),
        // which Robolectric leaves to the host.
        val flags = PackageManager.GET_PROVIDERS or PackageManager.GET_META_DATA
        app.packageManager.getPackageInfo(app.packageName, flags).providers?.forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
        }
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var activity: Activity = start(launch)
        val seconds = System.getProperty("host.seconds", "5").toLong()
        val end = System.currentTimeMillis() + seconds * 1000
        // -Dhost.taps="Mark Picked Up,Yes": texts a user taps, one a second, once they show.
        val taps = ArrayDeque(System.getProperty("host.taps", "").split(",").filter { it.isNotBlank() })
        var tick = 0
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(100)
            if (++tick % 10 == 0 && taps.isNotEmpty() && tap(activity, taps.first())) taps.removeFirst()
            // An activity of the app's that it starts is built and resumed, as the system would;
            // the system's own (permission prompt, dialer, installer) are only named.
            shadowOf(app).nextStartedActivity?.let {
                if (it.component?.packageName == app.packageName) activity = start(it) else system(app, it)
            }
            download(app)
        }
        printTabs(activity)
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { println("host: dialog shows: ${texts(it.window!!.decorView)}") }
    }

    private fun start(intent: android.content.Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        println("host: starting ${cls.simpleName}")
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        activity.findViewById<EditText>(R.id.etPhoneNumber)?.takeUnless { typed }?.let { user ->
            typed = true
            user.setText(System.getProperty("host.user"))
            activity.findViewById<EditText>(R.id.etOtpInput)!!.setText(System.getProperty("host.passkey"))
            println("host: typed the user name and passkey, pressing ${activity.findViewById<Button>(R.id.btnVerify)!!.text}")
            activity.findViewById<Button>(R.id.btnVerify)!!.performClick()
        }
        return activity
    }

    /** Taps the shown view with [text] (on an open dialog first), or its clickable row. */
    private fun tap(activity: Activity, text: String): Boolean {
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView
        var view = listOfNotNull(dialog, activity.window.decorView).firstNotNullOfOrNull { find(it, text) }
            ?: return dialog == null && tapMenu(activity, text)
        while (!view.isClickable && view.parent is View) view = view.parent as View
        println("host: tapping \"$text\"")
        view.performClick()
        return true
    }

    /** Opens the toolbar's overflow and taps its entry titled [text], through the activity's menu handling. */
    private fun tapMenu(activity: Activity, text: String): Boolean {
        val menu = activity.findViewById<Toolbar>(R.id.toolbar)?.menu ?: return false
        val item = (0 until menu.size()).map { menu.getItem(it) }.firstOrNull { it.title.toString() == text } ?: return false
        println("host: opening the overflow menu, tapping \"$text\"")
        return menu.performIdentifierAction(item.itemId, 0)
    }

    /** Names a system screen the app opens, and answers it as the user would where the host plays it. */
    private fun system(app: Application, intent: Intent) {
        println("host: the app asks the system: ${intent.action} ${intent.data ?: ""} ${intent.type ?: ""}".trim())
        when (intent.action) {
            Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES -> {
                println("host: allowing \"install unknown apps\" for the app")
                shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
            }
            "android.content.pm.action.REQUEST_PERMISSIONS" -> System.getProperty("host.location", "").takeIf { it.isNotBlank() }?.let {
                val (lat, lng) = it.split(",").map(String::toDouble)
                println("host: allowing the location prompt, the device's last fix is $lat,$lng")
                shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
                shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(
                    Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lng; time = System.currentTimeMillis() }
                )
            }
        }
    }

    /**
     * The device's download manager: fetches each request the app enqueued to its destination,
     * sets its status and broadcasts that it is complete, as the system does.
     */
    private fun download(app: Application) {
        val manager = shadowOf(app.getSystemService(DownloadManager::class.java))
        while (downloads < manager.requestCount) {
            val id = downloads++
            val request = shadowOf(manager.getRequest(id))
            request.status = try {
                http.newCall(Request.Builder().url(request.uri.toString()).build()).execute().use { response ->
                    if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                    File(request.destination.path!!).apply { parentFile!!.mkdirs() }.outputStream().use { response.body!!.byteStream().copyTo(it) }
                }
                println("host: downloaded ${request.uri} to ${request.destination.path}")
                DownloadManager.STATUS_SUCCESSFUL
            } catch (e: IOException) {
                println("host: download of ${request.uri} failed: ${e.message}")
                DownloadManager.STATUS_FAILED
            }
            app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        }
    }

    private fun find(view: View, text: String): View? = when {
        !view.isShown -> null
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    private fun printTabs(activity: Activity) {
        val tabs = activity.findViewById<TabLayout>(R.id.tabLayout)
        if (tabs == null || activity !is FragmentActivity) {
            println("host: ${activity.javaClass.simpleName} shows: ${texts(activity.window.decorView)}")
            return
        }
        for (i in 0 until tabs.tabCount) {
            val view = activity.supportFragmentManager.findFragmentByTag("f$i")?.view
            println("== tab ${tabs.getTabAt(i)!!.text} ==")
            if (view != null) texts(view).forEach { println("  $it") }
        }
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
