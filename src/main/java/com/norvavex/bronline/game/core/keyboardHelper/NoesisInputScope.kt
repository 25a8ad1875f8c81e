/*
 * The kind of text box the game opened the keyboard for, with the input type it gives the editor.
 */
package com.norvavex.bronline.game.core.keyboardHelper

import android.text.InputType

enum class NoesisInputScope(val inputType: Int) {
    Default(InputType.TYPE_CLASS_TEXT)
}
