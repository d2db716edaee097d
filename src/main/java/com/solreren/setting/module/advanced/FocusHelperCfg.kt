/*
 * Shows the focus helper layout only; it reads and saves no data, so onViewCreated does nothing.
 */
package com.solreren.setting.module.advanced

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import com.solreren.setting.ModuleView
import com.solreren.setting.x.R

class FocusHelperCfg(context: Context) : ModuleView(context) {

    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.advance_focus_cfg, null)
    }

    override fun onViewCreated(view: View) {

    }
}
