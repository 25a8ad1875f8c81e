/*
 * Checks BrSimBannerViewModel.initJsonObject against real archives written where getBitmapFromZip
 * looks. Each PNG's width tells which archive entry ended up in each part of the state. One test
 * covers the full state; the other covers a JSON with no date, awards without x_cash.png, and the
 * store flavour.
 */
package com.norvavex.bronline.game.gui.brsimbanner

import android.app.Application
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontWeight
import com.norvavex.bronline.R
import com.norvavex.bronline.game.model.remote.response.bprewards.BpRewardsAwardsDto
import java.awt.image.BufferedImage
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.imageio.ImageIO
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BrSimBannerViewModelTest {

    private val application: Application = RuntimeEnvironment.getApplication()
    /**
     * Each test instance gets a fresh view model whose state starts empty.
     */
    private val viewModel = BrSimBannerViewModel(application)
    /**
     * Only award 9 lists x_cash.png, so awards.take(1) leaves no award that names it.
     */
    private val awards = listOf(BpRewardsAwardsDto(3, listOf("bp_3.png")), BpRewardsAwardsDto(9, listOf("bp_9.png", "x_cash.png")))

    /** Writes an archive of PNGs, each as wide as its number, where the game keeps its downloaded CDN folders. */
    private fun archive(folder: String, vararg images: Pair<String, Int>) {
        // The path matches files/cdn/<folder>.zip, as read by getBitmapFromZip. The parent folders
        // are made because cdn may not exist yet.
        val file = File(application.filesDir, "cdn/$folder.zip").apply { parentFile!!.mkdirs() }
        ZipOutputStream(file.outputStream()).use { zip ->
            images.forEach { (name, width) ->
                zip.putNextEntry(ZipEntry(name))
                // The image is written straight into the open entry. The width is the marker, and
                // a height of 2 gives every image the same shape otherwise.
                ImageIO.write(BufferedImage(width, 2, BufferedImage.TYPE_INT_ARGB), "png", zip)
            }
        }
    }

    /**
     * Runs before each test. The folder names are those of ImageTypePathInCDNEnum's IMAGE and
     * BACKGROUND.
     */
    @Before
    fun downloadedResources() {
        archive("images", "img_tele2_nissan.png" to 1, "img_tele2_impala.png" to 2, "img_tele2_peugeot.png" to 3,
            "img_tele2_honda.png" to 4, "img_tele2_sim.png" to 5, "x_cash.png" to 6)
        archive("backgrounds", "bg_tele2.png" to 7)
    }

    @Test
    fun jsonAndAwardsFillTheBannerState() {
        // The JSON key "l" carries the value expected back as selectedDate.
        viewModel.initJsonObject(JSONObject("""{"l":"01.02.2027"}"""), awards)

        val state = viewModel.uiState.value
        // Width 7 can only come from the backgrounds archive, and width 5 only from the SIM image.
        assertEquals(7, state.background!!.width)
        assertEquals(5, state.mainImage!!.width)
        // The four car images are expected in widths 1 to 4, the order in which they were written
        // to the archive.
        assertEquals(listOf(1, 2, 3, 4), state.listOfCar.map { it.image!!.width })
        val description = state.listOfCar[0].description
        assertEquals("Nissan for a new SIM card with the first top-up on the website", description.text)
        // The description comes from HTML markup, and exactly one span of it is expected bold. Its
        // text ends with "on the website", which the default "site" flavour selects.
        assertEquals(SpanStyle(fontWeight = FontWeight.Bold), description.spanStyles.single().item)
        val (first, second) = state.listForPager
        assertEquals(application.getString(R.string.br_sim_banner_text_for_pager_1), first.textForFirstPart)
        assertEquals(listOf(R.drawable.ic_br_logo_no_white, R.drawable.ic_youtube, R.drawable.ic_twitch), first.listForFirstPart.map { it.image })
        // The x_cash.png bitmap (width 6) is expected both in the first page's second part and in
        // the second page's first part.
        assertEquals(6, first.listForSecondPart[0].bitmap!!.width)
        assertEquals(6, second.listForFirstPart[0].bitmap!!.width)
        assertEquals(R.color.dark_orange, second.listForSecondPart.single().backgroundColorRes)
        assertEquals("01.02.2027", state.selectedDate)
    }

    @Test
    fun noDateNoXCashAwardAndTheStoreBuild() {
        // The flavour is switched to "store" only for this call, and cleared in finally so that
        // other tests fall back to "site".
        System.setProperty("bronline.flavor", "store")
        try {
            viewModel.initJsonObject(JSONObject(), awards.take(1))
        } finally {
            System.clearProperty("bronline.flavor")
        }

        val state = viewModel.uiState.value
        assertEquals("", state.selectedDate)
        // With award 9 gone, no award names x_cash.png, so the row that held it has no bitmap.
        assertNull(state.listForPager[0].listForSecondPart[0].bitmap)
        assertEquals("Nissan for a new SIM card with the first top-up in the app", state.listOfCar[0].description.text)
    }
}
