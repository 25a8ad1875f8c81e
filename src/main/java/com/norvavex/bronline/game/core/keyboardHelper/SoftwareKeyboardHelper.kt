/*
 * Manages the invisible edit view inside a FrameLayout and reports soft keyboard visibility to
 * SoftwareKeyboardBridge. open places a new edit view over the given input area, focuses it and
 * asks the input method manager to show the keyboard. close hides the keyboard, clears the stored
 * input settings and removes the view. Window insets, both when applied and during inset
 * animations, go to handleKeyboardInsets, which reports only changes in visibility. The most
 * recently built instance is held weakly, so callers of getInstance must handle null.
 */
package com.norvavex.bronline.game.core.keyboardHelper

import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.util.Log
import android.view.Surface
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsAnimationCompat
import androidx.core.view.WindowInsetsCompat
import com.norvavex.bronline.game.core.JNIActivity
import com.norvavex.bronline.game.core.JNILib
import java.lang.ref.WeakReference
import kotlin.math.max

class SoftwareKeyboardHelper(
    private val mLayout: FrameLayout
) {
    companion object {
        /**
         * Each constructor overwrites this and destroy clears it; the weak reference does not keep
         * the helper alive.
         */
        private var weakInstance: WeakReference<SoftwareKeyboardHelper>? = null
        internal fun getInstance(): SoftwareKeyboardHelper? {
            return weakInstance?.get()
        }
    }

    private var mTextEdit: NoesisFakeEdit? = null
    private var mInputScope = NoesisInputScope.Default
    private var mInputArea: Rect? = null
    var isOpen = false
    /**
     * This stays null until the first open, and isAcceptingReturn reads null as false.
     */
    private var mIsAcceptingReturn: Boolean? = null

    /**
     * This is null before the first insets callback, so that first callback always reports.
     */
    private var lastVisible: Boolean? = null
    private var isKeyboardListenerSet = false
    val context: Context get() = mLayout.context
    val inputMethodManager get() = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    internal val textEdit: View? get() = mTextEdit
    val isFocused get() = mTextEdit?.isFocused ?: false
    internal val isAcceptingReturn get() = mIsAcceptingReturn ?: false

    init {
        ViewCompat.setOnApplyWindowInsetsListener(mLayout) { _, insets ->
            handleKeyboardInsets(insets)
            insets
        }

        // Animation progress frames use the same handler, so visibility is reported while the
        // keyboard slides. Repeated frames with unchanged visibility are filtered by lastVisible.
        ViewCompat.setWindowInsetsAnimationCallback(
            mLayout,
            object : WindowInsetsAnimationCompat.Callback(
                WindowInsetsAnimationCompat.Callback.DISPATCH_MODE_CONTINUE_ON_SUBTREE
            ) {
                override fun onProgress(
                    insets: WindowInsetsCompat,
                    runningAnimations: MutableList<WindowInsetsAnimationCompat>
                ): WindowInsetsCompat {
                    handleKeyboardInsets(insets)
                    return insets
                }
            }
        )
        weakInstance = WeakReference(this)
    }

    fun handleKeyboardInsets(insets: WindowInsetsCompat) {
        val isVisible = insets.isVisible(WindowInsetsCompat.Type.ime())
        if (lastVisible == null || lastVisible != isVisible) {
            lastVisible = isVisible
            // lastVisible is already updated before this check, so a change seen before the native
            // library loads is never reported later.
            if (JNILib.isLoaded().not()) return
            val navBarId = JNIActivity.getContext().resources
                .getIdentifier("navigation_bar_height", "dimen", "android")
            val navBarHeight = if (navBarId > 0) {
                JNIActivity.getContext().resources.getDimensionPixelSize(navBarId)
            } else {
                0
            }
            Log.e("KeyboardHelper", "handleKeyboardInsets: navBarHeight $navBarHeight")
            val navBarInsets: Insets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            val rotation = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                JNIActivity.getContext().display!!.rotation
            } else {
                @Suppress("DEPRECATION")
                JNIActivity.getContext().windowManager.defaultDisplay.rotation
            }
            Log.e("KeyboardHelper", "handleKeyboardInsets: rotation $rotation")
            // The left navigation-bar inset counts only at 90 degrees and the right one only at
            // 270; both values are only logged.
            val left = if (rotation == Surface.ROTATION_90) navBarInsets.left else 0
            val right = if (rotation == Surface.ROTATION_270) navBarInsets.right else 0
            Log.e("KeyboardHelper", "handleKeyboardInsets: left $left right $right")
            // This runs on every visibility change, but the global layout listener is added to the
            // decor view only once.
            setupKeyboardListener()
            SoftwareKeyboardBridge.onSetVisible(isVisible)
        }
    }

    fun setupKeyboardListener() {
        if (isKeyboardListenerSet) return
        isKeyboardListenerSet = true
        val rootView = JNIActivity.getContext().window.decorView
        rootView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {

            private var lastOffset = 0
            override fun onGlobalLayout() {
                val rect = Rect()
                rootView.getWindowVisibleDisplayFrame(rect)

                val totalHeight = rootView.height
                // The hidden height is the root height minus the visible frame, for example 2400
                // minus 1500 gives 900.
                val keyboardHeight = totalHeight - rect.height()

                Log.e("KeyboardHelper", "onGlobalLayout: totalHeight $totalHeight")
                Log.e("KeyboardHelper", "onGlobalLayout: keyboardHeight $keyboardHeight")
            }
        })
    }

    fun destroy() {
        weakInstance = null
        mLayout.removeView(mTextEdit)
    }

    fun open(inInputScope: NoesisInputScope, isAcceptingReturn: Boolean, inputArea: Rect) {
        isOpen = true
        mInputScope = inInputScope
        mInputArea = inputArea
        mIsAcceptingReturn = isAcceptingReturn
        // Width is at least 1 pixel, and height is the area's height plus 15, never below 1. For
        // example, 40 gives 55, 0 gives 15 and -20 gives 1.
        val width = max(inputArea.width(), 1)
        val height = max(inputArea.height(), -14) + 15
        val lp = FrameLayout.LayoutParams(width, height).apply {
            leftMargin = inputArea.left
            topMargin = inputArea.top
        }
        // Every open adds a new edit view to the layout, and close removes it. Requesting focus
        // first gives showSoftInput a focused editor to target.
        mTextEdit = NoesisFakeEdit(context).apply {
            mLayout.addView(this, lp)
            inputScope = inInputScope
            visibility = View.VISIBLE
            requestFocus()
        }

        inputMethodManager.showSoftInput(mTextEdit, 0)
    }

    fun close() {
        mTextEdit?.apply {
            // The view is shrunk to 0x0, the layout takes focus, reset clears the edit view's
            // connection text, and the view is removed.
            layoutParams = FrameLayout.LayoutParams(0, 0)
            inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
            mInputScope = NoesisInputScope.Default
            mInputArea = null
            mIsAcceptingReturn = false
            isOpen = false
            mLayout.requestFocus()
            reset()
            mLayout.removeView(this)
        }

        // From here until the next open, isFocused is false and textEdit is null, so Back presses
        // and key focus checks no longer apply to the old view.
        mTextEdit = null
    }
}
