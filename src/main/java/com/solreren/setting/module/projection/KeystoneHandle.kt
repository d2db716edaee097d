/*
 * Implements a focusable keystone handle: a RelativeLayout inflated from keystone_handle that
 * shows four arrow images, a circle and a coordinate label. Callers push a position through setXY,
 * which labels it relative to a corner, or through setCenterKeystone, which switches to center
 * mode. setEnable shows or hides the arrows and takes focus. While enabled, D-pad presses move x
 * and y by STEP_SIZE, or by 1 in center mode, and report the new pair through callback. Steps are
 * throttled by minStepGap, and any MENU key event blocks steps for 400 ms through mHandler.
 */
package com.solreren.setting.module.projection

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.solreren.setting.parseDlpTrapezoidYHandEnable
import com.solreren.setting.parseKeystoneRange
import com.solreren.setting.parseManualTrapezoidEnable
import com.solreren.setting.utils.JgUtils
import com.solreren.setting.utils.Log
import com.solreren.setting.x.R

class KeystoneHandle @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    RelativeLayout(context, attrs, defStyleAttr), View.OnFocusChangeListener {
    var top: ImageView? = null
    var left: ImageView? = null
    var right: ImageView? = null
    var bottom: ImageView? = null
    /**
     * Within this class only setCenterKeystone sets this, and only to true; it selects 1-unit key
     * steps and the center arrow layout.
     */
    var isCenterKeystone = false
    var circle: ImageView? = null
    var handleCircle: ImageView? = null
    var coordinate: TextView? = null
    /**
     * Current position; written by setXY, setCenterKeystone and accepted D-pad presses.
     */
    var x = 0
    var y = 0
    /**
     * Bounds read once at construction; setXY offsets and the thirds used by setArrowVisibility
     * are computed from them.
     */
    private val maxX = parseKeystoneRange("x")
    private var maxY = parseKeystoneRange("y")
    /**
     * Time in ms of the last accepted step; throttled presses leave it unchanged.
     */
    private var lastClickTime: Long = 0
    private var MIN_DELAY_TIME = 150
    /**
     * True from any MENU key event until 400 ms pass with no further MENU event.
     */
    private var isMenuKey = false
    private val STEP_SIZE = 5

    /**
     * Message 0 is posted by dispatchKeyEvent; returning false lets the Handler's own
     * handleMessage run as well. The Handler is bound to the looper of the thread that constructs
     * the view.
     */
    private val mHandler: Handler =
        Handler(Handler.Callback { msg ->
            msg.let {
                if (it.what == 0) {
                    isMenuKey = false
                }
            }
            false
        })

    /**
     * Minimum gap in ms between accepted steps: 600 when Build.DEVICE is "C72", otherwise 200.
     */
    private val minStepGap: Int
        get() {
            when (Build.DEVICE) {
                "C72" -> return 600
                else -> return 200
            }
        }

    interface KeystoneCallback {
        fun onKeystoneCallback(x: Int, y: Int)
    }

    var callback: KeystoneCallback? = null

    /**
     * Enabling requests focus and shows the circle; center mode shows all four arrows, while
     * corner mode lets setArrowVisibility choose. Disabling hides the arrows and circle but leaves
     * handleCircle and the label as they are.
     */
    var setEnable: Boolean = false
        set(value) {
            if (value) {
                requestFocus()
                if (this.isCenterKeystone) {
                    top?.visibility = View.VISIBLE
                    left?.visibility = View.VISIBLE
                    right?.visibility = View.VISIBLE
                    bottom?.visibility = View.VISIBLE
                    circle?.visibility = View.VISIBLE
                    // This is the same condition under which setCenterKeystone labels only y, so
                    // only the vertical arrows stay.
                    if (parseDlpTrapezoidYHandEnable() && !parseManualTrapezoidEnable()) {
                        left?.visibility = View.GONE
                        right?.visibility = View.GONE
                    }
                } else {
                    setArrowVisibility()
                    circle?.visibility = View.VISIBLE
                }
            } else {
                top?.visibility = View.INVISIBLE
                left?.visibility = View.INVISIBLE
                right?.visibility = View.INVISIBLE
                bottom?.visibility = View.INVISIBLE
                circle?.visibility = View.INVISIBLE
            }
            // Stored after the visibility changes; dispatchKeyEvent and setXY read it to decide
            // whether to act.
            field = value
        }

