/*
 * One award type from the server: its id and the names of its images in the CDN archive.
 */
package com.norvavex.bronline.game.model.remote.response.bprewards

import com.google.gson.annotations.SerializedName

data class BpRewardsAwardsDto(
    @SerializedName("id")
    val id: Int,
    @SerializedName("image_list")
    val imageList: List<String>
)
