/*
 * Images from the game's downloaded CDN resources. Each ImageTypePathInCDNEnum folder lies as one
 * archive under the app's files directory: files/cdn/<folder>.zip.
 */
package com.norvavex.bronline.game.core.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.norvavex.bronline.game.core.enums.ImageTypePathInCDNEnum
import java.io.File
import java.util.zip.ZipFile

/**
 * The entry imageName of the archive decoded as a bitmap; null when the archive or the entry is
 * missing.
 */
fun Context.getBitmapFromZip(imageName: String, imageTypePathInCDNEnum: ImageTypePathInCDNEnum): Bitmap? {
    val archive = File(filesDir, "cdn/${imageTypePathInCDNEnum.folder}.zip")
    if (!archive.isFile) return null
    return ZipFile(archive).use { zip ->
        zip.getEntry(imageName)?.let { entry -> zip.getInputStream(entry).use(BitmapFactory::decodeStream) }
    }
}

/**
 * A PNG image of the archive; BitmapFactory tells the format from the data, so this is the same
 * lookup as getBitmapFromZip.
 */
fun Context.getPngBitmapFromZip(imageName: String, imageTypePathInCDNEnum: ImageTypePathInCDNEnum): Bitmap? =
    getBitmapFromZip(imageName, imageTypePathInCDNEnum)
