/*
 * The value of "type_download_resources_2" in the update-manager response. No caller reads a
 * member of it yet, so it has none; the no-argument constructor gives FeatureFlags its default.
 */
package com.norvavex.bronline.game.model.remote.response.updateManager

class FeatureFlagTypesDownload
