/*
 * Picks the text of the build's flavour.
 */
package com.norvavex.bronline.game.core.utils

import com.norvavex.bronline.BuildConfig

/**
 * firstPart for the site build, secondPart for the store build, null for any other flavour.
 */
fun buildTypeMerge(firstPart: String, secondPart: String): String? = when (BuildConfig.FLAVOR) {
    "site" -> firstPart
    "store" -> secondPart
    else -> null
}
