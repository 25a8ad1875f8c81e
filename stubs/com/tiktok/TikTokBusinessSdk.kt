/*
 * Stand-in for the TikTok Business SDK, which no registry here serves. It holds the members this
 * project calls; trackTTEvent writes each event out through android.util.Log under the tag
 * "TikTokBusinessSdk" as one JSON object, which is what the SDK would send.
 */
package com.tiktok

import android.util.Log
import com.tiktok.appevents.base.TTBaseEvent

object TikTokBusinessSdk {
    fun trackTTEvent(event: TTBaseEvent) {
        Log.i("TikTokBusinessSdk", event.toJson().toString())
    }
}
