/*
 * An EditText that requests focus as soon as it is constructed; its focus-change override only
 * passes the call through to the platform.
 */
package com.solreren.setting.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.EditText

class ConfigEditText @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : EditText(context, attributeSet, defStyleAttr) {
    init {
        requestFocus()
    }


    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
    }
}
