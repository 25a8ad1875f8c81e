/*
 * Hands log lines and non-fatal errors on to Firebase Crashlytics.
 */
package com.norvavex.bronline.game.core.utils

import com.google.firebase.crashlytics.FirebaseCrashlytics

fun crashlyticsLog(message: String) {
    FirebaseCrashlytics.getInstance().log(message)
}

fun crashlyticsRecordNewException(message: String) {
    FirebaseCrashlytics.getInstance().recordException(Exception(message))
}
