/*
 * Uploads locally stored pickup events that are not yet synced to the backend as one batch, as a
 * WorkManager job. A run is skipped when the user is not logged in or when another holder already
 * has the repository's shared sync flag. Otherwise it reads all unsynced events and posts them as
 * a JSON array inside a multipart form. On success it marks exactly those event ids as synced; on
 * an HTTP error or exception it asks WorkManager to retry.
 */
package com.example.deliveryboyapplication.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.example.deliveryboyapplication.db.PickupRepository
import com.example.deliveryboyapplication.util.ApiConfig
import com.example.deliveryboyapplication.util.Logger
import com.example.deliveryboyapplication.util.PrefsManager
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

class PickupSyncWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    companion object {
        private const val TAG = "PickupSyncWorker"

        /**
         * Held in the companion so every worker run reuses one client, with a 15 second connect
         * timeout and 30 second read and write timeouts.
         */
        private val httpClient = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    override suspend fun doWork(): Result {
        Logger.i("PickupSyncWorker: Starting pickup sync")
        // Must run before isLoggedIn and accessToken are read below.
        PrefsManager.init(applicationContext)

        if (!PrefsManager.isLoggedIn) {
            Logger.w("PickupSyncWorker: Not logged in, skipping sync")
            // Success rather than retry, so WorkManager does not keep rescheduling while logged
            // out; the events stay unsynced for a later run.
            return Result.success()
        }

        val repository = PickupRepository.getInstance(applicationContext)

        // Acquire sync lock to prevent WebSocket loop from syncing concurrently
        if (!PickupRepository.syncInProgress.compareAndSet(false, true)) {
            // This run leaves the events untouched, so they remain unsynced for a later pass.
            Logger.i("PickupSyncWorker: Pickup sync already in progress (WebSocket loop), skipping")
            return Result.success()
        }

        val unsyncedEvents = repository.getUnsyncedEvents()

        if (unsyncedEvents.isEmpty()) {
            // Released by hand because this return comes before the try whose finally would
            // otherwise clear the flag.
            PickupRepository.syncInProgress.set(false)
            Logger.i("PickupSyncWorker: No unsynced pickup events")
            return Result.success()
        }

        Logger.i("PickupSyncWorker: Found ${unsyncedEvents.size} unsynced pickup events")

        try {
            // Build JSON array of orders: [{jsbill_id, timestamp}, ...]
            val ordersArray = JSONArray()
            // Each event is destructured as a pair of id and timestamp, so two events produce
            // {"orders":[{"jsbill_id":…,"timestamp":…},{…}]}.
            unsyncedEvents.forEach { (jsbillId, timestamp) ->
                val entry = JSONObject().apply {
                    put("jsbill_id", jsbillId)
                    put("timestamp", timestamp)
                }
                ordersArray.put(entry)
            }
            val requestBody = JSONObject().apply {
                put("orders", ordersArray)
            }

            // Wrap as multipart/form-data under field "json", filename "items.json"
            // Content-Type of the part is application/json
            val multipartBody = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addPart(
                    MultipartBody.Part.createFormData(
                        "json",
                        "items.json",
                        requestBody.toString().toRequestBody("application/json".toMediaType())
                    )
                )
                .build()

            val request = Request.Builder()
                .url(ApiConfig.PICKUP_DELIVERY_ORDER)
                .post(multipartBody)
                .addHeader("Authorization", "Bearer ${PrefsManager.accessToken}")
                .addHeader("X-Requested-With", "XMLHttpRequest")
                .addHeader("X-Website-Request", "true")
                .build()

            // A blocking call made directly inside the worker's suspend function.
            val response = httpClient.newCall(request).execute()
            val body = response.body?.string() ?: "(empty)"
            Logger.i("PickupSyncWorker: /pickup_delivery_order → HTTP ${response.code}")
            Logger.i("PickupSyncWorker: Response body: $body")

            if (response.isSuccessful) {
                // Mark all events as synced
                val syncedIds = unsyncedEvents.map { it.first }
                repository.markEventsSynced(syncedIds)
                Logger.i("PickupSyncWorker: Successfully synced ${syncedIds.size} pickup events, ids=$syncedIds")
                return Result.success()
            } else {
                Logger.e("PickupSyncWorker: Sync failed — HTTP ${response.code}, body: $body")
                // No events were marked, so a retry resends the whole batch.
                return Result.retry()
            }
        } catch (e: Exception) {
            Logger.e("PickupSyncWorker: Sync error: ${e.message}", e)
            return Result.retry()
        } finally {
            // Runs on every exit from the try, including returns and caught exceptions, so the
            // flag taken above is always released after this point.
            PickupRepository.syncInProgress.set(false)
        }
    }
}
