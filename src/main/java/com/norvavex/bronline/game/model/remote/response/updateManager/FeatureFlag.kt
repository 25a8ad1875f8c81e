/*
 * Immutable holder of five update settings; the download type is a plain string.
 */
package com.norvavex.bronline.game.model.remote.response.updateManager

data class FeatureFlag(
    val typeDownloadResources: String,
    val downloadSizeWithoutConfirm: Int,
    val isEnabledRecovery: Boolean,
    val downloadSpeedLimit: Int,
    val isEnabledCheckResources: Boolean
)
