/*
 * Offers a factory reset behind a five-second countdown. Each onResume calls init, which disables
 * the reset button, labels it with the count and posts timerRunnable. Each tick lowers countdown
 * and re-posts itself while the count is above zero; once the count reaches zero, the tick enables
 * and focuses the button. Clicking the enabled button shows the progress bar and sends a reset
 * broadcast chosen by SDK level. onDestroy removes the pending tick so none runs after the view is
 * gone.
 */
package com.solreren.setting.module.system

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import com.solreren.setting.ModuleView
import com.solreren.setting.x.R

class RecoveryCfg(context: Context) : ModuleView(context) {

    /**
     * Seconds left before the button unlocks. init sets it back to 5, and timerRunnable lowers it
     * by one per tick.
     */
    private var countdown: Int = 5
    private val handler: Handler = Handler()
    private var loading: ProgressBar? = null
    private var resetButton: Button? = null

    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.recovery_cfg, null,false)
    }

    override fun onViewCreated(view: View) {
        val mTvTitle = view.findViewById<View>(R.id.third_item_title) as TextView
        mTvTitle.text = resources.getString(R.string.recovery)

        loading = view.findViewById<View>(R.id.item_loading) as ProgressBar
        resetButton = view.findViewById<View>(R.id.recovery_btn) as Button
        resetButton?.setOnClickListener {
            loading?.visibility = View.VISIBLE
            factoryReset()
        }
    }

    override fun onResume() {
        super.onResume()
        init()
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacks(timerRunnable)
    }

    private val timerRunnable = object : Runnable {
        override fun run() {
            // Trace from init: the ticks at 1, 2, 3 and 4 s leave 4, 3, 2 and 1 and re-post. The
            // tick at 5 s reaches 0, stops re-posting and enables the button with the plain label.
            if (--countdown == 0) {
                resetButton?.isEnabled = true
                resetButton?.isFocusable = true
                resetButton?.requestFocus()
                resetButton?.text = context?.resources?.getString(R.string.recovery)
            } else if(countdown > 0) {
                handler.postDelayed(this, 1000)
                resetButton?.isEnabled = false
                resetButton?.isFocusable = false
                resetButton?.text = context?.resources?.getString(R.string.recovery) + "(" + countdown +")"
            }
        }
    }

    private fun init(){
        countdown = 5
        resetButton?.isEnabled = false
        resetButton?.isFocusable = false
        resetButton?.clearFocus()
        resetButton?.text = resources?.getString(R.string.recovery) + "(" + countdown +")"
        // The first tick runs 1 s after init, while the label already shows (5). A tick still
        // pending from an earlier resume is dropped, so one countdown runs.
        handler.removeCallbacks(timerRunnable)
        handler.postDelayed(timerRunnable, 1000)
    }


    /**
     * Up to 7.1 (N_MR1) the legacy MASTER_CLEAR action is used. On 8.0 and 8.1, FACTORY_RESET also
     * asks to wipe external storage and eSIMs, and later releases send FACTORY_RESET with only the
     * reason. Setting the package to android limits delivery to the system package.
     */
    private fun factoryReset() {
        var intent: Intent? = null
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            intent = Intent("android.intent.action.MASTER_CLEAR")
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
            intent = Intent("android.intent.action.FACTORY_RESET")
            intent!!.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.`package` = "android"
            intent.putExtra("android.intent.extra.REASON", "MasterClearConfirm")
            intent.putExtra("android.intent.extra.WIPE_EXTERNAL_STORAGE", true)
            intent.putExtra("com.android.internal.intent.extra.WIPE_ESIMS", true)
        } else {
            intent = Intent("android.intent.action.FACTORY_RESET")
            intent!!.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.`package` = "android"
            intent.putExtra("android.intent.extra.REASON", "MasterClearConfirm")
        }
        mContext.sendBroadcast(intent)
    }
}
