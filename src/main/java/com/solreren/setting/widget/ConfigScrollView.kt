/*
 * A scroll view for D-pad navigation that sets its own scroll offset as focus moves up or down,
 * and hands focus to a child when it first gains focus. executeKeyEvent runs first. On a down
 * press with no focusable view below, it can leave the key unhandled. Otherwise ScrollView handles
 * the key, and then arrowScrollDelta scrolls so that the next focus target's edge fits in view.
 * scrollDistance keeps the last offset set this way.
 */
package com.solreren.setting.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import android.view.FocusFinder
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView

import com.solreren.setting.utils.Log

class ConfigScrollView @JvmOverloads constructor(
        context: Context,
        attributeSet: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ScrollView(context, attributeSet, defStyleAttr) {

    /**
     * Makes the focus hand-off in onFocusChanged happen once; it is cleared only when a child
     * actually takes focus.
     */
    private var isFirstInit = true

    init {
        // Being focusable and taking focus before its descendants lets the scroll view itself
        // receive focus first, which is what triggers onFocusChanged.
        isFocusable = true
        descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS
    }

    private var viewGroup: ViewGroup? = null
    /**
     * Last y offset passed to smoothScrollTo by arrowScrollDelta; an upward move scrolls only when
     * the next view's top lies above it.
     */
    private var scrollDistance: Int = 0

    override fun executeKeyEvent(event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN) {
            if (event.keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                var focused: View? = null
                findFocus()?.let {
                    // The scroll view holding focus itself counts as no focused view, so
                    // FocusFinder searches from the edge of the view.
                    if (it == this@ConfigScrollView) {
                        return@let
                    }
                    focused = it
                }

                if (FocusFinder.getInstance().findNextFocus(this, focused, View.FOCUS_DOWN) == null) {
                    // The cast assumes the single content child is a ViewGroup and throws
                    // ClassCastException otherwise.
                    viewGroup = getChildAt(0) as ViewGroup
                    // If the focused view is not a direct child of the content, or there is none,
                    // indexOfChild gives -1, so the index becomes 0 and the content's first child
                    // is picked.
                    val index: Int? = viewGroup?.indexOfChild(focused)?.plus(1)
                    val nextChild: View? = index?.let {
                        viewGroup?.getChildAt(it)
                    }

                    // No focusable view below, but the content has a following child: leave the key unhandled
                    nextChild?.let {
                        return false
                    }
                }
            }
        }
        // The key is handled by ScrollView before the scroll is adjusted.
        val result = super.executeKeyEvent(event)
        if (event.action == KeyEvent.ACTION_DOWN) {
            when (event.keyCode) {
                KeyEvent.KEYCODE_DPAD_UP -> arrowScrollDelta(View.FOCUS_UP)
                KeyEvent.KEYCODE_DPAD_DOWN -> arrowScrollDelta(View.FOCUS_DOWN)
            }
        }

        return result
    }

    /**
     * Returns true when a focus target exists in the given direction. It compares that view's top
     * or bottom, measured in its parent's coordinates, against the stored offset or the view
     * height.
     */
    private fun arrowScrollDelta(direction: Int): Boolean {
        return findFocus()?.run {
            if (this == this@ConfigScrollView) null else this
        }.let {
            FocusFinder.getInstance().findNextFocus(this, it, direction)
        }?.run {
            when (direction) {
                View.FOCUS_UP -> {
                    Log.d("scrollUp  scrollDistance :$scrollDistance" + " nextFocused.top:${this.top}")
                    if (this.top < scrollDistance) {
                        scrollDistance = this.top
                        smoothScrollTo(0, scrollDistance)
                    }
                }
                View.FOCUS_DOWN -> {
                    Log.d("down scrollDistance :$scrollDistance" + "  nextChild.bottom:${this.bottom} height:${this@ConfigScrollView.height}")
                    // Example: with bottom 900 and height 600, scrollDistance becomes 300 and the
                    // view scrolls to y 300.
                    if (this.bottom > this@ConfigScrollView.height) {
                        scrollDistance = this.bottom - this@ConfigScrollView.height
                        smoothScrollTo(0, scrollDistance)
                    }
                }
            }
            true
        } ?: false
    }

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        // Gives focus to the first visible, focusable direct child of the scroll view and stops
        // there. If no child qualifies, the flag stays set.
        if (gainFocus && isFirstInit) {
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                if (child.visibility == VISIBLE && child.isFocusable) {
                    child.requestFocus()
                    isFirstInit = false
                    return
                }
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }

    private fun drawTopShadow(canvas: Canvas) {
    }

    private fun drawBottomShadow(canvas: Canvas) {
    }
}
