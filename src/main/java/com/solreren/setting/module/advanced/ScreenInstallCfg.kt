/*
 * Shows screen installation help. It picks one of two layouts from the current language held by
 * the language helper in the system data.
 */
package com.solreren.setting.module.advanced

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import com.solreren.setting.ModuleView
import com.solreren.setting.module.system.LanguageHelper
import com.solreren.setting.x.R

class ScreenInstallCfg(context: Context) : ModuleView(context) {

    /**
     * Filled from the system data in onCreateView; it is null before that call.
     */
    private var languageHelper: LanguageHelper? = null

    override fun onCreateView(inflater: LayoutInflater): View {

        languageHelper = settingViewModel.systemLiveData?.systemData?.languageHelper
        // Chinese locales get their own layout
        return if (languageHelper?.currentLanguage?.language?.contains("zh")!!) {
            inflater.inflate(R.layout.advance_screen_install_cfg, null)
        } else {
            inflater.inflate(R.layout.advance_screen_install_cfg_other, null)
        }
    }

    override fun onViewCreated(view: View) {

    }
}
