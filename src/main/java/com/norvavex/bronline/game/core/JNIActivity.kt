/*
 * The app's start: loads the game's native library, lays a FrameLayout with the soft keyboard
 * helper over it, and starts the analytics engine, whose session follows the activity.
 */
package com.norvavex.bronline.game.core

import android.app.Activity
import android.os.Bundle
import android.widget.FrameLayout
import com.norvavex.bronline.common.AnalyticEngineYandexAppMetrica
import com.norvavex.bronline.common.IAnalyticEngine
import com.norvavex.bronline.game.core.keyboardHelper.SoftwareKeyboardHelper
import com.norvavex.bronline.game.core.preferences.PreferencesRepository

class JNIActivity : Activity() {

    companion object {
        private lateinit var instance: JNIActivity

        /**
         * The running activity, for code that has no context of its own.
         */
        @JvmStatic
        fun getContext(): JNIActivity = instance
    }

    lateinit var keyboardHelper: SoftwareKeyboardHelper
    lateinit var analyticEngine: IAnalyticEngine

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = this
        JNILib.load()
        val layout = FrameLayout(this)
        setContentView(layout)
        keyboardHelper = SoftwareKeyboardHelper(layout)
        analyticEngine = AnalyticEngineYandexAppMetrica(application, PreferencesRepository(this))
        analyticEngine.reportAppOpen(this)
        analyticEngine.requestDeferredDeeplinkParameters()
    }

    override fun onResume() {
        super.onResume()
        analyticEngine.resumeSession(this)
    }

    override fun onPause() {
        analyticEngine.pauseSession(this)
        super.onPause()
    }

    override fun onDestroy() {
        keyboardHelper.destroy()
        super.onDestroy()
    }
}
