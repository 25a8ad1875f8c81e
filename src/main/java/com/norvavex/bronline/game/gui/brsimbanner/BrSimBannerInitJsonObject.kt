/*
 * Fills the banner screen's UI state from a server JSON object and the known award types. It loads
 * the car, background, main and prize images from zipped bundles and builds localized, HTML-styled
 * descriptions from string resources. It also assembles two pager pages of prize rows. Everything
 * is built first; then one update on the view model's state flow publishes it. The view model must
 * already expose the application, string resources and a mutable state flow before this runs.
 */
package com.norvavex.bronline.game.gui.brsimbanner

import com.norvavex.bronline.R
import com.norvavex.bronline.game.core.enums.ImageTypePathInCDNEnum
import com.norvavex.bronline.game.core.extension.htmlTextToAnnotatedString
import com.norvavex.bronline.game.core.utils.buildTypeMerge
import com.norvavex.bronline.game.core.utils.getBitmapFromZip
import com.norvavex.bronline.game.core.utils.getPngBitmapFromZip
import com.norvavex.bronline.game.gui.brsimbanner.model.BrSimBannerCarModel
import com.norvavex.bronline.game.gui.brsimbanner.model.BrSimBannerItem
import com.norvavex.bronline.game.gui.brsimbanner.model.BrSimBannerItemForRowStateModel
import com.norvavex.bronline.game.model.remote.response.bprewards.BpRewardsAwardsDto
import kotlinx.coroutines.flow.update
import org.json.JSONObject

/**
 * Reads only the key "l" from the JSON; all other content comes from local resources and the award
 * list. The whole banner content is therefore rebuilt on every call, and the prior values of the
 * five updated fields are replaced. An award list without id 9 still produces a full state, just
 * with an empty image name for the prize bitmap.
 */
