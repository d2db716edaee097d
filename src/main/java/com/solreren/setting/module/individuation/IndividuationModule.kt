/*
 * Provides a settings panel with four items: theme, screensaver, desktop and wallpaper. After
 * inflating the layout, it binds the items, starts a background check that hides any item not
 * named by parseIndividuation, and installs click actions. Three of those actions open an explicit
 * activity through startActivityIntent, which first dismisses MainLiveData's instance.
 */
package com.solreren.setting.module.individuation

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View

import com.solreren.setting.ModuleView
import com.solreren.setting.parseIndividuation
import com.solreren.setting.vm.MainLiveData
import com.solreren.setting.widget.ConfigItem
import com.solreren.setting.widget.ConfigLinearLayout
import com.solreren.setting.x.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class IndividuationModule(context: Context, owner: LifecycleOwner) :
    ModuleView(context, owner) {
    private lateinit var wallpaper: ConfigItem
    private lateinit var screensaver: ConfigItem
    private lateinit var theme: ConfigItem
    private lateinit var desktop: ConfigItem


    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.individuation_module_layout, null, false)
    }

    override fun onViewCreated(view: View) {
        // Only a ConfigLinearLayout root gets marked active; any other root type is left as
        // inflated.
        if (view is ConfigLinearLayout)
            view.active = true

        theme = view.findViewById(R.id.item_individuation_theme) as ConfigItem
        screensaver = view.findViewById(R.id.item_individuation_screensaver) as ConfigItem
        desktop = view.findViewById(R.id.item_individuation_desktop) as ConfigItem
        wallpaper = view.findViewById(R.id.wallpaper) as ConfigItem
        // Must run after all four lateinit fields are assigned, because the coroutine reads them
        // and an unassigned one would throw.
        checkSupport()
        theme.setOnClickAction {
        }
        screensaver.setOnClickAction {
            // Only the screensaver action records the clicked item's id in the shared main live
            // data before leaving.
            settingViewModel.mainLiveData.data.mModuleItemId = it.id
            startActivityIntent(
                "com.solreren.launcher",
                "com.solreren.launcher.view.setting.screen.JGScreenSetingActivity"
            )
        }
        desktop.setOnClickAction {
            startActivityIntent(
                "com.solreren.launcher",
                "com.solreren.launcher.view.setting.JGSettingActivity"
            )
        }

        wallpaper.setOnClickAction {
            startActivityIntent(
                "com.solreren.launcher.x",
                "com.solreren.launcher.skin.SkinActivity"
            )

        }
    }

    // Hides the items that the device configuration does not list as supported.
    private fun checkSupport() {
        MainScope().launch(Dispatchers.Default) {
            // Parsing runs on Dispatchers.Default, and each hide switches to Dispatchers.Main
            // because views are touched only on the UI thread.
            val result = parseIndividuation()
            // An item stays visible when its key appears in the result; for example, a result
            // without "wallpaper" hides just that item.
            if (!result.contains("screensaver")) {
                withContext(Dispatchers.Main) { screensaver.visibility = View.GONE }
            }
            if (!result.contains("wallpaper")) {
                withContext(Dispatchers.Main) { wallpaper.visibility = View.GONE }
            }
            if (!result.contains("theme")) {
                withContext(Dispatchers.Main) { theme.visibility = View.GONE }
            }
            if (!result.contains("desktop")) {
                withContext(Dispatchers.Main) { desktop.visibility = View.GONE }
            }
        }
    }

    override fun registerObserve(view: LifecycleOwner) {
        settingViewModel.individuation.observe(view, Observer {

        })
    }

    private fun startActivityIntent(packageName: String, className: String) {
        try {
            val intent =
                Intent().setComponent(ComponentName(packageName, className))
            // A new-task flag lets the launch proceed from a context that is not an Activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // Dismissal comes before the launch, so it still happens when startActivity throws.
            MainLiveData.instance.dismiss(true)
            mContext?.startActivity(intent)
        } catch (e: Exception) {
        }
    }
}
