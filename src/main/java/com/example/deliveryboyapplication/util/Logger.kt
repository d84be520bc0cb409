/*
 * A thin wrapper over android.util.Log. It writes info, warning and error lines under the one tag
 * "DeliveryBoy"; e adds the throwable's stack trace when one is passed.
 */
package com.example.deliveryboyapplication.util

import android.util.Log

/**
 * App-wide log calls, all under one tag.
 */
object Logger {

    private const val TAG = "DeliveryBoy"

    fun i(message: String) {
        Log.i(TAG, message)
    }

    fun w(message: String) {
        Log.w(TAG, message)
    }

    fun e(message: String, throwable: Throwable? = null) {
        Log.e(TAG, message, throwable)
    }
}
