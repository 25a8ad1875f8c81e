/*
 * The banner screen's items: a car with its description, a pager page, and one prize row that
 * shows either a drawable (image) or a loaded bitmap.
 */
package com.norvavex.bronline.game.gui.brsimbanner.model

import android.graphics.Bitmap
import androidx.compose.ui.text.AnnotatedString

data class BrSimBannerCarModel(
    val image: Bitmap?,
    val description: AnnotatedString
)

data class BrSimBannerItem(
    val textForFirstPart: String,
    val listForFirstPart: List<BrSimBannerItemForRowStateModel>,
    val listForSecondPart: List<BrSimBannerItemForRowStateModel>
)

data class BrSimBannerItemForRowStateModel(
    val itemTopDescription: AnnotatedString,
    val backgroundColorRes: Int,
    val image: Int?,
    val bitmap: Bitmap? = null,
    val scaleForImage: Float = 1f,
    val scaleForImageWidth: Float = 1f
)
