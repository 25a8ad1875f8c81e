/*
 * What the banner screen shows; empty until applyJsonObject fills it.
 */
package com.norvavex.bronline.game.gui.brsimbanner

import android.graphics.Bitmap
import com.norvavex.bronline.game.gui.brsimbanner.model.BrSimBannerCarModel
import com.norvavex.bronline.game.gui.brsimbanner.model.BrSimBannerItem

/**
 * Every field has a default, so BrSimBannerViewModel starts its state flow from
 * BrSimBannerUiState(); as a data class, equal states compare equal, and the StateFlow ignores an
 * assigned value equal to the current one.
 */
data class BrSimBannerUiState(
    val background: Bitmap? = null,
    val mainImage: Bitmap? = null,
    val listOfCar: List<BrSimBannerCarModel> = emptyList(),
    val listForPager: List<BrSimBannerItem> = emptyList(),
    val selectedDate: String = ""
)
