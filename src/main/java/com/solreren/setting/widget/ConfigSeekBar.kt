/*
 * A seek bar that throttles key presses. A key down within delayTime milliseconds of the last
 * accepted press is consumed without changing progress.
 */
package com.solreren.setting.widget

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.widget.SeekBar

class ConfigSeekBar @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : SeekBar(context, attrs, defStyleAttr) {
    private var lastClickTime: Long = 0L
    var delayTime = 150 //发送延迟，150ms

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val currentTime = System.currentTimeMillis()
        // The press is swallowed and lastClickTime stays unchanged, so the window counts from the
        // last accepted press.
        if (currentTime - lastClickTime <= delayTime) {
            return true
        }
        lastClickTime = currentTime
        return super.onKeyDown(keyCode, event)
    }

}
