/*
 * A fixed-size highlight view that inserts itself as the first child of a given parent and slides
 * vertically to line up with whichever view it is pointed at. onFocus turns the target's position
 * into a translationY and runs one reused 300 ms animator, cancelling any run still in progress
 * first.
 */
package com.solreren.setting.widget

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup

class ConfigFocus constructor(context: Context, parent: ViewGroup, width: Int, height: Int) : View(context) {
    init {
        // Index 0 puts it before the parent's other children in drawing order, so it sits behind
        // them.
        parent.addView(this, 0)
        layoutParams.width = width
        layoutParams.height = height
        postInvalidate()
    }

    var drawable: Drawable? = null
        set(value) {
            background = value
            field = value
        }
    private var mTranslationYAnimator: ObjectAnimator? = null

    fun onFocus(focusView: View) {
        // The offset is taken from layout tops, ignoring any current translation, so it is an
        // absolute target: a target top of 240 against an own top of 40 gives 200.
        val y = focusView.top - this.top
        if (mTranslationYAnimator != null) {
            mTranslationYAnimator?.cancel()
        }
        mTranslationYAnimator = getTranslationYAnimator(y.toFloat())
        mTranslationYAnimator?.start()
    }

    private fun getTranslationYAnimator(y: Float): ObjectAnimator? {
        if (mTranslationYAnimator == null) {
            mTranslationYAnimator = ObjectAnimator.ofFloat(this, "translationY", y).setDuration(300)
        } else {
            mTranslationYAnimator?.setFloatValues(y)
        }
        return mTranslationYAnimator
    }
}
