/*
 * Maps a JSON response onto five update settings through Gson key names, keeping the fields
 * private so callers read them only through the getters below; the defaults fill any value left
 * out at construction.
 */
package com.norvavex.bronline.game.model.remote.response.updateManager

import com.google.gson.annotations.SerializedName

data class FeatureFlags(
    @SerializedName("type_download_resources_2")
    private val typesDownloadResources: FeatureFlagTypesDownload = FeatureFlagTypesDownload(),
    @SerializedName("download_size_without_confirm")
    private val downloadSizeWithoutConfirm: Int = 100 * 1024,
    @SerializedName("is_enabled_recovery")
    private val isEnabledRecovery: Boolean = false,
    @SerializedName("download_speed_limit")
    private val downloadSpeedLimit: Int = 512 * 1024,
    @SerializedName("is_enabled_check_resources")
    private val isEnabledCheckResources: Boolean = false,
) {

    fun getTypesDownloadResources(): FeatureFlagTypesDownload =
        typesDownloadResources

    fun getDownloadSizeWithoutConfirm(): Int =
        downloadSizeWithoutConfirm

    fun isEnabledRecovery(): Boolean =
        isEnabledRecovery

    fun getDownloadSpeedLimit(): Int =
        downloadSpeedLimit

    fun isEnabledCheckResources(): Boolean =
        isEnabledCheckResources
}
