/*
 * Checks the analytics engine that JNIActivity builds, through the messages logged under the
 * AppMetrica and TikTokBusinessSdk tags in Robolectric's ShadowLog and the values left in the
 * app's preferences. Each test takes the engine from an activity that has already been set up,
 * then clears the log so that only its own calls are counted. The install referrer goes in as a
 * system property and is removed after each test. The tests cover activation and the session,
 * events, profile updates, the referrer's deeplink and parameters, login properties, and purchases
 * with their currency and price handling.
 */
package com.norvavex.bronline.common

import android.content.Context
import com.norvavex.bronline.game.core.JNIActivity
import io.appmetrica.analytics.AppMetrica
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AnalyticEngineYandexAppMetricaTest {

    /**
     * JUnit makes a new instance of the class for each test, so each test gets its own controller
     * and activity.
     */
    private val controller = Robolectric.buildActivity(JNIActivity::class.java)
    private lateinit var activity: JNIActivity
    private lateinit var engine: AnalyticEngineYandexAppMetrica

    @Before
    fun start() {
        // setup() runs the activity through create, start and resume. onCreate has therefore
        // already called reportAppOpen and requestDeferredDeeplinkParameters before any test body
        // starts.
        activity = controller.setup().get()
        // The cast holds because onCreate always assigns AnalyticEngineYandexAppMetrica. It gives
        // the tests the concrete type's members.
        engine = activity.analyticEngine as AnalyticEngineYandexAppMetrica
        // Clearing after setup keeps the activation, app-open and install reports from onCreate
        // out of every test's assertions.
        ShadowLog.clear()
    }

    @After
    fun clearReferrer() {
        // System properties outlive the activity, so a referrer left set would leak into the next
        // test's request.
        System.clearProperty(AppMetrica.INSTALL_REFERRER_PROPERTY)
    }

    /**
     * The messages come back in the order they were logged, which the list assertions depend on.
     */
    private fun appMetrica() = ShadowLog.getLogsForTag("AppMetrica").map { it.msg }

    /**
     * Each message is parsed as one JSON object. A message that is not JSON makes JSONObject
     * throw, and the test fails.
     */
    private fun tikTok() = ShadowLog.getLogsForTag("TikTokBusinessSdk").map { JSONObject(it.msg) }

    /**
     * Reads the same preferences file that PreferencesRepository uses, but returns null for a key
     * never written, where the repository's getString gives an empty string.
     */
    private fun stored(key: String) = activity.getSharedPreferences("bronline_preferences", Context.MODE_PRIVATE).getString(key, null)

    /**
     * The property must be set before the request runs. It stays set until clearReferrer removes
     * it after the test.
     */
    private fun requestWithReferrer(referrer: String) {
        System.setProperty(AppMetrica.INSTALL_REFERRER_PROPERTY, referrer)
        engine.requestDeferredDeeplinkParameters()
    }

    @Test
    fun activationAndSessionFollowTheActivity() {
        // A second activity repeats the whole start sequence after start() cleared the log, and
        // pausing it adds the pauseSession line. No deeplink line appears, because no referrer is
        // set.
        val restarted = Robolectric.buildActivity(JNIActivity::class.java).setup()
        restarted.pause()

        // The app-open line ends with a space, and the list must match exactly and in this order:
        // activation, auto-tracking, app open, resume, pause.
        assertEquals(
            listOf(
                "activate YOUR_APPMETRICA_API_KEY com.norvavex.bronline",
                "enableActivityAutoTracking com.norvavex.bronline",
                "reportAppOpen game.core.JNIActivity ",
                "resumeSession game.core.JNIActivity",
                "pauseSession game.core.JNIActivity"
            ),
            appMetrica()
        )
    }

    @Test
    fun eventReachesTheReporterOfTheSameKey() {
        // The parameters are passed as a JSON string and are expected unchanged in the reporter's
        // line, after the key and the event name.
        engine.reportEvent("open_banner", """{"id": 7}""")

        assertEquals(listOf("""reportEvent YOUR_APPMETRICA_API_KEY open_banner {"id": 7}"""), appMetrica())
    }

    @Test
    fun nickAndUserIdUpdateTheProfile() {
        // The expected order: setNickServer gives one profile update carrying the nick as both
        // name and nick_server, then setUserId sets the profile ID.
        engine.setNickServer("Bob_3")
        engine.setUserId("42")

        assertEquals(listOf("""reportUserProfile {"name":"Bob_3","nick_server":"Bob_3"}""", "setUserProfileID 42"), appMetrica())
    }

    @Test
    fun appOpenIsReported() {
        engine.reportAppOpen(activity)

        assertEquals(listOf("reportAppOpen game.core.JNIActivity "), appMetrica())
    }

    @Test
    fun deferredDeeplinkAndParametersFromTheReferrer() {
        requestWithReferrer("source=tiktok&ttclid=abc&deeplink=bronline%3A%2F%2Fbanner")

        assertEquals(
            listOf(
                "reportAppOpen bronline://banner",
                """reportUserProfile {"install_source":"tiktok"}""",
                """reportUserProfile {"ttclid":"abc"}"""
            ),
            appMetrica()
        )
        // Each referrer parameter is also kept in preferences, under install_source and ttclid.
        assertEquals("tiktok", stored("install_source"))
        assertEquals("abc", stored("ttclid"))
        // single() requires exactly one TikTok message: the install event. The one from onCreate
        // was cleared in start().
        val install = tikTok().single()
        assertEquals("INSTALL_APP", install.getString("event"))
        assertEquals("tiktok", install.getJSONObject("properties").getString("source"))
        assertEquals("abc", install.getJSONObject("properties").getString("ttclid"))
    }

    @Test
    fun referrerWithoutSourceOrTtclidKeepsTheStoredTtclid() {
        // The first request stores ttclid abc. Clearing the log afterwards leaves only the second
        // request's output to check.
        requestWithReferrer("ttclid=abc")
        ShadowLog.clear()
        requestWithReferrer("campaign=winter")

        // The second referrer has no source, so install_source is overwritten with "unknown",
        // while the stored ttclid stays abc.
        assertEquals("unknown", stored("install_source"))
        assertEquals("abc", stored("ttclid"))
        assertEquals(listOf("""reportUserProfile {"install_source":"unknown"}"""), appMetrica())
        // Destructuring takes the first two TikTok messages and throws if there are fewer. The
        // first has no source; the second carries source "unknown" and an empty ttclid, which is
        // the referrer's own value and not the stored abc.
        val (deeplinkError, parameters) = tikTok().map { it.getJSONObject("properties") }
        assertFalse(deeplinkError.has("source"))
        assertEquals("unknown", parameters.getString("source"))
        assertEquals("", parameters.getString("ttclid"))
    }

    @Test
    fun withoutReferrerTheInstallIsStillSentAndTheErrorRecorded() {
        // No referrer property is set here, so this is the same call onCreate makes at start.
        engine.requestDeferredDeeplinkParameters()

        val install = tikTok().single()
        assertEquals("INSTALL_APP", install.getString("event"))
        // Without a referrer, the install event still goes out, carrying only the device fields
        // gaid, ip and timestamp.
        assertEquals(setOf("gaid", "ip", "timestamp"), install.getJSONObject("properties").keys().asSequence().toSet())
        val errors = ShadowLog.getLogsForTag("FirebaseCrashlytics").map { it.msg }
        // The recorded non-fatal message ends with "referrer=" followed by nothing, since no
        // referrer was set.
        assertTrue(errors.contains("non-fatal: Deferred deeplink parameters error: no install referrer, referrer="))
    }

    @Test
    fun loginSendsTheTikTokProps() {
        // The referrer first stores source tiktok and ttclid abc, which the login event is
        // expected to carry.
        requestWithReferrer("source=tiktok&ttclid=abc")
        ShadowLog.clear()
        engine.reportLogin(42, 3, "Bob")

        val login = tikTok().single()
        assertEquals("LOGIN", login.getString("event"))
        val properties = login.getJSONObject("properties")
        // Account 42 and server 3 are joined as "42_3" for both external_id and
        // player_id_server_id. nick_server is the nick with "_3" added.
        assertEquals("42_3", properties.getString("external_id"))
        assertEquals("42_3", properties.getString("player_id_server_id"))
        assertEquals("Bob_3", properties.getString("nick_server"))
        assertEquals("tiktok", properties.getString("source"))
        assertEquals("abc", properties.getString("ttclid"))

        // commit() writes synchronously, so getTikTokProps reads these values. The preferences now
        // hold server 2, but the expected fields still show server 3, the same as the login call.
        activity.getSharedPreferences("bronline_preferences", Context.MODE_PRIVATE).edit()
            .putInt("USER_ACCOUNT_ID", 42).putInt("USER_SERVER", 2).putString("players_nick", "Bob").commit()
        val stored = engine.getTikTokProps()
        assertEquals("42_3", stored.getString("player_id_server_id"))
        assertEquals("Bob_3", stored.getString("nick_server"))
    }

    @Test
    fun purchaseSendsTypedFieldsAndProperties() = runBlocking {
        // The price uses a decimal comma: "199,99" is expected to become the number 199.99. The
        // lower-case currency is expected in upper case, and the last argument appears as the bc
        // property.
        engine.reportPurchase(42, 3, "199,99", "usd", "Bob", "bc_pack_1", 500)

        val purchase = tikTok().single()
        assertEquals("USD", purchase.getString("currency"))
        assertEquals(199.99, purchase.getDouble("value"), 0.0)
        assertEquals("inapp", purchase.getString("content_type"))
        val item = purchase.getJSONArray("contents").let { assertEquals(1, it.length()); it.getJSONObject(0) }
        assertEquals("bc_pack_1", item.getString("content_id"))
        assertEquals(1, item.getInt("quantity"))
        // The top-level value is compared exactly, but the item's price is allowed a 0.001
        // tolerance.
        assertEquals(199.99, item.getDouble("price"), 0.001)
        val properties = purchase.getJSONObject("properties")
        assertEquals(500, properties.getInt("bc"))
        assertEquals("USD", properties.getString("currency"))
        assertEquals(199.99, properties.getDouble("value"), 0.0)
    }

    @Test
    fun unknownCurrencyIsRubInTheTypedFieldOnly() = runBlocking {
        // The currency xyz is unknown: the typed currency field falls back to RUB, while the
        // properties keep the upper-cased XYZ.
        engine.reportPurchase(42, 3, "10", "xyz", "Bob", "bc_pack_1", 500)

        val purchase = tikTok().single()
        assertEquals("RUB", purchase.getString("currency"))
        assertEquals("XYZ", purchase.getJSONObject("properties").getString("currency"))
    }
}
