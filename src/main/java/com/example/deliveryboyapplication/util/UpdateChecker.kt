package com.example.deliveryboyapplication.util

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.example.deliveryboyapplication.BuildConfig
import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.CacheControl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

object UpdateChecker {

    private const val TAG             = "UpdateChecker"
    private const val CHECK_INTERVAL_MS = 10_000L  // check every 10 seconds
    // version.json is served from the CDN host (ApiConfig)
    private val VERSION_URL           = ApiConfig.CDN_VERSION_URL
    private const val APK_FILE_NAME   = "delivery-boy-update.apk"

    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(5, TimeUnit.SECONDS)
        .readTimeout(5, TimeUnit.SECONDS)
        .build()

    internal var checkJob: Job?                         = null
    private  var stopJob:  Job?                         = null
    internal var currentActivityRef: WeakReference<AppCompatActivity>? = null
    private  var latestVersionCode  = 0
    private  var latestVersionName  = ""
    private  var latestApkUrl       = ""
    internal var updateDialog: AlertDialog?             = null
    // True once the APK download has started; start() then re-attaches the
    // download receiver instead of polling for updates.
    internal var isDownloading = false
    // Kept across start()/stop() calls so it can be re-registered on the next activity.
    internal var downloadReceiver: BroadcastReceiver? = null
    // Activity the download receiver is currently registered on, so stop() can unregister it.
    internal var receiverActivity: WeakReference<AppCompatActivity>? = null

    /**
     * Start checking for updates.
     * Automatically checks now and every 10 seconds until stop() is called.
     * If a download is already in progress, re-attaches the BroadcastReceiver to the
     * new activity instead of polling again.
     */
    fun start(activity: AppCompatActivity) {
        stopJob?.cancel()
        stopJob = null
        currentActivityRef = WeakReference(activity)

        // Re-attach to the new activity instance while a download is in progress.
        if (isDownloading) {
            reattachDownloadReceiver(activity)
            return
        }

        // Force-show dialog for any newer version (mandatory — user cannot skip).
        if (latestVersionCode > BuildConfig.VERSION_CODE) {
            showUpdateDialog(activity)
        }

        // Don't start a second polling coroutine — one is already running.
        // Dialog will show for new activity via currentActivityRef when version is detected.
        if (checkJob?.isActive == true) return

        checkJob = CoroutineScope(Dispatchers.IO).launch {
            while (isActive) {
                checkForUpdate(null)
                delay(CHECK_INTERVAL_MS)
            }
        }
    }

    /**
     * Stop checking for updates.
     * Unregisters the download receiver from the activity it was registered on.
     * Polling is not stopped immediately — it is cancelled after 1 second, unless
     * start() is called again before then.
     */
    fun stop() {
        val receiver = downloadReceiver
        if (receiver != null) {
            receiverActivity?.get()?.let {
                try { it.unregisterReceiver(receiver) }
                catch (_: IllegalArgumentException) {}
            }
        }
        receiverActivity = null
        stopJob?.cancel()
        stopJob = CoroutineScope(Dispatchers.Main).launch {
            delay(1_000L)
            checkJob?.cancel()
            checkJob = null
            currentActivityRef = null
        }
    }

