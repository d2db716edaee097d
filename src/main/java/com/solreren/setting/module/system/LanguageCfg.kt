/*
 * Lists the available locales as a single-choice list and applies a new system locale when another
 * entry is picked. onViewCreated takes the language helper and its LocaleInfo list from the shared
 * settings view model. It adds one row per entry and checks the one equal to the current language.
 * Picking a different locale first asks the main panel to exit, then updates the locale half a
 * second later; picking the current one does nothing. onDestroy clears the rows, so they are not
 * kept past the view's destruction.
 */
package com.solreren.setting.module.system

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.solreren.setting.ModuleView
import com.solreren.setting.vm.MainLiveData
import com.solreren.setting.widget.ConfigItem
import com.solreren.setting.widget.ConfigLinearLayout
import com.solreren.setting.x.R

class LanguageCfg(context: Context) : ModuleView(context) {

    var languageGroup: ConfigLinearLayout? = null
    private var localeInfos: List<LanguageHelper.LocaleInfo>? = null
    private var languageHelper: LanguageHelper? = null

    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.system_language_cfg, null,false)
    }

    override fun onViewCreated(view: View) {
        val mTvTitle = view.findViewById<View>(R.id.third_item_title) as TextView
        mTvTitle.text = resources.getString(R.string.language)

        languageGroup = view.findViewById<View>(R.id.language_group) as ConfigLinearLayout
        // The index is a position in localeInfos, because createItemView adds one item per entry in
        // list order.
        languageGroup?.setOnRadioCheckListener { _, _, index ->
            val locale = localeInfos!![index].locale
            // An equal locale counts as no change and skips both the exit and the update.
            if(locale != languageHelper?.currentLanguage){
                MainLiveData.instance.exit(true)
                // Handler() binds to the looper of the thread running the listener. With the 500
                // ms delay, updateLocale runs after exit(true) has already been requested.
                Handler().postDelayed({
                    settingViewModel.systemLiveData
                            ?.updateLocale(localeInfos!![index].locale)
                       },500)
            }
        }

        languageHelper = settingViewModel.systemLiveData?.systemData?.languageHelper
        localeInfos = languageHelper?.localeInfos
        localeInfos?.forEach {
            createItemView(it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the locale items added by createItemView.
        languageGroup?.removeAllViews()
    }

    override fun registerObserve(view: LifecycleOwner) {
        settingViewModel.systemLiveData.observe(view, Observer {
            languageHelper = it?.languageHelper
        })
    }

    /**
     * Row titles come from LocaleInfo.label, and a null localInfo gets a null title. Focus and the
     * check go to the entry whose locale equals currentLanguage.
     */
    private fun createItemView(localInfo: LanguageHelper.LocaleInfo?){
        val configItem = inflater?.inflate(R.layout.choose_item, null) as ConfigItem
        configItem?.let {
            it.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,resources.getDimensionPixelSize(R.dimen.thirdly_item_height))
            it.titleTextSize = resources.getDimensionPixelSize(R.dimen.thirdly_title_textSize)
            languageGroup?.addView(it)
            it.mTitleString = localInfo?.label

            if (localInfo?.locale == languageHelper?.currentLanguage){
                it.requestFocus()
                it.checked = true
            }
        }
    }

    companion object {
        const val GROUP = "language"
    }
}
