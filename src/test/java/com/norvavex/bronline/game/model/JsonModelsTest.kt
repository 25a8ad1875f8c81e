/*
 * Checks how Gson maps NativeSettingsKeys and FeatureFlags: which JSON keys feed which properties,
 * what absent keys become, and what is written back. These are plain JUnit tests with no Android
 * runtime.
 */
package com.norvavex.bronline.game.model

import com.google.gson.Gson
import com.norvavex.bronline.game.gui.menupausesettingandmap.data.NativeSettingsKeys
import com.norvavex.bronline.game.model.remote.response.updateManager.FeatureFlags
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class JsonModelsTest {

    private val gson = Gson()

    @Test
    fun nativeSettingsAreReadAndWrittenUnderTheirKeys() {
        // The keys "res" and "joysens" feed resolution and joySens. "fps" is absent, so it stays
        // null.
        val settings = gson.fromJson("""{"res":2,"hardwareMaxFps":90,"joysens":0.5,"winterSlip":1}""", NativeSettingsKeys::class.java)

        assertEquals(NativeSettingsKeys(resolution = 2, hardwareMaxFps = 90, joySens = 0.5f, winterSlip = 1), settings)
        assertNull(settings.fps)
        // Gson skips null fields by default, so fps is left out. The other keys are written back
        // under the same names and in the same order.
        assertEquals("""{"res":2,"hardwareMaxFps":90,"joysens":0.5,"winterSlip":1}""", gson.toJson(settings))
    }

    @Test
    fun featureFlagsAreParsedWithDefaultsForAbsentKeys() {
        // The empty object under type_download_resources_2 parses into the memberless
        // FeatureFlagTypesDownload.
        val flags = gson.fromJson(
            """{"type_download_resources_2":{},"download_size_without_confirm":2048,"is_enabled_recovery":true}""",
            FeatureFlags::class.java
        )

        assertNotNull(flags.getTypesDownloadResources())
        assertEquals(2048, flags.getDownloadSizeWithoutConfirm())
        assertTrue(flags.isEnabledRecovery())
        // The absent speed limit defaults to 512 * 1024 = 524288, and the absent resource check to
        // false.
        assertEquals(512 * 1024, flags.getDownloadSpeedLimit())
        assertFalse(flags.isEnabledCheckResources())
        // Even an empty JSON object must yield a non-null download-types value.
        assertNotNull(gson.fromJson("{}", FeatureFlags::class.java).getTypesDownloadResources())
    }
}
