/*
 * Host stand-in: the part of an Android device that starts the app. Robolectric builds and resumes
 * the manifest's launcher activity, follows the activities it starts, keeps the main looper
 * running for a while and prints the texts each order tab shows, and those of a dialog left open
 * (the mandatory update's). Not part of the app.
 * It starts the backend stand-in (BackendStub) on -Dhost.data first, types -Dhost.user and
 * -Dhost.passkey into the sign-in screen and presses its button, and taps the texts in
 * -Dhost.taps, as a user would.
 * Run it with `mvn -B test-compile exec:exec` (see README).
 */
import android.app.Activity
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.example.deliveryboyapplication.R
import com.google.android.material.tabs.TabLayout
import java.time.Duration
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
                if (it.component?.packageName == app.packageName) activity = start(it) else println("host: the app asks the system: ${it.action}")
            }
        }
        printTabs(activity)
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { println("host: dialog shows: ${texts(it.window!!.decorView)}") }
    }

    private fun start(intent: android.content.Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        println("host: starting ${cls.simpleName}")
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        activity.findViewById<EditText>(R.id.etPhoneNumber)?.let { user ->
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
        var view = listOfNotNull(dialog, activity.window.decorView).firstNotNullOfOrNull { find(it, text) } ?: return false
        while (!view.isClickable && view.parent is View) view = view.parent as View
        println("host: tapping \"$text\"")
        view.performClick()
        return true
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
