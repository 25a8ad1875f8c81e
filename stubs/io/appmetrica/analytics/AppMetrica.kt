/*
 * Stand-in for the AppMetrica SDK, which is served only as a long chain of AARs (with Play's
 * install referrer and billing). It holds the members this project calls and writes each call out
 * through android.util.Log under the tag "AppMetrica", which is what the SDK would send.
 * Deferred deeplinks come from the install referrer: in place of Google Play's referrer service,
 * the system property appmetrica.install.referrer holds the referrer's query string, e.g.
 * "source=tiktok&ttclid=abc&deeplink=bronline%3A%2F%2Fbanner". Its parameters are the deferred
 * deeplink parameters, and its "deeplink" parameter is the deferred deeplink.
 */
package io.appmetrica.analytics

import android.app.Activity
import android.app.Application
import android.content.Context
import android.util.Log
import io.appmetrica.analytics.profile.UserProfile
import java.net.URLDecoder
import org.json.JSONObject

object AppMetrica {
    private const val TAG = "AppMetrica"
    const val INSTALL_REFERRER_PROPERTY = "appmetrica.install.referrer"
    private const val DEEPLINK_PARAMETER = "deeplink"

    internal fun send(line: String) {
        Log.i(TAG, line)
    }

    fun activate(context: Context, config: AppMetricaConfig) = send("activate ${config.apiKey} ${context.packageName}")

    fun enableActivityAutoTracking(application: Application) =
        send("enableActivityAutoTracking ${application.packageName}")

    fun resumeSession(activity: Activity) = send("resumeSession ${activity.localClassName}")

    fun pauseSession(activity: Activity) = send("pauseSession ${activity.localClassName}")

    fun getReporter(context: Context, apiKey: String) = Reporter(apiKey)

    fun reportUserProfile(profile: UserProfile) = send("reportUserProfile ${JSONObject(profile.attributes)}")

    fun setUserProfileID(id: String) = send("setUserProfileID $id")

    fun reportAppOpen(activity: Activity) = send("reportAppOpen ${activity.localClassName} ${activity.intent?.dataString.orEmpty()}")

    fun reportAppOpen(deeplink: String) = send("reportAppOpen $deeplink")

    fun requestDeferredDeeplink(listener: DeferredDeeplinkListener) {
        val referrer = installReferrer() ?: return listener.onError(DeferredDeeplinkListener.Error.NO_REFERRER, null)
        val deeplink = referrerParameters(referrer)[DEEPLINK_PARAMETER]
        if (deeplink.isNullOrEmpty()) {
            listener.onError(DeferredDeeplinkListener.Error.NO_DEEPLINK, referrer)
        } else {
            listener.onDeeplinkLoaded(deeplink)
        }
    }

    fun requestDeferredDeeplinkParameters(listener: DeferredDeeplinkParametersListener) {
        val referrer = installReferrer()
            ?: return listener.onError(DeferredDeeplinkParametersListener.Error.NO_REFERRER, "")
        listener.onParametersLoaded(referrerParameters(referrer))
    }

    private fun installReferrer(): String? = System.getProperty(INSTALL_REFERRER_PROPERTY)?.takeIf { it.isNotBlank() }

    private fun referrerParameters(referrer: String): MutableMap<String, String> =
        referrer.split('&').filter { it.isNotEmpty() }.associateTo(LinkedHashMap()) {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
}

class Reporter internal constructor(private val apiKey: String) {
    fun reportEvent(eventName: String, jsonValue: String) {
        AppMetrica.send("reportEvent $apiKey $eventName $jsonValue")
    }
}

class AppMetricaConfig private constructor(val apiKey: String) {
    class Builder internal constructor(private val apiKey: String) {
        fun build() = AppMetricaConfig(apiKey)
    }

    companion object {
        fun newConfigBuilder(apiKey: String) = Builder(apiKey)
    }
}

interface DeferredDeeplinkListener {
    enum class Error(val description: String) {
        NO_REFERRER("no install referrer"),
        NO_DEEPLINK("the install referrer has no deeplink")
    }

    fun onDeeplinkLoaded(deeplink: String)

    fun onError(error: Error, referrer: String?)
}

interface DeferredDeeplinkParametersListener {
    enum class Error(val description: String) {
        NO_REFERRER("no install referrer")
    }

    fun onParametersLoaded(parameters: MutableMap<String, String>)

    fun onError(error: Error, referrer: String)
}
