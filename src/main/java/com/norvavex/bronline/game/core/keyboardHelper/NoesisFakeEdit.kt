/*
 * Provides an invisible, focusable view that poses as a text editor so the soft keyboard can be
 * shown for it and its input passed on to SoftwareKeyboardBridge. Every key press and release
 * reaches the bridge as a key code through onKey. Printable characters are also committed as text,
 * either through the current input connection or straight to the bridge. onCreateInputConnection
 * builds a new connection each time the input method binds, and reset clears that connection's
 * tracked text.
 */
package com.norvavex.bronline.game.core.keyboardHelper

import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection

class NoesisFakeEdit(context: Context) : View(context), View.OnKeyListener {

    var inputScope: NoesisInputScope = NoesisInputScope.Default
    /**
     * This is replaced on every onCreateInputConnection call and stays null until the input method
     * first binds; while it is null, typed characters go straight to the bridge.
     */
    private var mInputConnection: NoesisInputConnection? = null

    init {
        isFocusableInTouchMode = true
        isFocusable = true
        isLongClickable = false
        setOnKeyListener(this)
    }

    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        val helper = SoftwareKeyboardHelper.getInstance()
        // Keys are ignored while a helper exists but this view lacks focus; when there is no
        // helper instance, the key is still handled.
        if (helper != null && !helper.isFocused) {
            return false
        }
        event?.run {
            if (action == KeyEvent.ACTION_DOWN) {
                SoftwareKeyboardBridge.onKeyDown(keyCode)
                if (isTextInputEvent(this)) {
                    // The key's unicodeChar becomes a one-character string, for example the A key
                    // without shift gives "a".
                    val typedInput = unicodeChar.toChar().toString()
                    mInputConnection?.apply {
                        commitText(typedInput, 1)
                    } ?: run {
                        SoftwareKeyboardBridge.commitText(typedInput, 1)
                    }
                }
                return true
            } else if (action == KeyEvent.ACTION_UP) {
                SoftwareKeyboardBridge.onKeyUp(keyCode)
                return true
            }
        }
        return false
    }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent?): Boolean {
        SoftwareKeyboardHelper.getInstance()?.takeIf { it.isFocused }?.also {
            // Releasing Back while focused closes the helper only if its edit view is visible. The
            // event is always passed on to the superclass afterwards.
            if (event?.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                SoftwareKeyboardHelper.getInstance()?.let { helper ->
                    helper.textEdit?.run {
                        if (visibility == View.VISIBLE) {
                            helper.close()
                        }
                    }
                }
            }
        }
        return super.onKeyPreIme(keyCode, event)
    }

    override fun onCheckIsTextEditor(): Boolean {
        return true
    }

    override fun onCreateInputConnection(outAttrs: EditorInfo?): InputConnection {
        mInputConnection = NoesisInputConnection(this, true)
        outAttrs?.run {
            inputType = inputScope.inputType
            // These flags stop the input method from replacing the screen with its own extracted
            // or fullscreen text field.
            imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI or EditorInfo.IME_FLAG_NO_FULLSCREEN
        }
        return mInputConnection!!
    }

    fun reset() {
        mInputConnection?.reset()
    }

    fun isTextInputEvent(event: KeyEvent): Boolean {
        if (event.isCtrlPressed) {
            return false
        }
        // Ctrl combinations are never treated as text, even on printing keys.
        return (event.isPrintingKey) || (event.keyCode == KeyEvent.KEYCODE_SPACE)
    }
}
