/*
 * Signs a user in. The entered name and passkey go as JSON to ApiConfig.TOKEN_REFRESH on a
 * background thread, and a returned access_token is saved through PrefsManager before MainActivity
 * opens. requestToken returns null on success or a message to show, and signIn turns a thrown
 * exception into a generic message. Views are changed only on the main thread. The button stays
 * disabled while a request is running.
 */
package com.example.deliveryboyapplication

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.example.deliveryboyapplication.util.ApiConfig
import com.example.deliveryboyapplication.util.Logger
import com.example.deliveryboyapplication.util.PrefsManager
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Sign-in screen: posts the user name and passkey to ApiConfig.TOKEN_REFRESH, stores the access
 * token it answers with and opens MainActivity.
 */
class LoginActivity : AppCompatActivity() {

    companion object {
        /**
         * One client is shared by every instance. Its 15-second connect and read timeouts mean a
         * stalled server ends as an exception, which signIn reports as "Could not reach the
         * server".
         */
        private val httpClient = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build()
    }

    /**
     * The user name is read from the view etPhoneNumber and the passkey from etOtpInput; btnVerify
     * starts the sign-in.
     */
    private lateinit var etUsername: EditText
    private lateinit var etPasskey: EditText
    private lateinit var btnLogin: Button
    private lateinit var progressBar: ProgressBar
    private lateinit var tvError: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // Must run before requestToken writes the token, because PrefsManager's prefs is lateinit.
        PrefsManager.init(this)
        etUsername = ActivityCompat.requireViewById(this, R.id.etPhoneNumber)
        etPasskey = ActivityCompat.requireViewById(this, R.id.etOtpInput)
        btnLogin = ActivityCompat.requireViewById(this, R.id.btnVerify)
        progressBar = ActivityCompat.requireViewById(this, R.id.progressBar)
        tvError = ActivityCompat.requireViewById(this, R.id.tvError)
        btnLogin.setOnClickListener { signIn() }
    }

    /**
     * Checks the input on the main thread, then shows progress and disables the button, so a
     * second tap cannot start another request while one is running.
     */
    private fun signIn() {
        // Only the user name is trimmed; spaces in the passkey are sent as typed.
        val username = etUsername.text.toString().trim()
        val passkey = etPasskey.text.toString()
        // No request is made for empty input; LoginActivityTest checks that the server count stays
        // 0.
        if (username.isEmpty() || passkey.isEmpty()) {
            showError("Enter your user name and passkey")
            return
        }
        tvError.visibility = View.GONE
        progressBar.visibility = View.VISIBLE
        btnLogin.isEnabled = false
        // The network call blocks, so it runs off the main thread; error is null on success.
        thread {
            val error = try {
                requestToken(username, passkey)
            } catch (e: Exception) {
                Logger.e("LoginActivity: Sign-in failed: ${e.message}", e)
                "Could not reach the server"
            }
            // Restores the button and hides progress before acting on the result, so a failed
            // attempt can be retried.
            runOnUiThread {
                progressBar.visibility = View.GONE
                btnLogin.isEnabled = true
                if (error != null) {
                    showError(error)
                } else {
                    startActivity(Intent(this, MainActivity::class.java))
                    // Finishing means Back from MainActivity does not return to this screen.
                    finish()
                }
            }
        }
    }

    /** Stores the token the backend gives for this pair; returns the message to show otherwise. */
    private fun requestToken(username: String, passkey: String): String? {
        // For example, the body is {"username":"rider","passkey":"secret"}.
        val body = JSONObject().put("username", username).put("passkey", passkey).toString()
        val request = Request.Builder()
            .url(ApiConfig.TOKEN_REFRESH)
            .post(body.toRequestBody("application/json".toMediaType()))
            .build()
        // execute blocks until the answer arrives; use closes the response on every return path.
        httpClient.newCall(request).execute().use { response ->
            if (response.code == 401 || response.code == 403) return "Wrong user name or passkey"
            // Other non-2xx codes show the code, so 500 gives "Sign-in failed (HTTP 500)".
            if (!response.isSuccessful) return "Sign-in failed (HTTP ${response.code})"
            // optString gives "" when access_token is absent. A body that is not JSON throws, and
            // signIn catches that.
            val token = JSONObject(response.body!!.string()).optString("access_token")
            if (token.isEmpty()) return "Sign-in failed: no token in the answer"
            // Saved before returning, so MainActivity's isLoggedIn check sees it.
            PrefsManager.accessToken = token
            return null
        }
    }

    private fun showError(message: String) {
        tvError.text = message
        tvError.visibility = View.VISIBLE
    }
}
