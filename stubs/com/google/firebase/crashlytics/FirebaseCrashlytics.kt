/*
 * Stand-in for Firebase Crashlytics, whose served AAR needs a configured Firebase app and a chain
 * of AARs. It writes the two calls the project makes out through android.util.Log under the tag
 * "FirebaseCrashlytics".
 */
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics private constructor() {
    fun log(message: String) {
        Log.i(TAG, message)
    }

    fun recordException(throwable: Throwable) {
        Log.e(TAG, "non-fatal: ${throwable.message}")
    }

    companion object {
        private const val TAG = "FirebaseCrashlytics"
        private val instance = FirebaseCrashlytics()

        fun getInstance() = instance
    }
}
