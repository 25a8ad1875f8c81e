/*
 * State holder of the banner screen: the screen reads uiState, and initJsonObject fills it from
 * the server's JSON object and the known award types.
 */
package com.norvavex.bronline.game.gui.brsimbanner

import android.app.Application
import android.content.res.Resources
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import com.norvavex.bronline.game.model.remote.response.bprewards.BpRewardsAwardsDto
import org.json.JSONObject

class BrSimBannerViewModel(val application: Application) {

    val stringResources: Resources = application.resources

    internal val _uiState = MutableStateFlow(BrSimBannerUiState())
    val uiState: StateFlow<BrSimBannerUiState> = _uiState.asStateFlow()

    fun initJsonObject(jsonObject: JSONObject, listOfAwardsTypes: List<BpRewardsAwardsDto>) {
        applyJsonObject(jsonObject, this, listOfAwardsTypes)
    }
}
