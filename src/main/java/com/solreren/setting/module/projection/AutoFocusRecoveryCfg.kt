/*
 * Shows a reset and cancel pair for auto-focus recovery. Reset calls resetAutoFocus on the
 * projection live data and then onBack, while cancel only calls onBack.
 */
package com.solreren.setting.module.projection

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.solreren.setting.ModuleView
import com.solreren.setting.x.R

class AutoFocusRecoveryCfg(context: Context) : ModuleView(context) {

    /**
     * The buttons are nullable and set in onViewCreated, and the ?. calls skip wiring any button
     * that findViewById did not find.
     */
    private var resetButton: Button? = null
    private var cancelButton: Button? = null

    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.auto_focus_recovery_cfg, null, false)
    }

    override fun onViewCreated(view: View){
        view.findViewById<TextView>(R.id.third_item_title).text = resources.getString(R.string.focus_recovery)
        resetButton = view.findViewById(R.id.recovery_btn)
        cancelButton = view.findViewById(R.id.cancel_btn)
        resetButton?.setOnClickListener {
            autoFocusReset()
            onBack()
        }
        cancelButton?.setOnClickListener { onBack() }

    }
    private fun autoFocusReset(){
        settingViewModel.projectionLiveData.resetAutoFocus()
    }
}
