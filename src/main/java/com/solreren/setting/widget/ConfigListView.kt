/*
 * A ListView that animates its own width between 180 and 320 when it gains or loses focus. Each
 * row's view tagged "abc" is shown partway through the widening and hidden as soon as the list
 * loses focus. ObjectAnimator drives the width through the xWidthDiff property by name. The
 * property writes straight into layoutParams, so the view must already have layout params when
 * focus changes.
 */
package com.solreren.setting.widget

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ListView

import com.solreren.setting.utils.Log

/**
 * 具有获取焦点动画效果的ListView
 *
 */
class ConfigListView @JvmOverloads constructor(
        context: Context,
        attributeSet: AttributeSet? = null,
        defStyleAttr: Int = 0
)
    : ListView(context, attributeSet, defStyleAttr) {

    init {
        isFocusable = true
        descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS
    }

    /**
     * Each value is written into layoutParams.width and followed by a new layout; ObjectAnimator
     * finds this setter by the property name, so renaming it stops the animation.
     */
    var xWidthDiff: Int = 300
        set(value) {
            Log.d("111   $value")
            layoutParams.width = value
            requestLayout()
            field = value
        }

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        // The selection is read before super runs and restored with setSelection once the list has
        // focus.
        val selectedItemPosition = selectedItemPosition
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        if (gainFocus) {
            setItemChecked(-1, true)
            setSelection(selectedItemPosition)
            val animator = ObjectAnimator.ofInt(this, "xWidthDiff", 180, 320)
            animator.duration = 250
            animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animation: ValueAnimator) {
                    // Hidden row views are shown only once the animation passes halfway, so the
                    // text appears after the list has partly widened.
                    if (animation.animatedFraction > 0.5) {
                        //将获取焦点后应该显示的字全部显出
                        val childCount = this@ConfigListView.childCount
                        for (index in 0 until childCount) {
                            val child = this@ConfigListView.getChildAt(index)
                            val view = child.findViewWithTag<View>("abc")
                            view?.visibility = View.VISIBLE
                        }
                    }
                }

            })
            animator.start()
        } else {
            // On focus loss the current selection is marked checked, the width shrinks from 320 to
            // 180, and the tagged views are hidden at once.
            setItemChecked(this.selectedItemPosition, true)
            val animator = ObjectAnimator.ofInt(this, "xWidthDiff", 320, 180)
            animator.duration = 250
            animator.start()
            val childCount = childCount
            for (index in 0 until childCount) {
                val child = getChildAt(index)
                val view = child.findViewWithTag<View>("abc")
                view?.visibility = View.GONE
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val position = selectedItemPosition
        // An up press on the first row is consumed, so focus does not leave the list upward.
        if (position == 0) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                return true
            }
        } else if (position == count && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
