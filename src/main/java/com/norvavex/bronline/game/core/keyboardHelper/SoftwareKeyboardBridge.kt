/*
 * The boundary between the soft keyboard and the game's GUI inside the native library: key
 * presses, characters and the keyboard's visibility go to the game's native functions.
 */
package com.norvavex.bronline.game.core.keyboardHelper

object SoftwareKeyboardBridge {

    external fun onKeyDown(keyCode: Int)

    external fun onKeyUp(keyCode: Int)

    external fun onChar(char: Char)

    external fun onSetVisible(visible: Boolean)

    /**
     * A return typed into a text box that does not accept one closes the keyboard and is handled
     * here (true); otherwise it goes on to the game as a character (false).
     */
    fun handleSoftReturn(): Boolean {
        val helper = SoftwareKeyboardHelper.getInstance() ?: return false
        if (helper.isAcceptingReturn) return false
        helper.close()
        return true
    }

    fun commitText(text: String, newCursorPosition: Int) {
        text.forEach(::onChar)
    }
}
