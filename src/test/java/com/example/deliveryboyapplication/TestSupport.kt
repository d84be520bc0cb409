package com.example.deliveryboyapplication

import org.json.JSONArray
import org.json.JSONObject

/** An order as the backend sends it; [extra] overrides or adds keys. */
fun orderJson(id: Int, status: String, phone: String = "900000000$id", vararg extra: Pair<String, Any>): JSONObject =
    JSONObject()
        .put("jsbill_id", id)
        .put("status", status)
        .put("timestamp", "2026-12-17 10:00:00")
        .put("customer_name", "Customer $id")
        .put("customer_phone", phone)
        .put("customer_address", "Street $id")
        .put("outlet_name", "Outlet $id")
        .put("price", 100.0)
        .put("pay_mode", "COD")
        .put("bill_items", JSONArray().put(JSONObject().put("bill_item_name", "Item $id").put("quantity", 2)))
        .apply { extra.forEach { (k, v) -> put(k, v) } }

/** Signs in as the app finds it after a sign-in: a stored access token. */
fun signIn() {
    com.example.deliveryboyapplication.util.PrefsManager.init(org.robolectric.RuntimeEnvironment.getApplication())
    com.example.deliveryboyapplication.util.PrefsManager.accessToken = "token"
}

/** Presses the open dialog's positive button (Yes, Update Now, Open Settings), as a user would. */
fun pressPositive() {
    (org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog)
        .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
    org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
}

/** Runs the main looper until [done] holds, for at most [timeoutMs]. */
fun waitFor(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

fun feedMessage(vararg orders: JSONObject): String = JSONObject().put("orders", JSONArray(orders.toList())).toString()

/**
 * A WorkManager of this test's application. In the app the manifest's InitializationProvider
 * makes it once; tests each get a new application, so the instance is replaced for each.
 */
fun startWorkManager(context: android.content.Context) {
    androidx.work.impl.WorkManagerImpl.setDelegate(
        androidx.work.impl.WorkManagerImpl(
            context, androidx.work.Configuration.Builder().build(),
            androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor(java.util.concurrent.Executors.newSingleThreadExecutor())
        )
    )
}

/** Ends the update polling that MainActivity's onResume starts, so it reaches no later test's server. */
fun stopUpdateChecker() {
    com.example.deliveryboyapplication.util.UpdateChecker.stop()
    org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
}
