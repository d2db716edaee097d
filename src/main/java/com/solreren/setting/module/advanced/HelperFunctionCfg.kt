/*
 * Menu page for helper functions: it sets the page title and makes two items open the screen
 * install page and the focus helper page. Each click builds a new page object and hands it to
 * setOperation on the main live data.
 */
package com.solreren.setting.module.advanced

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.solreren.setting.ModuleView
import com.solreren.setting.widget.ConfigItem
import com.solreren.setting.x.R

class HelperFunctionCfg(context: Context) : ModuleView(context) {

    private lateinit var screenInstall: ConfigItem
    private lateinit var focusHelper: ConfigItem

    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.advance_helper_function_cfg, null)
    }

    override fun onViewCreated(view: View) {

        view.findViewById<TextView>(R.id.third_item_title).text =
            resources.getString(R.string.helper_function)

        screenInstall = view.findViewById(R.id.screen_install)
        focusHelper = view.findViewById(R.id.focus_helper)

        // A new ScreenInstallCfg is built on every click, and it reads the language when it
        // creates its view.
        screenInstall.setOnClickAction {
            settingViewModel.mainLiveData.setOperation(ScreenInstallCfg(mContext))
        }


        // Like the item above, this builds a new FocusHelperCfg on each click.
        focusHelper.setOnClickAction {
            settingViewModel.mainLiveData.setOperation(FocusHelperCfg(mContext))
        }
    }
}
