/*
 * Stand-in for the TikTok Business SDK's events (see TikTokBusinessSdk.kt).
 */
package com.tiktok.appevents.base

import org.json.JSONObject

enum class EventName {
    INSTALL_APP,
    LOGIN
}

open class TTBaseEvent(val eventName: String, val properties: JSONObject, val eventId: String) {
    internal open fun toJson(): JSONObject =
        JSONObject().put("event", eventName).put("event_id", eventId).put("properties", properties)
}
