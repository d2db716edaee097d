/*
 * A focusable RelativeLayout that reads a shadow flag from its attributes, which defaults to true.
 * With shadow set, it uses the first_item_bg background and keeps focus itself. Without it, it
 * passes focus to its first visible, focusable child.
 */
package com.solreren.setting.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

import com.solreren.setting.x.R

import skin.support.widget.SkinCompatRelativeLayout

/**
 * 可选阴影背景的RelativeLayout，无阴影时获取焦点后将焦点交给第一个可见的子view
 *
 */
class ConfigRelativeLayout @JvmOverloads constructor(
        context: Context,
        attributeSet: AttributeSet? = null,
        defStyleAttr: Int = 0
) : SkinCompatRelativeLayout(context, attributeSet, defStyleAttr) {

    var shadow: Boolean = true

    init {
        isFocusable = true
        descendantFocusability = FOCUS_BEFORE_DESCENDANTS
        // Reads from the ConfigItem styleable; with no attributes the default true applies.
        val a = context.obtainStyledAttributes(attributeSet, R.styleable.ConfigItem)
        shadow = a.getBoolean(R.styleable.ConfigItem_shadow,true)
        a.recycle()
        if(shadow) {
            setBackgroundResource(R.drawable.first_item_bg)
        }
    }

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        // When no child is visible and focusable, the layout keeps focus itself.
        if (!shadow && gainFocus) {
            for(index in 0 until childCount) {
                val childAt = getChildAt(index)
                if (childAt.visibility == View.VISIBLE && childAt.isFocusable) {
                    childAt.requestFocus()
                    break
                }
            }
        }
    }
}
