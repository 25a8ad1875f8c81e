/*
 * Loads the game's native library, which holds the game and its GUI.
 */
package com.norvavex.bronline.game.core

object JNILib {

    private const val LIBRARY_NAME = "game"

    private var loaded = false

    fun load() {
        if (!loaded) {
            System.loadLibrary(LIBRARY_NAME)
            loaded = true
        }
    }

    fun isLoaded(): Boolean = loaded
}
