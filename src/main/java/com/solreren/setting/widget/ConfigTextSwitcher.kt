/*
 * A text switcher that animates text changes between its two inflated views and supports skinning
 * of its background. setNextText and setPreviousText each assign a direction-specific pair of
 * animations, write the text into the hidden view, and then flip to it. Background resource
 * changes are also reported to SkinCompatBackgroundHelper, so applySkin can reapply them.
 */
package com.solreren.setting.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.TextSwitcher
import android.widget.TextView
import android.widget.ViewSwitcher

import com.solreren.setting.x.R

import skin.support.widget.SkinCompatBackgroundHelper
import skin.support.widget.SkinCompatSupportable

class ConfigTextSwitcher @JvmOverloads constructor(
        context: Context,
        attributeSet: AttributeSet? = null,
        defStyleAttr: Int = 0
) : TextSwitcher(context, attributeSet), SkinCompatSupportable {
    init {
        // The switcher calls this factory to create its two children. Each is inflated without a
        // parent, so layout params are set here, centred. The layout's root must be a TextView for
        // the casts in the setters.
        setFactory(object : ViewSwitcher.ViewFactory {
            override fun makeView(): View {
                return LayoutInflater.from(this@ConfigTextSwitcher.context)
                        .inflate(R.layout.switch_text, null).apply {
                            layoutParams = FrameLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                            ).apply {
                                gravity = Gravity.CENTER
                            }
                        }
            }
        })
    }

    /**
     * The animations are loaded once and reused for every switch.
     */
    private val nextInAnimation = AnimationUtils.loadAnimation(context, R.anim.next_text_in)
    private val nextOutAnimation = AnimationUtils.loadAnimation(context, R.anim.next_text_out)
    private val preInAnimation = AnimationUtils.loadAnimation(context, R.anim.previous_text_in)
    private val preOutAnimation = AnimationUtils.loadAnimation(context, R.anim.previous_text_out)

    var mBackgroundTintHelper: SkinCompatBackgroundHelper? =
        SkinCompatBackgroundHelper(this)

    /**
     * This runs after the helper property above is initialised; defStyleAttr is used only for this
     * attribute load.
     */
    init {
        mBackgroundTintHelper?.loadFromAttributes(attributeSet, defStyleAttr)
    }

    override fun applySkin() {
        mBackgroundTintHelper?.applySkin()
    }

    override fun setBackgroundResource(resId: Int) {
        super.setBackgroundResource(resId)
        mBackgroundTintHelper?.onSetBackgroundResource(resId)
    }

    fun setNextText(text: CharSequence) {
        // The animations must be set before showNext, because the switch plays whatever is
        // assigned at that moment.
        inAnimation = nextInAnimation
        outAnimation = nextOutAnimation
        (nextView as TextView).text = text
        showNext()
    }

    fun setPreviousText(text: CharSequence) {
        // The previous-direction pair mirrors setNextText, with showPrevious flipping the other
        // way.
        inAnimation = preInAnimation
        outAnimation = preOutAnimation
        (nextView as TextView).text = text
        showPrevious()
    }
}
