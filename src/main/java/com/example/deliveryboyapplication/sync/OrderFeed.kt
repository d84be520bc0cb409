package com.example.deliveryboyapplication.sync

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.example.deliveryboyapplication.db.DeliveryRepository
import com.example.deliveryboyapplication.model.OrderData
import com.example.deliveryboyapplication.util.ApiConfig
import com.example.deliveryboyapplication.util.Logger
import com.example.deliveryboyapplication.util.PrefsManager
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONArray
import org.json.JSONObject

/**
 * The WebSocket loop: holds the socket to ApiConfig.WS_URL with the bearer token and hands each
 * message's orders to [onOrders] on the main thread. After a failure it connects again after
 * RETRY_DELAY_MS, until disconnect() or sign-out. After each message it also sends the unsynced
 * delivery events to ApiConfig.CLOSE_DELIVERY_ORDER.
 */
class OrderFeed(context: Context, private val onOrders: (List<OrderData>) -> Unit) {

    companion object {
        private const val RETRY_DELAY_MS = 5_000L

        private val httpClient = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .pingInterval(30, TimeUnit.SECONDS)
            .build()
    }

    private val repository = DeliveryRepository.getInstance(context)
    private val syncExecutor = Executors.newSingleThreadExecutor()
    private val mainHandler = Handler(Looper.getMainLooper())
    private var socket: WebSocket? = null
    private val retry = Runnable { connect() }

    /** Opens the feed, closing any open one; does nothing when signed out. */
    fun connect() {
        disconnect()
        val token = PrefsManager.accessToken ?: return
        val request = Request.Builder()
            .url(ApiConfig.WS_URL)
            .addHeader("Authorization", "Bearer $token")
            .build()
        socket = httpClient.newWebSocket(request, Listener())
    }

    fun disconnect() {
        mainHandler.removeCallbacks(retry)
        socket?.close(1000, null)
        socket = null
    }

    /** Sends the unsynced delivery events off the main thread. */
    fun syncDeliveries() {
        syncExecutor.execute { sendDeliveries() }
    }

    private fun sendDeliveries() {
        // Held while sending, so two runs never post the same events.
        if (!DeliveryRepository.syncInProgress.compareAndSet(false, true)) return
        try {
            val events = repository.getUnsyncedEvents()
            if (events.isEmpty()) return
            val ordersArray = JSONArray()
            events.forEach {
                ordersArray.put(
                    JSONObject()
                        .put("jsbill_id", it.jsbillId)
                        .put("timestamp", it.timestamp)
                        .put("location", it.location)
                        .put("pay_mode", it.payMode)
                )
            }
            // The same multipart form as PickupSyncWorker: field "json", file "items.json".
            val body = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart(
                    "json", "items.json",
                    JSONObject().put("orders", ordersArray).toString().toRequestBody("application/json".toMediaType())
                )
                .build()
            val request = Request.Builder()
                .url(ApiConfig.CLOSE_DELIVERY_ORDER)
                .post(body)
                .addHeader("Authorization", "Bearer ${PrefsManager.accessToken}")
                .addHeader("X-Requested-With", "XMLHttpRequest")
                .addHeader("X-Website-Request", "true")
                .build()
            httpClient.newCall(request).execute().use { response ->
                Logger.i("OrderFeed: /close_delivery_order → HTTP ${response.code}")
                if (response.isSuccessful) {
                    repository.markEventsSynced(events.map { it.jsbillId })
                    repository.deleteSyncedEvents()
                }
            }
        } catch (e: Exception) {
            Logger.e("OrderFeed: Delivery sync error: ${e.message}", e)
        } finally {
            DeliveryRepository.syncInProgress.set(false)
        }
    }

    private inner class Listener : WebSocketListener() {
        override fun onMessage(webSocket: WebSocket, text: String) {
            val array = JSONObject(text).getJSONArray("orders")
            val orders = (0 until array.length()).map { OrderData.fromJson(array.getJSONObject(it)) }
            Logger.i("OrderFeed: Received ${orders.size} orders")
            // A socket replaced or closed since then no longer speaks for the feed.
            mainHandler.post { if (webSocket === socket) onOrders(orders) }
            syncDeliveries()
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(1000, null)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            Logger.e("OrderFeed: Feed failed (${response?.code ?: t.message}), retrying", t)
            mainHandler.post {
                if (webSocket === socket) {
                    socket = null
                    mainHandler.postDelayed(retry, RETRY_DELAY_MS)
                }
            }
        }
    }
}
