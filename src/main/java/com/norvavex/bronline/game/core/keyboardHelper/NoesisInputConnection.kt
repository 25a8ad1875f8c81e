/*
 * Keeps whatever the input method types in a private editable and turns each change into key
 * events for SoftwareKeyboardBridge. After every commit, composing change or deletion, updateText
 * compares the editable with the text already sent. It sends one DEL press per code point past the
 * shared prefix, then each new code point's chars through onChar. mCommitedText must always mirror
 * what the bridge has received, so reset clears it together with the editable.
 */
package com.norvavex.bronline.game.core.keyboardHelper

import android.os.Build
import android.text.Editable
import android.text.SpannableStringBuilder
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.BaseInputConnection
import com.norvavex.bronline.game.core.extension.empty
import kotlin.math.min

class NoesisInputConnection(
    targetView: View,
    fullEditor: Boolean
) : BaseInputConnection(targetView, fullEditor) {
    private val mEditable: Editable
    /**
     * This holds the text already forwarded to the bridge, and updateText diffs the editable
     * against it.
     */
    private var mCommitedText: String

    init {
        mEditable = SpannableStringBuilder()
        mCommitedText = String.empty()
    }

    override fun getEditable(): Editable {
        return mEditable
    }

    override fun sendKeyEvent(event: KeyEvent?): Boolean {
        // Enter goes to the bridge as a down/up pair. If handleSoftReturn returns true the event
        // is consumed; otherwise the base class handles it too.
        if (event?.keyCode == KeyEvent.KEYCODE_ENTER) {
            SoftwareKeyboardBridge.onKeyDown(KeyEvent.KEYCODE_ENTER)
            SoftwareKeyboardBridge.onKeyUp(KeyEvent.KEYCODE_ENTER)
            if (SoftwareKeyboardBridge.handleSoftReturn()) {
                return true
            }
        }
        return super.sendKeyEvent(event)
    }

    override fun commitText(text: CharSequence?, newCursorPosition: Int): Boolean {
        if (!super.commitText(text, newCursorPosition)) {
            return false
        }
        updateText()
        return true
    }

    override fun setComposingText(text: CharSequence?, newCursorPosition: Int): Boolean {
        if (!super.setComposingText(text, newCursorPosition)) {
            return false
        }
        updateText()
        return true
    }

    override fun deleteSurroundingText(beforeLength: Int, afterLength: Int): Boolean {
        try {
            // On API 29 and below, a purely backward deletion from an empty editable sends one DEL
            // pair per requested char, as the diff below has nothing to erase then.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                // send explicit delete key events for a backward deletion
                if (beforeLength > 0 && afterLength == 0 && editable.isEmpty()) {
                    for (i in 0 until beforeLength) {
                        SoftwareKeyboardBridge.onKeyDown(KeyEvent.KEYCODE_DEL)
                        SoftwareKeyboardBridge.onKeyUp(KeyEvent.KEYCODE_DEL)
                    }
                }
            }

            if (!super.deleteSurroundingText(beforeLength, afterLength)) {
                return false
            }
            updateText()
        } catch (ex: IndexOutOfBoundsException) {
            return false
        }
        return true
    }

    fun reset() {
        mCommitedText = String.empty()
        editable.clear()
    }

    /**
     * Example: "hello" was sent and the editable now holds "help". The shared prefix "hel" ends at
     * index 3, so two DEL pairs remove "lo". Then onChar('p') is sent, and mCommitedText becomes
     * "help".
     */
    fun updateText() {
        val text = editable.toString()
        val commonLength = min(text.length, mCommitedText.length)
        var codePoint: Int

        // look for the first non-matching char index
        var index = 0
        while (index < commonLength) {
            codePoint = mCommitedText.codePointAt(index)
            if (codePoint != text.codePointAt(index)) {
                break
            }
            // The index advances by whole code points, so a surrogate pair is compared as one
            // unit.
            index += Character.charCount(codePoint)
        }
        val diffStartIndex = index

        // erase every committed char after the common prefix
        index = diffStartIndex
        while (index < mCommitedText.length) {
            codePoint = mCommitedText.codePointAt(index)
            index += Character.charCount(codePoint)
            SoftwareKeyboardBridge.onKeyDown(KeyEvent.KEYCODE_DEL)
            SoftwareKeyboardBridge.onKeyUp(KeyEvent.KEYCODE_DEL)
        }

        // send new chars
        if (diffStartIndex < text.length) {
            val newCommitChars = text.subSequence(diffStartIndex, text.length).toString()
            index = 0
            while (index < newCommitChars.length) {
                codePoint = newCommitChars.codePointAt(index)
                // When the bridge handles a newline, the remaining new characters are not sent,
                // but mCommitedText is still set to the full text.
                if (codePoint == '\n'.code) {
                    if (SoftwareKeyboardBridge.handleSoftReturn()) {
                        break
                    }
                }
                Character.toChars(codePoint).forEach(SoftwareKeyboardBridge::onChar)
                index += Character.charCount(codePoint)
            }
        }
        mCommitedText = text
    }
}