    /**
     * Stores the raw x/y but labels them as the offset from the given corner, divided by STEP_SIZE
     * with truncation toward zero. For example, with maxY = 100 and y = 40, LEFT_BOTTOM shows (100
     * - 40) / 5 = 12. TOP_BOTTOM shows the raw values, and any other cornerType shows "0,0".
     */
    fun setXY(x: Int, y: Int, cornerType: Int) {
        this.x = x
        this.y = y
        var nX = x
        var nY = y
        when (cornerType) {
            KEYSTONE_TYPE_LEFT_TOP -> {
                nX = x / STEP_SIZE
                nY = -y / STEP_SIZE
            }
            KEYSTONE_TYPE_LEFT_BOTTOM -> {
                nX = x / STEP_SIZE
                nY = (maxY - y) / STEP_SIZE
            }
            KEYSTONE_TYPE_RIGHT_TOP -> {
                // With maxX = 100 and x = 40, the label shows (40 - 100) / 5 = -12.
                nX = (x - maxX) / STEP_SIZE
                nY = -y / STEP_SIZE
            }
            KEYSTONE_TYPE_RIGHT_BOTTOM -> {
                nX = (x - maxX) / STEP_SIZE
                nY = (maxY - y) / STEP_SIZE
            }
            KEYSTONE_TYPE_TOP_BOTTOM -> {

            }
            else -> {
                nX = 0
                nY = 0
            }
        }
        coordinate?.text = "$nX,$nY"
        // Arrows are refreshed only while enabled, so a disabled handle keeps them hidden.
        if (setEnable) {
            setArrowVisibility()
        }
    }

    /**
     * Same effect as assigning the callback property directly.
     */
    fun setKeystoneCallback(callback: KeystoneCallback) {
        this.callback = callback
    }

    /**
     * Center mode shows unscaled values. Key steps in this mode are 1 instead of STEP_SIZE.
     */
    fun setCenterKeystone(x: Int, y: Int) {
        // Does not refresh the arrows; the center arrow layout is applied the next time setEnable
        // is set to true.
        this.x = x
        this.y = y
        isCenterKeystone = true
        if (parseDlpTrapezoidYHandEnable() && !parseManualTrapezoidEnable())  {
            coordinate?.text = "$y"
        }else {
            coordinate?.text = "$x,$y"
        }
    }

    /**
     * Registered on this view in init; swaps the handle image and the label color to mark focus.
     */
    override fun onFocusChange(v: View?, isFocus: Boolean) {
        Log.d("liangjp", "isFocus:$isFocus")
        if (isFocus) {
            handleCircle?.setImageResource(R.drawable.keystone_handle_focus)
            coordinate?.setTextColor(context.resources.getColor(R.color.keystone_coordinate_focus_textColor))
        } else {
            handleCircle?.setImageResource(R.drawable.keystone_handle_normal)
            coordinate?.setTextColor(context.resources.getColor(R.color.keystone_coordinate_normal_textColor))
        }
    }

    init {
        isFocusable = true
        // The layout itself takes focus and receives keys, instead of any inflated child.
        descendantFocusability = FOCUS_BLOCK_DESCENDANTS
        // Inflated with attachToRoot true; the as? casts leave a field null if an id is missing or
        // of another type, and every use is null-safe.
        LayoutInflater.from(context).inflate(R.layout.keystone_handle, this, true)
        top = findViewById<View>(R.id.top) as? ImageView
        left = findViewById<View>(R.id.left) as? ImageView
        right = findViewById<View>(R.id.right) as? ImageView
        bottom = findViewById<View>(R.id.bottom) as? ImageView
        circle = findViewById<View>(R.id.keystone_circle) as? ImageView
        handleCircle = findViewById<View>(R.id.keystone_handle_circle) as? ImageView
        coordinate = findViewById<View>(R.id.keystone_coordinate_text) as? TextView
        onFocusChangeListener = this
    }

