package com.example.deliveryboyapplication.util

object ApiConfig {

    // Backend host — used for token refresh, WebSocket, pickup/close orders
    const val BASE_URL = "https://api.delivery.example"
    /**
     * HOST is kept without a scheme because the WebSocket URL needs wss instead of https.
     */
    private const val HOST = "api.delivery.example"
    const val WS_URL = "wss://$HOST/ws/dex"
    const val TOKEN_REFRESH = "$BASE_URL/apk-token/refresh"
    const val PICKUP_DELIVERY_ORDER = "$BASE_URL/pickup_delivery_order"
    const val CLOSE_DELIVERY_ORDER = "$BASE_URL/close_delivery_order"

    // CDN host — used for version.json and APK downloads (served from separate origin)
    private const val CDN_HOST = "cdn.delivery.example"
    private const val CDN_BASE = "https://$CDN_HOST/delivery-boy/test"
    const val CDN_VERSION_URL = "$CDN_BASE/version.json"
    /**
     * Ends with a slash so an APK file name can be appended directly.
     */
    const val CDN_APK_URL_PREFIX = "$CDN_BASE/"
}
