/*
 * Forwards the game's analytics to AppMetrica and to the TikTok business SDK behind the
 * IAnalyticEngine contract. Construction activates AppMetrica immediately, so every later session,
 * profile and event call relies on that having happened. The deferred deeplink callbacks store
 * install_source and ttclid in PreferencesRepository and send an install event to TikTok.
 * getTikTokProps and reportPurchase later read those stored values back into every login and
 * purchase payload. Each TikTok payload is built fresh as a JSONObject carrying the advertising
 * ID, device IP and timestamp, and each event gets a new random UUID as its id.
 */
package com.norvavex.bronline.common

import android.app.Activity
import android.app.Application
import android.content.Context

import com.norvavex.bronline.game.core.extension.empty
import com.norvavex.bronline.game.core.extension.toDoubleOrZero
import com.norvavex.bronline.game.core.extension.toFloatOrZero
import com.norvavex.bronline.game.core.preferences.PreferencesRepository
import com.norvavex.bronline.game.core.utils.crashlyticsLog
import com.norvavex.bronline.game.core.utils.crashlyticsRecordNewException
import com.norvavex.bronline.game.core.utils.getIPAddress
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.tiktok.TikTokBusinessSdk
import com.tiktok.appevents.base.EventName
import com.tiktok.appevents.base.TTBaseEvent
import com.tiktok.appevents.contents.TTContentParams
import com.tiktok.appevents.contents.TTContentsEventConstants
import com.tiktok.appevents.contents.TTPurchaseEvent

import io.appmetrica.analytics.AppMetrica
import io.appmetrica.analytics.AppMetricaConfig
import io.appmetrica.analytics.DeferredDeeplinkListener
import io.appmetrica.analytics.DeferredDeeplinkParametersListener
import io.appmetrica.analytics.profile.Attribute
import io.appmetrica.analytics.profile.UserProfile

import java.util.UUID

import org.json.JSONObject

