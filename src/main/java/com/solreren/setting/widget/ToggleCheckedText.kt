/*
 * Draws a slide switch on top of a CheckedTextView: a background drawable centred in the view and
 * a knob drawable shifted right by offset. offset runs from 0 when unchecked to maxOffset when
 * checked. While the view is attached to a window, setChecked moves the knob with a 180 ms
 * animation; otherwise it jumps the knob straight to its end. Both paths end in a redraw through
 * onDraw. Disabling the view also hides it.
 */
package com.solreren.setting.widget

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.CheckedTextView

import com.solreren.setting.x.R

class ToggleCheckedText @JvmOverloads
constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0)
    : CheckedTextView(context, attributeSet, defStyleAttr) {

    private val toggleBg: Drawable = resources.getDrawable(R.drawable.toggle_bg)
    private val toggleBtn: Drawable = resources.getDrawable(R.drawable.toggle_btn)
    // Knob travel in pixels is the background width minus the knob width, e.g. 60 - 28 = 32, so at
    // maxOffset the knob's right edge meets the background's right edge.
    private val maxOffset = (resources.getDimensionPixelSize(R.dimen.ToggleBg_width) - resources.getDimensionPixelSize(R.dimen.toggleBtn_wh))
    private var slipping: Boolean = false
    private var attach: Boolean = false
    // Initialised after the CheckedTextView constructor has run, so it reflects any checked state
    // applied there and the knob starts on the matching side.
    private var offset = when (isChecked) {
        true -> maxOffset
        false -> 0
    }

    init {
        // Minimum size is the larger of background and knob in each direction, so both always fit.
        setMinHeight(Math.max(resources.getDimensionPixelSize(R.dimen.ToggleBg_height)
                , resources.getDimensionPixelSize(R.dimen.toggleBtn_wh)))
        setMinWidth(Math.max(resources.getDimensionPixelSize(R.dimen.ToggleBg_width)
                , resources.getDimensionPixelSize(R.dimen.toggleBtn_wh)))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        drawToggleBg(canvas)
        drawToggleBtn(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)

        // A disabled toggle takes no layout space at all.
        visibility = when (enabled) {
            true -> View.VISIBLE
            false -> View.GONE
        }
    }

    override fun setChecked(checked: Boolean) {
        // Compared before super.setChecked, while isChecked still holds the old state; setting the
        // same state again moves nothing. The animation starts from the current offset, so
        // toggling during a running animation continues from where the knob is.
        if (checked != isChecked) {
            if (attach) {
                when (checked) {
                    true -> animation(offset, maxOffset)
                    false -> animation(offset, 0)
                }
            } else {
                offset = when (checked) {
                    true -> maxOffset
                    false -> 0
                }

                postInvalidate()
            }
        }

        super.setChecked(checked)
    }

    // attach decides in setChecked whether to animate or to move the knob at once.
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attach = true
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        attach = false
    }

    override fun drawableStateChanged() {
        // Pushes pressed, focused and checked states into the drawables before they redraw.
        // The parent constructor gets here (checked attribute) before the drawables are set.
        if (toggleBg?.isStateful == true) {
            toggleBg.state = drawableState
        }
        if (toggleBtn?.isStateful == true) {
            toggleBtn.state = drawableState
        }

        super.drawableStateChanged()
    }

    private fun drawToggleBg(canvas: Canvas) {
        val l = (this.width - resources.getDimensionPixelSize(R.dimen.ToggleBg_width)) / 2
        val t = (this.height - resources.getDimensionPixelSize(R.dimen.ToggleBg_height)) / 2

        toggleBg.setBounds(l, t, l + resources.getDimensionPixelSize(R.dimen.ToggleBg_width)
                , t + resources.getDimensionPixelSize(R.dimen.ToggleBg_height))
        toggleBg.draw(canvas)
    }

    private fun drawToggleBtn(canvas: Canvas) {
        // The knob starts at the background's left edge plus offset: with view width 100 and
        // background width 60 it sits at x 20 unchecked and at x 52 when offset is 32.
        val l = (this.width - resources.getDimensionPixelSize(R.dimen.ToggleBg_width)) / 2 + offset
        val t = (this.height - resources.getDimensionPixelSize(R.dimen.toggleBtn_wh)) / 2

        toggleBtn.setBounds(l, t, l + resources.getDimensionPixelSize(R.dimen.toggleBtn_wh)
                , t + resources.getDimensionPixelSize(R.dimen.toggleBtn_wh))
        toggleBtn.draw(canvas)
    }

    private fun animation(start: Int, end: Int) {
        val animator = ValueAnimator.ofInt(start, end)

        animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animator: ValueAnimator) {
                // ofInt yields Int values, so the cast holds; each frame moves the knob and
                // requests a redraw.
                offset = animator.animatedValue as Int
                postInvalidate()
            }
        })

        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(p0: Animator?) {
                slipping = true
            }

            override fun onAnimationRepeat(p0: Animator?) {
            }

            override fun onAnimationCancel(p0: Animator?) {
            }

            override fun onAnimationEnd(p0: Animator?) {
                slipping = false
            }
        })

        animator.duration = 180
        animator.start()
    }

}