    internal suspend fun checkForUpdate(activityRef: WeakReference<AppCompatActivity>?) {
        try {
            // CacheControl.FORCE_NETWORK bypasses OkHttp's disk cache so the response
            // always reflects the latest server state — critical for a 10s polling loop.
            val request = Request.Builder()
                .url(VERSION_URL)
                .cacheControl(CacheControl.FORCE_NETWORK)
                .build()
            val body = httpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return
                response.body?.string() ?: return
            }
            val json = JSONObject(body)
            val remoteCode = json.getInt("version_code")
            val remoteName = json.optString("version_name", "")
            val apkUrl     = json.getString("apk_url")

            Logger.i("UpdateChecker: local=${BuildConfig.VERSION_CODE}, remote=$remoteCode")

            if (remoteCode > BuildConfig.VERSION_CODE) {
                latestVersionCode = remoteCode
                latestVersionName = remoteName
                latestApkUrl      = apkUrl
                withContext(Dispatchers.Main) {
                    currentActivityRef?.get()?.let { activity ->
                        if (!activity.isFinishing && !activity.isDestroyed) {
                            showUpdateDialog(activity)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Logger.w("UpdateChecker: Version check failed (${e.message}), will retry in 10s")
        }
    }

    internal fun showUpdateDialog(activity: AppCompatActivity) {
        if (updateDialog?.isShowing == true) return

        // Mandatory update — no "Later" button, cannot be dismissed
        updateDialog = AlertDialog.Builder(activity)
            .setTitle("Update Required")
            .setMessage(
                "Current:  v${BuildConfig.VERSION_NAME} (code ${BuildConfig.VERSION_CODE})\n" +
                "New:         v$latestVersionName (code $latestVersionCode)\n\n" +
                "You must update to continue using the app."
            )
            .setPositiveButton("Update Now") { _, _ ->
                startDownload(activity)
            }
            .setCancelable(false)
            .show()
    }

    // Called from start() when a download is already in progress.
    // Re-shows the "Downloading…" dialog and re-registers the BroadcastReceiver to the new
    // activity so the download-complete event is still received.
    private fun reattachDownloadReceiver(activity: AppCompatActivity) {
        updateDialog?.dismiss()
        updateDialog = AlertDialog.Builder(activity)
            .setTitle("Downloading Update…")
            .setMessage("Please wait. Do not close the app.")
            .setCancelable(false)
            .show()

        val receiver = downloadReceiver ?: return  // no receiver to re-register
        receiverActivity = WeakReference(activity)
        registerDownloadReceiver(activity, receiver)
    }

    private fun startDownload(activity: AppCompatActivity) {
        // Android 8+ requires an explicit "Install unknown apps" permission.
        // Check before downloading so we never download then fail to install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
            !activity.packageManager.canRequestPackageInstalls()
        ) {
            AlertDialog.Builder(activity)
                .setTitle("Enable Install Permission")
                .setMessage(
                    "Please enable \"Install unknown apps\" for this app in Settings, " +
                    "then come back and tap Update Now again."
                )
                .setPositiveButton("Open Settings") { _, _ ->
                    val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                    intent.data = Uri.parse("package:${activity.packageName}")
                    activity.startActivity(intent)
                }
                .setCancelable(false)
                .show()
            return
        }

        val outputFile = File(
            activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
            APK_FILE_NAME
        )
        if (outputFile.exists()) outputFile.delete()

        val dm = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val downloadId = dm.enqueue(
            DownloadManager.Request(Uri.parse(latestApkUrl))
                .setTitle("Delivery Boy Update")
                .setDescription("Downloading version $latestVersionName...")
                .setDestinationInExternalFilesDir(
                    activity,
                    Environment.DIRECTORY_DOWNLOADS,
                    APK_FILE_NAME
                )
                .setNotificationVisibility(
                    DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                )
                .setAllowedOverMetered(true)
                .setAllowedOverRoaming(true)
        )

        // Show blocking dialog while downloading
        updateDialog?.dismiss()
        updateDialog = AlertDialog.Builder(activity)
            .setTitle("Downloading Update…")
            .setMessage("Please wait. Do not close the app.")
            .setCancelable(false)
            .show()

        // Unregister any previous receiver before creating a new one
        downloadReceiver?.let {
            try { activity.unregisterReceiver(it) }
            catch (_: IllegalArgumentException) {}
        }
        // Mark as downloading so that any subsequent start() call
        // re-attaches the receiver instead of polling again.
        isDownloading = true
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
                if (id != downloadId) return
                val target = receiverActivity?.get() ?: return

                isDownloading = false
                try { target.unregisterReceiver(this) }
                catch (_: IllegalArgumentException) {}
                downloadReceiver = null
                receiverActivity = null

                val successful = dm.query(DownloadManager.Query().setFilterById(downloadId)).use { cursor ->
                    cursor.moveToFirst() &&
                        cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) ==
                        DownloadManager.STATUS_SUCCESSFUL
                }
                if (successful) {
                    installApk(target, outputFile)
                } else {
                    // Let the user retry the mandatory update
                    updateDialog?.dismiss()
                    showUpdateDialog(target)
                }
            }
        }
        downloadReceiver = receiver
        receiverActivity = WeakReference(activity)
        registerDownloadReceiver(activity, receiver)
    }

    // Android 13+ requires an explicit exported flag when registering a receiver.
    private fun registerDownloadReceiver(activity: AppCompatActivity, receiver: BroadcastReceiver) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(
                receiver,
                IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
                Context.RECEIVER_EXPORTED
            )
        } else {
            activity.registerReceiver(
                receiver,
                IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
            )
        }
    }

    internal fun installApk(activity: AppCompatActivity, apkFile: File) {
        updateDialog?.dismiss()
        val apkUri = FileProvider.getUriForFile(
            activity,
            "${activity.packageName}.update.provider",
            apkFile
        )
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(apkUri, "application/vnd.android.package-archive")
            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK
        }
        activity.startActivity(intent)
    }
}
