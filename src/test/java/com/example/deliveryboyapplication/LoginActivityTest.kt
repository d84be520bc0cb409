/*
 * Robolectric tests that drive LoginActivity against a BackendStub server started before each test
 * and shut down after it. The stub's data file holds one user, "rider" with passkey "secret", and
 * no orders. The signIn helper types both fields, taps the button and waits until the progress bar
 * is gone. One test covers a correct passkey; the other covers an empty and then a wrong one.
 */
package com.example.deliveryboyapplication

import BackendStub
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.example.deliveryboyapplication.util.PrefsManager
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    private lateinit var stub: BackendStub

    @Before
    fun startStub() {
        val data = File.createTempFile("stub", ".json").apply { writeText("""{"users": {"rider": "secret"}, "orders": []}""") }
        stub = BackendStub(data).start()
    }

    @After
    fun stopStub() = stub.server.shutdown()

    private fun signIn(user: String, passkey: String): LoginActivity {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.etPhoneNumber)!!.setText(user)
        activity.findViewById<EditText>(R.id.etOtpInput)!!.setText(passkey)
        activity.findViewById<View>(R.id.btnVerify)!!.performClick()
        // The progress bar is hidden on the main thread only after the background request ends, so
        // assertions made after this wait see the result.
        waitFor { activity.findViewById<View>(R.id.progressBar)!!.visibility == View.GONE }
        return activity
    }

    @Test
    fun goodPasskeyStoresTheTokenAndOpensTheMainScreen() {
        val activity = signIn("rider", "secret")
        assertTrue(PrefsManager.isLoggedIn)
        // The next started activity is MainActivity, and finishing keeps the sign-in screen off
        // the back stack.
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun emptyOrRefusedPasskeyShowsTheErrorAndStays() {
        val empty = signIn("rider", "")
        assertEquals("Enter your user name and passkey", empty.findViewById<TextView>(R.id.tvError)!!.text.toString())
        // The empty passkey was rejected before any request, so the stub counted none.
        assertEquals(0, stub.server.requestCount)

        val activity = signIn("rider", "wrong")
        // A refused passkey stores no token, opens nothing and leaves the screen open.
        assertFalse(PrefsManager.isLoggedIn)
        assertEquals("Wrong user name or passkey", activity.findViewById<TextView>(R.id.tvError)!!.text.toString())
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(activity.isFinishing)
    }
}
