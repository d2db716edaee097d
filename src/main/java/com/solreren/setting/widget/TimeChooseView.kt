/*
 * A focusable numeric stepper: the inflated layout supplies a background box, two arrow images and
 * a text showing time. Gaining focus shows the arrows and switches the box to an active
 * background. While the view is focused, D-pad left and right key-downs change time and rewrite
 * the text. The step size depends on timeFormat, which setFormat changes; the new step applies
 * from the next key press.
 */
package com.solreren.setting.widget

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.solreren.setting.x.R

class TimeChooseView : RelativeLayout, View.OnFocusChangeListener, View.OnKeyListener {
    var contentView: View? = null
    var leftArrow: ImageView? = null
    var rightArrow: ImageView? = null
    var timeText: TextView? = null

    var time: Int = 0
    var timeFormat: Int = 0

    companion object {
        const val HOUR_FORMAT = 0
        const val MIN_FORMAT = 1
        const val SECOND_FORMAT = 2
    }

    constructor(context: Context, attributeSet: AttributeSet? = null) : super(context, attributeSet) {
        isFocusable = true
        // Children cannot take focus, so this view itself receives the focus changes and key
        // events for the whole control.
        descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS

        LayoutInflater.from(context).inflate(R.layout.time_choose_layout, this, true)

        contentView = findViewById(R.id.time_content)
        leftArrow = findViewById<View>(R.id.arrow_left) as ImageView
        rightArrow = findViewById<View>(R.id.arrow_right) as ImageView
        timeText = findViewById<View>(R.id.time) as TextView

        onFocusChangeListener = this
        setOnKeyListener(this)
    }

    fun clear() {
        time = 0
        timeText?.let { timeText?.text = time.toString() }
    }

    override fun onFocusChange(view: View?, isFocus: Boolean) {
        if (isFocus) {
            leftArrow?.visibility = View.VISIBLE
            rightArrow?.visibility = View.VISIBLE
            contentView?.setBackgroundResource(R.drawable.edit_bg_active)
        } else {
            leftArrow?.visibility = View.INVISIBLE
            rightArrow?.visibility = View.INVISIBLE
            contentView?.setBackgroundResource(R.drawable.edit_bg_normal)
        }
    }

    /**
     * Consumes only left and right key-downs, so the D-pad does not move focus sideways away from
     * the control; up, down, other keys and key-ups return false.
     */
    override fun onKey(view: View?, keyCode: Int, event: KeyEvent?): Boolean {
        val keyCode_c = event?.keyCode
        val isActionDown = (event?.action == KeyEvent.ACTION_DOWN)

        if (isActionDown) {
            if (keyCode_c == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (time > 0) {
                    // HOUR_FORMAT steps by 1, and any other format steps by 10.
                    time = if (timeFormat == HOUR_FORMAT) time - 1 else time - 10
                }

                timeText?.let { timeText?.text = time.toString() }

                return true
            } else if (keyCode_c == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // Increments only while below 60: in MIN_FORMAT, 50 becomes 60 and further presses
                // leave it there; in HOUR_FORMAT, 59 becomes 60.
                if (time < 60) {
                    time = if (timeFormat == HOUR_FORMAT) time + 1 else time + 10
                }

                timeText?.let { timeText?.text = time.toString() }

                return true
            }
        }

        return false
    }

    fun setFormat(format: Int) {
        timeFormat = format
    }
}
