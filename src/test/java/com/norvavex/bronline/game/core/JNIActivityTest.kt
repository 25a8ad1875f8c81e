/*
 * Starts JNIActivity under Robolectric and checks what onCreate sets up: the static context, the
 * native library flag, the keyboard helper registered with the activity as its context, and the
 * analytics engine with its activation and install reports. It then takes the activity down to
 * destroy and checks that onDestroy released the keyboard helper.
 */
package com.norvavex.bronline.game.core

import com.norvavex.bronline.common.AnalyticEngineYandexAppMetrica
import com.norvavex.bronline.game.core.keyboardHelper.SoftwareKeyboardHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class JNIActivityTest {

    @Test
    fun startSetsTheGameKeyboardAndAnalyticsGoing() {
        val controller = Robolectric.buildActivity(JNIActivity::class.java).setup()
        val activity = controller.get()

        assertSame(activity, JNIActivity.getContext())
        assertTrue(JNILib.isLoaded())
        // Set-up alone must log exactly one Game message, reporting the keyboard as not visible.
        // single() fails if there is any other.
        assertEquals("keyboardVisible 0", ShadowLog.getLogsForTag("Game").single().msg)
        assertSame(activity.keyboardHelper, SoftwareKeyboardHelper.getInstance())
        assertSame(activity, activity.keyboardHelper.context)
        assertTrue(activity.analyticEngine is AnalyticEngineYandexAppMetrica)
        assertEquals("activate YOUR_APPMETRICA_API_KEY com.norvavex.bronline", ShadowLog.getLogsForTag("AppMetrica").first().msg)
        // The install event comes from the requestDeferredDeeplinkParameters call in onCreate,
        // even though no referrer is set.
        assertTrue(ShadowLog.getLogsForTag("TikTokBusinessSdk").any { "INSTALL_APP" in it.msg })

        // Destroying the activity runs onDestroy, which calls keyboardHelper.destroy(). After
        // that, the helper's instance is expected to be null.
        controller.pause().stop().destroy()
        assertNull(SoftwareKeyboardHelper.getInstance())
    }
}