class AnalyticEngineYandexAppMetrica(
    val app: Application,
    val preferencesRepository: PreferencesRepository,
) : IAnalyticEngine {

    /**
     * The same key activates AppMetrica in init and selects the reporter in reportEvent, so both
     * paths go to one API key.
     */
    val key = "YOUR_APPMETRICA_API_KEY"

    /**
     * Runs when the engine is constructed, so AppMetrica is active before any other member is
     * called. Auto tracking is enabled on the whole Application rather than on one activity.
     */
    init {
        val config = AppMetricaConfig.newConfigBuilder(key).build()
        AppMetrica.activate(app.applicationContext, config)
        AppMetrica.enableActivityAutoTracking(app)
    }

    override fun pauseSession(activity: Activity) {
        AppMetrica.pauseSession(activity)
    }

    override fun resumeSession(activity: Activity) {
        AppMetrica.resumeSession(activity)
    }

    /**
     * Looks up the reporter by key on every call and hands json over as the event's parameter
     * string without parsing it here.
     */
    override fun reportEvent(name: String, json: String) {
        AppMetrica.getReporter(app.applicationContext, key).reportEvent(name, json)
    }

    /**
     * One profile update writes the same string twice: as the standard name attribute and as a
     * custom attribute under NICK_SERVER_CUSTOM_KEY.
     */
    override fun setNickServer(nickServer: String) {
        val profile = UserProfile.newBuilder()
            .apply(Attribute.name().withValue(nickServer))
            .apply(Attribute.customString(NICK_SERVER_CUSTOM_KEY).withValue(nickServer))
            .build()
        AppMetrica.reportUserProfile(profile)
    }

    override fun setUserId(id: String) {
        AppMetrica.setUserProfileID(id)
    }

    override fun reportAppOpen(activity: Activity) {
        AppMetrica.reportAppOpen(activity)
    }

    /**
     * Registers two independent AppMetrica listeners whose callbacks each report a TikTok install.
     * Any exception thrown by either request call is logged rather than propagated.
     */
    override fun requestDeferredDeeplinkParameters() {
        try {
            // 1) Обычные deferred deeplinks (uri/referrer)
            AppMetrica.requestDeferredDeeplink(object : DeferredDeeplinkListener {
                override fun onDeeplinkLoaded(deeplink: String) {
                    crashlyticsLog("Deferred deeplink loaded: $deeplink")
                    // The loaded deeplink string is reported to AppMetrica as an app open.
                    AppMetrica.reportAppOpen(deeplink)
                }

                override fun onError(
                    error: DeferredDeeplinkListener.Error,
                    referrer: String?
                ) {
                    // Even when no deeplink is available, the install is still reported to TikTok.
                    // That payload has only GAID, IP and timestamp, because there are no deeplink
                    // parameters to add.
                    crashlyticsRecordNewException("Deferred deeplink error: ${error.description}, referrer=$referrer")

                    val tikTokProps = JSONObject().apply {
                        put(GAID_KEY, getGAID(app))
                        put("ip", getIPAddress())
                        put("timestamp", System.currentTimeMillis())
                    }

                    TikTokBusinessSdk.trackTTEvent(
                        TTBaseEvent(
                            EventName.INSTALL_APP.toString(),
                            tikTokProps,
                            UUID.randomUUID().toString()
                        )
                    )
                }
            })

            // 2) Parameterized deferred deeplink (ttclid/source и т.п.)
            AppMetrica.requestDeferredDeeplinkParameters(object :
                DeferredDeeplinkParametersListener {

                override fun onParametersLoaded(parameters: MutableMap<String, String>) {
                    crashlyticsLog("Deferred deeplink parameters loaded: $parameters")

                    // --- сохранить install_source ---
                    val installSource = parameters["source"] ?: "unknown"
                    // installSource falls back to unknown when the map has no source key. It is
                    // persisted so that getTikTokProps and reportPurchase can attach it to later
                    // events, and it is mirrored into the AppMetrica profile.
                    preferencesRepository.putString("install_source", installSource)

                    AppMetrica.reportUserProfile(
                        UserProfile.newBuilder()
                            .apply(
                                Attribute.customString("install_source")
                                    .withValue(installSource)
                            )
                            .build()
                    )

                    // --- сохранить ttclid ---
                    val ttclid = parameters["ttclid"]
                    // ttclid is stored and added to the profile only when it is present and
                    // non-empty. Otherwise any value stored earlier stays untouched.
                    if (!ttclid.isNullOrEmpty()) {
                        preferencesRepository.putString("ttclid", ttclid)

                        AppMetrica.reportUserProfile(
                            UserProfile.newBuilder()
                                .apply(
                                    Attribute.customString("ttclid")
                                        .withValue(ttclid)
                                )
                                .build()
                        )
                    }

                    // --- TikTok INSTALL (дубль, но с parameterized параметрами) ---
                    val ttProps = JSONObject().apply {
                        put(GAID_KEY, getGAID(app))
                        put("ip", getIPAddress())
                        put("timestamp", System.currentTimeMillis())
                        put("source", installSource)
                        // A missing ttclid is sent as an empty string, so the key is always
                        // present in this install payload.
                        put("ttclid", ttclid ?: "")
                    }

                    TikTokBusinessSdk.trackTTEvent(
                        TTBaseEvent(
                            EventName.INSTALL_APP.toString(),
                            ttProps,
                            UUID.randomUUID().toString()
                        )
                    )
                }

                override fun onError(
                    error: DeferredDeeplinkParametersListener.Error,
                    referrer: String
                ) {
                    crashlyticsRecordNewException("Deferred deeplink parameters error: ${error.description}, referrer=$referrer")
                }
            })
        } catch (e: Exception) {
            crashlyticsRecordNewException("requestDeferredDeeplinkParameters exception: $e")
        }
    }

    override fun reportLogin(
        playerId: Int,
        serverId: Int,
        nick: String
    ) {
        // Passes all three arguments explicitly, so the preference-based defaults of
        // getTikTokProps are not used here.
        val tikTokLoginProps = getTikTokProps(playerId, serverId ,nick)
        // login
        TikTokBusinessSdk.trackTTEvent(
            TTBaseEvent(
                EventName.LOGIN.toString(),
                tikTokLoginProps,
                UUID.randomUUID().toString()
            )
        )
    }

    /**
     * Builds the login payload. Any argument left out is read from preferences, and the stored
     * server index is shifted by one: a stored USER_SERVER of 0 gives serverId 1. With playerId
     * 42, serverId 3 and nick Bob, external_id is 42_3 and nick_server is Bob_3. source and ttclid
     * are whatever the deeplink callbacks stored earlier.
     */
    fun getTikTokProps(
        playerId: Int = preferencesRepository.getInteger(
            "USER_ACCOUNT_ID"
        ) ,
        serverId:Int = preferencesRepository.getInteger(
            "USER_SERVER"
        ) + 1 ,
        nick:String = preferencesRepository.getString(
            "players_nick"
        ),
    ): JSONObject {
        // The same string is sent under both external_id and player_id_server_id.
        val externalId = "${playerId}_${serverId}".trim()
        return JSONObject().apply {
            put(GAID_KEY, getGAID(app))
            put("ip", getIPAddress())
            // The user agent comes from the JVM http.agent system property. If that property is
            // null, org.json's put leaves the ua key out.
            put(UA_KEY, System.getProperty(UA_PROPERTY_KEY))
            put("timestamp", System.currentTimeMillis())
            put(EXTERNAL_ID_KEY, externalId)
            put(PLAYER_ID_SERVER_ID_KEY, externalId)
            put(NICK_SERVER_CUSTOM_KEY, "${nick}_${serverId}")
            put("source", preferencesRepository.getString("install_source"))
            put("ttclid", preferencesRepository.getString("ttclid"))
        }
    }

    /**
     * Sends one TikTok purchase event for productId with quantity 1. It attaches the same identity
     * fields as getTikTokProps, plus currency, value and bc, using the given ids rather than
     * stored defaults.
     */
    override suspend fun reportPurchase(
        playerId: Int,
        serverId: Int,
        amount: String,
        currency: String,
        nick: String,
        productId: String,
        bc: Int
    ) {
        val externalId = "${playerId}_${serverId}".trim()

        // A comma decimal separator is accepted: 199,99 becomes 199.99, used both as the Double
        // event value and as the Float item price.
        val parsedValue = amount.replace(',', '.').toDoubleOrZero()
        val parsedPrice = amount.replace(',', '.').toFloatOrZero()
        // An unrecognised code falls back to RUB in the typed SDK field, while the properties
        // still carry the caller's code: xyz gives RUB there but XYZ under currency.
        val tiktokCurrency = currency.toTikTokCurrency() ?: TTContentsEventConstants.Currency.RUB

        val tikTokProps = JSONObject().apply {
            put(GAID_KEY, getGAID(app))
            put("ip", getIPAddress())
            put(UA_KEY, System.getProperty(UA_PROPERTY_KEY))
            put("timestamp", System.currentTimeMillis())
            put(EXTERNAL_ID_KEY, externalId)
            put(PLAYER_ID_SERVER_ID_KEY, externalId)
            put(NICK_SERVER_CUSTOM_KEY, "${nick}_${serverId}")
            put("currency", currency.uppercase())
            put(VALUE_KEY, parsedValue)
            put("source", preferencesRepository.getString("install_source"))
            put("ttclid", preferencesRepository.getString("ttclid"))
            put("bc", bc)
        }

        val purchaseEventBuilder = TTPurchaseEvent.newBuilder()
            .setDescription(productId)
            .setCurrency(tiktokCurrency)
            .setValue(parsedValue)
            .setContents(
                arrayOf(
                    TTContentParams.newBuilder()
                        .setContentId(productId)
                        .setPrice(parsedPrice)
                        .setQuantity(1)
                        .setContentName(productId)
                        .build()
                )
            )
            .setContentType(INAPP_KEY)
        // The custom properties are assigned on the builder before build, so they travel with the
        // purchase event.
        purchaseEventBuilder.properties = tikTokProps

        TikTokBusinessSdk.trackTTEvent(purchaseEventBuilder.build())
    }

    /**
     * Matches the uppercased code against the SDK Currency enum names. valueOf throws for an
     * unknown name, and that exception becomes null so the caller can choose a default.
     */
    fun String.toTikTokCurrency(): TTContentsEventConstants.Currency? {
        return try {
            TTContentsEventConstants.Currency.valueOf(this.uppercase())
        } catch (_: IllegalArgumentException) {
            null
        }
    }

    /**
     * Returns an empty string when the advertising ID is null or the lookup throws any exception,
     * so the gaid key always gets a string value.
     */
    fun getGAID(context: Context): String {
        return try {
            AdvertisingIdClient.getAdvertisingIdInfo(context).id ?: ""
        } catch (e: Exception) {
            String.empty()
        }
    }

}
