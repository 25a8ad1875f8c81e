/*
 * Kinds of images in the game's CDN resources; each names the folder that the game downloads as
 * one archive.
 */
package com.norvavex.bronline.game.core.enums

enum class ImageTypePathInCDNEnum(val folder: String) {
    IMAGE("images"),
    BACKGROUND("backgrounds")
}
