/*
 * Shows a full-screen overlay window with a background image and a countdown label at its bottom
 * center, and sends a set(701, 5) request to the DLP manager. showJust builds the view and its
 * layout params, adds the view to the WindowManager, then starts mTimer. The timer rewrites the
 * label once a second and removes the same view when its 35 seconds run out. makeJustView and
 * initWindows must both run before addView, since they fill mJustView and mWindowParamsJust.
 */
package com.solreren.setting.module.projection

import android.content.Context
import android.graphics.PixelFormat
import android.os.CountDownTimer
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import com.solreren.middleware.projector.JmGODlpManager
import com.solreren.setting.x.R

class FocusCorrectionCfg(var context: Context){

    private var mJustView: View? = null
    private var mTimeText: TextView? = null
    /**
     * Assigned only at the start of showJust, which is also the only place that uses it.
     */
    private lateinit var dlpManager: JmGODlpManager;
    private var mWindowParamsJust: WindowManager.LayoutParams? = null
    private var mWindowManager: WindowManager? = null

    fun showJust() {
        dlpManager = JmGODlpManager.getInstance(context)
        makeJustView()
        initWindows()
        if (mJustView != null && mWindowParamsJust != null) {
            mWindowManager?.addView(mJustView, mWindowParamsJust)
            // The timer starts after addView so that its onFinish removes a view that is attached.
            mTimer.start()
            dlpManager.set(701, 5);
        }
    }

    private fun makeJustView() {
        val frameLayout = FrameLayout(context)
        frameLayout.setBackgroundResource(R.drawable.auto_focus)
        frameLayout.setPadding(0, 0, 0, 220)
        mTimeText = TextView(context)
        mTimeText?.setTextSize(20f)
        mTimeText?.setBackgroundResource(R.drawable.text_bg)
        mTimeText?.setTextColor(-0x5f000001)
        frameLayout.addView(mTimeText, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
        mJustView = frameLayout
    }

    private fun initWindows() {
        mWindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        mWindowParamsJust = WindowManager.LayoutParams()
        mWindowParamsJust?.gravity = Gravity.CENTER
        mWindowParamsJust?.width = WindowManager.LayoutParams.MATCH_PARENT
        mWindowParamsJust?.height = WindowManager.LayoutParams.MATCH_PARENT
        mWindowParamsJust?.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
        mWindowParamsJust?.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
        mWindowParamsJust?.format = PixelFormat.RGBA_8888
    }

    /**
     * Runs 35000 ms with 1000 ms ticks; it is created with the object, so it exists before
     * showJust calls start.
     */
    private val mTimer: CountDownTimer = object : CountDownTimer(35000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            // Integer division truncates, so 34999 ms left shows as 34.
            val time = millisUntilFinished / 1000
            if (mTimeText != null) {
                mTimeText!!.text = context.getString(R.string.focus_just_countdown, time)
            }
        }

        override fun onFinish() {
            if (mWindowManager != null) {
                mWindowManager!!.removeView(mJustView)
            }
        }
    }
}
