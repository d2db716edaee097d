/*
 * Lets the user pick hours and minutes for a custom shutdown delay. On OK it turns them into a
 * total minute count, stores it in the shared advanced settings, marks the custom option as the
 * checked choice and leaves this screen.
 */
package com.solreren.setting.module.advanced

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.solreren.setting.ModuleView
import com.solreren.setting.widget.TimeChooseView
import com.solreren.setting.x.R

class ShutdownDelayCustom(context: Context) : ModuleView(context) {
    private var hourChoose :TimeChooseView? = null
    private var minChoose : TimeChooseView? = null
    private var okButton : Button? = null
    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.shutdown_delay_custom_layout, null)
    }

    override fun onViewCreated(view: View) {
        val titleView = view.findViewById<View>(R.id.third_item_title) as TextView
        titleView?.text = resources.getString(R.string.shutdown_delay_custom_title)
        hourChoose = view.findViewById<View>(R.id.time_hour) as TimeChooseView
        minChoose = view.findViewById<View>(R.id.time_min) as TimeChooseView
        okButton = view.findViewById<View>(R.id.ok_button) as Button

        hourChoose?.setFormat(TimeChooseView.HOUR_FORMAT)
        minChoose?.setFormat(TimeChooseView.MIN_FORMAT)

        okButton?.setOnClickListener {
            // total delay in minutes
            val delay = hourChoose?.time!! * 60 + minChoose?.time!!
            settingViewModel.advancedLiveData.setShutdownDelay(delay)
            // The list screen's observer writes the countdown text into whichever row matches this
            // id.
            settingViewModel.advancedLiveData.advancedData.shutDownCheckedId = R.id.custom
            gotoNavigation()
            onBack()
        }
    }
}
