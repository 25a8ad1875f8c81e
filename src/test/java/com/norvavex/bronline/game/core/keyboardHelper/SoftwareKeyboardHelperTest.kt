/*
 * Drives SoftwareKeyboardHelper inside a running JNIActivity and checks what reaches the game
 * through the Game log tag: key events, and the text box's content after each change. A test opens
 * a text box over a fixed rectangle, then feeds it as an input method would through its
 * InputConnection, as hardware keys, as the back key before the IME, or as window insets on the
 * activity's layout. The soft-input state comes from Robolectric's InputMethodManager shadow.
 */
package com.norvavex.bronline.game.core.keyboardHelper

import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.view.KeyEvent
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.norvavex.bronline.game.core.JNIActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class SoftwareKeyboardHelperTest {

    private val controller = Robolectric.buildActivity(JNIActivity::class.java)
    private lateinit var activity: JNIActivity
    private lateinit var helper: SoftwareKeyboardHelper
    private lateinit var layout: FrameLayout

    @Before
    fun start() {
        activity = controller.setup().get()
        helper = activity.keyboardHelper
        // The content view's first child is the FrameLayout built in onCreate. The helper places
        // its edit in it, and the inset tests dispatch to it.
        layout = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as FrameLayout
        // Drops the "keyboardVisible 0" logged during start, so each test sees only its own Game
        // messages.
        ShadowLog.clear()
    }

    /** What the game's stand-in logged: its key events and the text box's content after each change. */
    private fun game() = ShadowLog.getLogsForTag("Game").map { it.msg }

    /**
     * last() throws if no text line was logged. The tests match with endsWith because the game's
     * text keeps what earlier edits left, even across reopened editors.
     */
    private fun gameText() = game().last { it.startsWith("text ") }.removePrefix("text ")

    /**
     * Rect(10, 20, 110, 60) puts the box 10 from the left and 20 from the top, 100 wide.
     */
    private fun open(isAcceptingReturn: Boolean): NoesisFakeEdit {
        helper.open(NoesisInputScope.Default, isAcceptingReturn, Rect(10, 20, 110, 60))
        // The cast needs open to have created the edit. After close, textEdit is null.
        return helper.textEdit as NoesisFakeEdit
    }

    private fun softInputVisible() =
        shadowOf(activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).isSoftInputVisible

    @Test
    fun openCloseAndDestroy() {
        val edit = open(isAcceptingReturn = true)
        val lp = edit.layoutParams as FrameLayout.LayoutParams
        // The width is 110 - 10 = 100 and the margins are the rectangle's left and top. The
        // expected height is 55, not the rectangle's 40.
        assertEquals(listOf(100, 55, 10, 20), listOf(lp.width, lp.height, lp.leftMargin, lp.topMargin))
        assertTrue(edit.isFocused)
        assertTrue(softInputVisible())
        val connection = edit.onCreateInputConnection(EditorInfo())
        // Committing text gives close something to clear.
        connection.commitText("hi", 1)

        helper.close()
        assertFalse(helper.isOpen)
        assertFalse(softInputVisible())
        assertNull(helper.textEdit)
        // The old connection reads the edit's text, and close is expected to have emptied it.
        assertEquals("", connection.getTextBeforeCursor(10, 0).toString())

        // Destroying with a box still open must also remove the edit from the layout, leaving no
        // children.
        open(isAcceptingReturn = true)
        controller.pause().stop().destroy()
        assertNull(SoftwareKeyboardHelper.getInstance())
        assertEquals(0, layout.childCount)
    }

    @Test
    fun inputMethodTextReachesTheGame() {
        val connection = open(isAcceptingReturn = true).onCreateInputConnection(EditorInfo())

        connection.setComposingText("hello", 1)
        assertTrue(gameText().endsWith("hello"))
        ShadowLog.clear()
        // Changing the composition from "hello" to "help" keeps the shared "hel". Two DEL down/up
        // pairs (keycode 67) erase "lo", and the text then ends in "help".
        connection.setComposingText("help", 1)
        assertEquals(listOf("keyDown 67", "keyUp 67", "keyDown 67", "keyUp 67"), game().filter { it.startsWith("key") })
        assertTrue(gameText().endsWith("help"))
        connection.finishComposingText()
        // After the composition is finished, deleting one character before the cursor turns "help"
        // into "hel".
        connection.deleteSurroundingText(1, 0)
        assertTrue(gameText().endsWith("hel"))
        // An emoji is a surrogate pair, and both halves must arrive so that the game's text ends
        // with the whole character.
        connection.commitText("\uD83D\uDE00", 1)
        assertTrue(gameText().endsWith("hel\uD83D\uDE00"))

        ShadowLog.clear()
        // In a box that accepts return, Enter passes to the game as down and up of keycode 66 and
        // leaves the keyboard open.
        connection.sendKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        assertEquals(listOf("keyDown 66", "keyUp 66"), game().take(2))
        assertTrue(helper.isOpen)
    }

    @Test
    fun backwardDeletionOnApi29ErasesEachCharacterOnce() {
        val connection = open(isAcceptingReturn = true).onCreateInputConnection(EditorInfo())
        connection.commitText("abc", 1)
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is forced to Q (API 29) for the deletion path under test and restored in
        // finally, so later tests see the real value.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.Q)
        try {
            // Deleting one character of "abc" must leave "ab": the character is erased once, not
            // twice.
            connection.deleteSurroundingText(1, 0)
            assertTrue(gameText().endsWith("ab"))
            // With nothing in the editable, the explicit DEL still erases the game's text.
            open(isAcceptingReturn = true).onCreateInputConnection(EditorInfo()).deleteSurroundingText(1, 0)
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
        // The fresh editor's deletion removes one more character from the game's text, so "ab"
        // becomes "a".
        assertTrue(gameText().endsWith("a"))
    }

    @Test
    fun softReturnClosesOnlyATextBoxThatDoesNotAcceptIt() {
        // In a box that accepts return, "\n" passes through as text and the keyboard stays open.
        open(isAcceptingReturn = true).onCreateInputConnection(EditorInfo()).commitText("a\n", 1)
        assertTrue(gameText().endsWith("a\n"))
        assertTrue(helper.isOpen)

        ShadowLog.clear()
        // In a box that does not accept return, only "b" reaches the game. The return closes the
        // keyboard, and the "c" after it never arrives.
        open(isAcceptingReturn = false).onCreateInputConnection(EditorInfo()).commitText("b\nc", 1)
        assertTrue(game().single { it.startsWith("text ") }.endsWith("b"))
        assertFalse(helper.isOpen)
    }

    @Test
    fun hardwareKeysReachTheGame() {
        val edit = open(isAcceptingReturn = true)
        edit.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A))
        edit.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A))
        // Ctrl+B passes on its key-down (keycode 30) but adds no text, so the only text line is
        // the one from A.
        edit.dispatchKeyEvent(KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_B, 0, KeyEvent.META_CTRL_ON))
        assertEquals(listOf("keyDown 29", "keyUp 29", "keyDown 30"), game().filter { it.startsWith("key") })
        assertEquals(1, game().count { it.startsWith("text ") })
        assertTrue(gameText().endsWith("a"))

        // Back, caught before the IME on key-up, closes the keyboard.
        edit.onKeyPreIme(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertFalse(helper.isOpen)
        ShadowLog.clear()
        // Once closed, the edit no longer handles keys: dispatch returns false and nothing reaches
        // the game.
        assertFalse(edit.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)))
        assertEquals(emptyList<String>(), game())
    }

    @Test
    fun keyboardVisibilityChangesReachTheGame() {
        val shown = WindowInsetsCompat.Builder().setVisible(WindowInsetsCompat.Type.ime(), true).build()
        val hidden = WindowInsetsCompat.Builder().setVisible(WindowInsetsCompat.Type.ime(), false).build()
        // A hidden state is dispatched first and its log cleared, so the next change is measured
        // from hidden.
        ViewCompat.dispatchApplyWindowInsets(layout, hidden)
        ShadowLog.clear()

        // Dispatching the shown state twice must produce one report, so a repeated state is not
        // reported again.
        ViewCompat.dispatchApplyWindowInsets(layout, shown)
        ViewCompat.dispatchApplyWindowInsets(layout, shown)
        // Hidden insets arriving during an inset animation are also expected to report the
        // keyboard as not visible.
        layout.dispatchWindowInsetsAnimationProgress(hidden.toWindowInsets()!!, mutableListOf())

        assertEquals(listOf("keyboardVisible 1", "keyboardVisible 0"), game())
    }
}
