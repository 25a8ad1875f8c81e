/*
 * Contract for an analytics backend that lets callers report sessions, user identity, deferred
 * deeplinks, logins and purchases without touching AppMetrica or TikTok directly. reportPurchase
 * is suspend, so it must be called from a coroutine.
 */
package com.norvavex.bronline.common

import android.app.Activity

interface IAnalyticEngine {
    fun pauseSession(activity: Activity)

    fun resumeSession(activity: Activity)

    fun reportEvent(name: String, json: String)

    fun setNickServer(nickServer: String)

    fun setUserId(id: String)

    fun reportAppOpen(activity: Activity)

    fun requestDeferredDeeplinkParameters()

    fun reportLogin(playerId: Int, serverId: Int, nick: String)

    suspend fun reportPurchase(
        playerId: Int,
        serverId: Int,
        amount: String,
        currency: String,
        nick: String,
        productId: String,
        bc: Int
    )
}