    /**
     * A MENU event of any action sets isMenuKey and restarts the 400 ms clear message. On
     * ACTION_DOWN while enabled, the four D-pad keys and MENU are always consumed, even when
     * throttled or suppressed; every other event goes to super. With a 200 ms gap, downs at 0, 150
     * and 250 ms move only at 0 and 250, since 150 - 0 is not above 200.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        val keyCode = event?.keyCode
        val action = event?.action
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            isMenuKey = true
            mHandler.removeMessages(0)
            mHandler.sendEmptyMessageDelayed(0, 400)
        }
        if (action == KeyEvent.ACTION_DOWN && setEnable) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_MENU) {
                val currentTime = System.currentTimeMillis()
                if (currentTime - lastClickTime > minStepGap) {
                    // MENU itself never steps, because isMenuKey was set to true a few lines
                    // above.
                    if (!isMenuKey) {
                        // Set before the step, so a press later rejected by the C730 fast-click
                        // check still restarts the gap.
                        lastClickTime = currentTime
                        when (keyCode) {
                            KeyEvent.KEYCODE_DPAD_LEFT -> {
                                if (isCenterKeystone) {
                                    --x
                                } else {
                                    x -= STEP_SIZE
                                }
                            }
                            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                                if (isCenterKeystone) {
                                    ++x
                                } else {
                                    x += STEP_SIZE
                                }
                            }
                            KeyEvent.KEYCODE_DPAD_UP -> {
                                // Center mode adds 1 to y on UP, while corner mode subtracts
                                // STEP_SIZE.
                                if (isCenterKeystone) {
                                    Build.DEVICE?.let {
                                        if (it == "C730") {
                                            // Returns consumed, with no step and no callback, when
                                            // JgUtils.isFastClick(500) returns true.
                                            if (JgUtils.isFastClick(500)) {
                                                return true;
                                            }
                                        }
                                    }
                                    ++y
                                } else {
                                    y -= STEP_SIZE
                                }
                            }
                            KeyEvent.KEYCODE_DPAD_DOWN -> {
                                if (isCenterKeystone) {
                                    Build.DEVICE?.let {
                                        if (it == "C730") {
                                            if (JgUtils.isFastClick(500)) {
                                                return true;
                                            }
                                        }
                                    }
                                    --y
                                } else {
                                    y += STEP_SIZE
                                }
                            }
                            else -> {
                            }
                        }
                        // Reports the new pair with no range check here; the label and arrows
                        // change only when setXY or setCenterKeystone is next called.
                        callback?.onKeystoneCallback(x, y)
                    }
                    return true
                } else {
                    return true
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }

    //刷新箭头显示
    private fun setArrowVisibility() {
        when {
            //右上角
            (x == 0 || x == maxX * 2 / 3) && (y == 0 || y == maxY * 2 / 3) -> {
                top?.visibility = View.INVISIBLE
                left?.visibility = View.INVISIBLE
                right?.visibility = View.VISIBLE
                bottom?.visibility = View.VISIBLE
            }
            //左上角
            (x == maxX || x == maxX / 3) && (y == 0 || y == maxY * 2 / 3) -> {
                top?.visibility = View.INVISIBLE
                left?.visibility = View.VISIBLE
                right?.visibility = View.INVISIBLE
                bottom?.visibility = View.VISIBLE
            }
            //右下角
            ((x == 0 || x == maxX * 2 / 3) && (   y == maxY / 3 || y == maxY)) -> {
                top?.visibility = View.VISIBLE
                left?.visibility = View.INVISIBLE
                right?.visibility = View.VISIBLE
                bottom?.visibility = View.INVISIBLE
            }
            //左下角
            ((x == maxX / 3 || x == maxX) && (y == maxY / 3 || y == maxY)) -> {
                top?.visibility = View.VISIBLE
                left?.visibility = View.VISIBLE
                right?.visibility = View.INVISIBLE
                bottom?.visibility = View.INVISIBLE
            }
            //顶部
            (x == 0 || x == maxX * 2 / 3) && ((y > 0 && y < maxY / 3) || (y < maxY && y > maxY * 2 / 3)) -> {
                top?.visibility = View.VISIBLE
                left?.visibility = View.INVISIBLE
                right?.visibility = View.VISIBLE
                bottom?.visibility = View.VISIBLE
            }
            //底部
            (y == 0 || y == maxY * 2 / 3) && ((x > 0 && x < maxX / 3) || (x < maxX && x > maxX * 2 / 3)) -> {
                top?.visibility = View.INVISIBLE
                left?.visibility = View.VISIBLE
                right?.visibility = View.VISIBLE
                bottom?.visibility = View.VISIBLE
            }
            //右边
            ((x == maxX / 3 || x == maxX) && ((y > 0 && y < maxY / 3) || (y < maxY && y > maxY * 2 / 3))) -> {
                top?.visibility = View.VISIBLE
                left?.visibility = View.VISIBLE
                right?.visibility = View.INVISIBLE
                bottom?.visibility = View.VISIBLE
            }
            //左边
            (y == maxY / 3 || y == maxY) && ((x > 0 && x < maxX / 3) || (x < maxX && x > maxX * 2 / 3)) -> {
                top?.visibility = View.VISIBLE
                left?.visibility = View.VISIBLE
                right?.visibility = View.VISIBLE
                bottom?.visibility = View.INVISIBLE
            }
            else -> {
                top?.visibility = View.VISIBLE
                left?.visibility = View.VISIBLE
                right?.visibility = View.VISIBLE
                bottom?.visibility = View.VISIBLE
            }
        }
    }

    companion object {
        /**
         * Values for setXY's cornerType. They pick the corner used as the label origin.
         */
        const val KEYSTONE_TYPE_LEFT_TOP = 0;
        const val KEYSTONE_TYPE_LEFT_BOTTOM = 1;
        const val KEYSTONE_TYPE_RIGHT_TOP = 2;
        const val KEYSTONE_TYPE_RIGHT_BOTTOM = 3;
        const val KEYSTONE_TYPE_TOP_BOTTOM = 4;
    }

}