internal fun applyJsonObject(
    jsonObject: JSONObject,
    viewModel: BrSimBannerViewModel,
    listOfAwardsTypes: List<BpRewardsAwardsDto>
) {
    // `optString` returns an empty string when the key is absent, so a missing value does not
    // throw. That empty string then reaches `selectedDate` unchanged.
    val selectedDate = jsonObject.optString("l")

    // Each car entry pairs a bundled PNG with a formatted description. The description string
    // resource takes one format argument, built by `buildTypeMerge` from a "site" and a "store"
    // string. The pairing is offset by one: `br_sim_banner_car_1` takes the `car_2_*` pair, and so
    // on through `car_4` with `car_5_*`. When `buildTypeMerge` returns null, an empty string is
    // substituted so `getString` always receives an argument.
    val listOfCar = listOf(
        BrSimBannerCarModel(
            image = viewModel.application.getPngBitmapFromZip(
                imageName = "img_tele2_nissan.png",
                imageTypePathInCDNEnum = ImageTypePathInCDNEnum.IMAGE
            ),
            description = htmlTextToAnnotatedString(
                text = viewModel.stringResources.getString(
                    R.string.br_sim_banner_car_1,
                    buildTypeMerge(
                        firstPart = viewModel.stringResources.getString(R.string.br_sim_banner_car_2_site),
                        secondPart = viewModel.stringResources.getString(R.string.br_sim_banner_car_2_store)
                    ) ?: ""
                )
            )
        ),
        BrSimBannerCarModel(
            image = viewModel.application.getPngBitmapFromZip(
                imageName = "img_tele2_impala.png",
                imageTypePathInCDNEnum = ImageTypePathInCDNEnum.IMAGE
            ),
            description = htmlTextToAnnotatedString(
                text = viewModel.stringResources.getString(
                    R.string.br_sim_banner_car_2,
                    buildTypeMerge(
                        firstPart = viewModel.stringResources.getString(R.string.br_sim_banner_car_3_site),
                        secondPart = viewModel.stringResources.getString(R.string.br_sim_banner_car_3_store)
                    ) ?: ""
                )
            )
        ),
        BrSimBannerCarModel(
            image = viewModel.application.getPngBitmapFromZip(
                imageName = "img_tele2_peugeot.png",
                imageTypePathInCDNEnum = ImageTypePathInCDNEnum.IMAGE
            ),
            description = htmlTextToAnnotatedString(
                text = viewModel.stringResources.getString(
                    R.string.br_sim_banner_car_3,
                    buildTypeMerge(
                        firstPart = viewModel.stringResources.getString(R.string.br_sim_banner_car_4_site),
                        secondPart = viewModel.stringResources.getString(R.string.br_sim_banner_car_4_store)
                    ) ?: ""
                )
            )
        ),
        BrSimBannerCarModel(
            image = viewModel.application.getPngBitmapFromZip(
                imageName = "img_tele2_honda.png",
                imageTypePathInCDNEnum = ImageTypePathInCDNEnum.IMAGE
            ),
            description = htmlTextToAnnotatedString(
                text = viewModel.stringResources.getString(
                    R.string.br_sim_banner_car_4,
                    buildTypeMerge(
                        firstPart = viewModel.stringResources.getString(R.string.br_sim_banner_car_5_site),
                        secondPart = viewModel.stringResources.getString(R.string.br_sim_banner_car_5_store)
                    ) ?: ""
                )
            )
        )
    )

    // Fetched from the background category of the bundle rather than the image category used by
    // the other PNGs.
    val backgroundImage = viewModel.application.getPngBitmapFromZip(
        imageName = "bg_tele2.png",
        imageTypePathInCDNEnum = ImageTypePathInCDNEnum.BACKGROUND
    )

    val tele2MainImage = viewModel.application.getPngBitmapFromZip(
        imageName = "img_tele2_sim.png",
        imageTypePathInCDNEnum = ImageTypePathInCDNEnum.IMAGE
    )

    // The award type with id 9 supplies the image shown in the prize rows
    val xCashImageName = listOfAwardsTypes.find { it.id == 9 }?.imageList?.getOrNull(1) ?: ""
    // `getOrNull(1)` takes the second name in the award's image list. If the award is missing, or
    // its list has fewer than two entries, the name falls back to an empty string instead of
    // throwing. The one bitmap is shared by a row on each pager page.
    val xCashImage = viewModel.application.getBitmapFromZip(
        imageName = xCashImageName,
        imageTypePathInCDNEnum = ImageTypePathInCDNEnum.IMAGE
    )

    // Builds two pager pages, each with a heading and two row groups. Page one has three gray rows
    // and then two rows. Page two has two rows and then one row. Rows that show the loaded bitmap
    // set `image` to null and pass `bitmap`; the others use a drawable resource. The first page's
    // rows set `scaleForImage`, while the non-bitmap rows on page two set `scaleForImageWidth`
    // instead.
    val listForPager = listOf(
        BrSimBannerItem(
            textForFirstPart = viewModel.stringResources.getString(R.string.br_sim_banner_text_for_pager_1),
            listForFirstPart = listOf(
                BrSimBannerItemForRowStateModel(
                    itemTopDescription = htmlTextToAnnotatedString(viewModel.stringResources.getString(R.string.br_sim_banner_prize_1)),
                    backgroundColorRes = R.color.gray,
                    image = R.drawable.ic_br_logo_no_white,
                    scaleForImage = 0.8f
                ),
                BrSimBannerItemForRowStateModel(
                    itemTopDescription = htmlTextToAnnotatedString(viewModel.stringResources.getString(R.string.br_sim_banner_prize_2)),
                    backgroundColorRes = R.color.gray,
                    image = R.drawable.ic_youtube,
                    scaleForImage = 0.7f
                ),
                BrSimBannerItemForRowStateModel(
                    itemTopDescription = htmlTextToAnnotatedString(viewModel.stringResources.getString(R.string.br_sim_banner_prize_3)),
                    backgroundColorRes = R.color.gray,
                    image = R.drawable.ic_twitch,
                    scaleForImage = 0.7f
                )
            ),
            listForSecondPart = listOf(
                BrSimBannerItemForRowStateModel(
                    itemTopDescription = htmlTextToAnnotatedString(viewModel.stringResources.getString(R.string.br_sim_banner_prize_4)),
                    backgroundColorRes = R.color.yellow,
                    image = null,
                    bitmap = xCashImage,
                    scaleForImage = 0.9f
                ),
                BrSimBannerItemForRowStateModel(
                    itemTopDescription = htmlTextToAnnotatedString(viewModel.stringResources.getString(R.string.br_sim_banner_prize_5)),
                    backgroundColorRes = R.color.light_blue,
                    image = R.drawable.x2_cash,
                    scaleForImage = 1.5f
                ),
            )
        ),
        BrSimBannerItem(
            textForFirstPart = viewModel.stringResources.getString(R.string.br_sim_banner_text_for_pager_2),
            listForFirstPart = listOf(
                BrSimBannerItemForRowStateModel(
                    itemTopDescription = htmlTextToAnnotatedString(viewModel.stringResources.getString(R.string.br_sim_banner_prize_6)),
                    backgroundColorRes = R.color.yellow,
                    image = null,
                    bitmap = xCashImage,
                    scaleForImage = 0.9f
                ),
                BrSimBannerItemForRowStateModel(
                    itemTopDescription = htmlTextToAnnotatedString(viewModel.stringResources.getString(R.string.br_sim_banner_prize_7)),
                    backgroundColorRes = R.color.light_blue,
                    image = R.drawable.ic_br_sim_banner_skin,
                    scaleForImageWidth = 0.8f
                )
            ),
            listForSecondPart = listOf(
                BrSimBannerItemForRowStateModel(
                    itemTopDescription = htmlTextToAnnotatedString(viewModel.stringResources.getString(R.string.br_sim_banner_prize_8)),
                    backgroundColorRes = R.color.dark_orange,
                    image = R.drawable.ic_br_sim_banner_car_for_month,
                    scaleForImageWidth = 1.3f
                )
            )
        )
    )

    // `update` applies the copy atomically and may rerun the lambda if the state changes
    // concurrently. That is why all loading and building happens before this call. Observers get a
    // single state in which background, main image, cars, pager and date change together. Other
    // state fields are kept through `copy`.
    viewModel._uiState.update { currentState ->
        currentState.copy(
            background = backgroundImage,
            mainImage = tele2MainImage,
            listOfCar = listOfCar,
            listForPager = listForPager,
            selectedDate = selectedDate
        )
    }
}
