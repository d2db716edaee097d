/*
 * A focusable horizontal scroller for key navigation that can cap its measured width and adds its
 * own scroll correction after D-pad left and right presses. Once the base class has handled a key,
 * arrowScrollDelta finds the next focus target in that direction and smooth-scrolls so it fits,
 * keeping the last chosen offset in scrollDistance. When the scroller itself gains focus, it
 * passes focus to its first visible, focusable direct child. Background resource changes and skin
 * switches go through a skin-support background helper.
 */
package com.solreren.setting.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.FocusFinder
import android.view.KeyEvent
import android.view.View
import android.widget.HorizontalScrollView

import com.solreren.setting.utils.Log
import com.solreren.setting.x.R

import skin.support.widget.SkinCompatBackgroundHelper
import skin.support.widget.SkinCompatSupportable

class ConfigHorizontalScrollView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : HorizontalScrollView(context, attributeSet, defStyleAttr), SkinCompatSupportable {
    private var scrollDistance: Int = 0
    /**
     * -1 means no cap; the constructor fills it from the maxWidth styled attribute, with -1 as the
     * default.
     */
    var maxWidth: Float = -1f
    private var isFirstInit = true
    var mBackgroundTintHelper: SkinCompatBackgroundHelper? = SkinCompatBackgroundHelper(this)

    init {
        mBackgroundTintHelper?.loadFromAttributes(attributeSet, defStyleAttr)
        isFocusable = true
        descendantFocusability = FOCUS_BEFORE_DESCENDANTS
        val obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, R.styleable.ConfigHorizontalScrollView)
        this.maxWidth = obtainStyledAttributes.getDimension(R.styleable.ConfigHorizontalScrollView_maxWidth, -1f)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val mode = MeasureSpec.getMode(widthMeasureSpec)
        var size = MeasureSpec.getSize(widthMeasureSpec)
        // With a cap set, the width spec keeps its mode and only its size is clamped: an available
        // 1200 with maxWidth 800 measures at 800, while 600 stays 600.
        super.onMeasure(if (maxWidth != -1f) {
            MeasureSpec.makeMeasureSpec(if (size <= maxWidth) size else maxWidth.toInt(), mode)
        } else widthMeasureSpec, heightMeasureSpec)
    }

    override fun executeKeyEvent(event: KeyEvent): Boolean {
        // The base class handles the key first and its result is what gets returned; the extra
        // scroll below only moves the view and never changes whether the event counts as handled.
        val executeKeyEvent = super.executeKeyEvent(event)
        if (event.action == KeyEvent.ACTION_DOWN) {
            when (event.keyCode) {
                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    arrowScrollDelta(View.FOCUS_LEFT)
                }
                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    arrowScrollDelta(View.FOCUS_RIGHT)
                }
            }
        }
        return executeKeyEvent
    }

    // Scrolls so that the next focus target in the given direction is visible; returns true at either end.
    private fun arrowScrollDelta(direction: Int): Boolean {
        // When the scroller itself holds focus, the search runs with no focused starting view.
        var currentFocused = findFocus();
        if (currentFocused == this) currentFocused = null
        val nextFocused: View? = FocusFinder.getInstance().findNextFocus(this, currentFocused, direction)
        when (direction) {
            View.FOCUS_LEFT -> {
                // No target further left means the start has been reached, so the scroll snaps
                // back to offset 0.
                if (nextFocused == null) {
                    scrollDistance = 0
                    smoothScrollTo(scrollDistance, 0)
                    return true
                } else {
                    Log.d("ConfigHorizontalScrollView", "scrollUp  scrollDistance :$scrollDistance nextFocused.left:" + nextFocused.left)
                    // Scrolls only when the target's left edge is before the remembered offset: a
                    // left of 150 against a scrollDistance of 400 scrolls to 150.
                    if (nextFocused.left < scrollDistance) {
                        scrollDistance = nextFocused.left
                        smoothScrollTo(scrollDistance, 0)
                    }
                }
            }
            View.FOCUS_RIGHT -> {
                // At the right end, with a child focused but nothing beyond it, the view scrolls
                // to the content child's right edge, and scrollDistance records that edge minus
                // the current scrollX.
                if (nextFocused == null && currentFocused != null) {
                    val parent = getChildAt(0)
                    scrollDistance = parent.right - scrollX
                    Log.d("ConfigHorizontalScrollView", "tester scrollDistance:$scrollDistance  parent.right:" + parent.right + "scrollX:$scrollX")
                    smoothScrollTo(parent.right, 0)
                    return true
                } else if (nextFocused != null) {
                    Log.d("ConfigHorizontalScrollView", "down scrollDistance :$scrollDistance  nextChild.right:" + nextFocused.right + " width:" + width)
                    // The target's right edge is compared with the viewport width: a right of 1300
                    // in a 1000-wide view scrolls to 300.
                    if (nextFocused.right > width) {
                        scrollDistance = nextFocused.right - width
                        smoothScrollTo(scrollDistance, 0)
                    }
                }
            }
        }
        return false
    }

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        // Only a focus gain hands focus on, and the loop stops at the first visible, focusable
        // direct child.
        if (gainFocus) {
            for (index in 0 until childCount) {
                val child = getChildAt(index)
                if (child.visibility == View.VISIBLE && child.isFocusable) {
                    child.requestFocus()
                    isFirstInit = false
                    break
                }


            }
        }
    }

    /**
     * Called through SkinCompatSupportable when the skin changes; the helper refreshes the
     * background.
     */
    override fun applySkin() {
        mBackgroundTintHelper?.applySkin()
    }

    override fun setBackgroundResource(resId: Int) {
        // The platform sets the background first, then the skin helper is told the new resource
        // id.
        super.setBackgroundResource(resId)
        mBackgroundTintHelper?.onSetBackgroundResource(resId)
    }


}
