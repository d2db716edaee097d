/*
 * Sub-page for choosing the input source used at startup. onViewCreated binds the radio items and
 * hides those the device config lacks. It then checks the item matching signalLiveData's current
 * signalStartup, forwards each new selection to setStartupSource and takes focus. registerObserve
 * re-checks the matching item whenever signalLiveData emits, so the radios follow later changes as
 * well.
 */
package com.solreren.setting.module.signal

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.solreren.middleware.tv.JmGOTVManager.TV_SOURCE
import com.solreren.setting.ModuleView
import com.solreren.setting.parseAvCount
import com.solreren.setting.parseHdmiCount
import com.solreren.setting.parseVgaCount
import com.solreren.setting.widget.ConfigItem
import com.solreren.setting.widget.ConfigLinearLayout
import com.solreren.setting.x.R

class SignalStartupCfg(context: Context) : ModuleView(context) {

    /**
     * Nullable, so an emission that arrives before onViewCreated does nothing.
     */
    private var signal_startup_group: ConfigLinearLayout? = null
    private var third_item_title: TextView? = null
    private lateinit var local: ConfigItem
    private lateinit var hdmi: ConfigItem
    private lateinit var hdmi1: ConfigItem
    private lateinit var av: ConfigItem
    private lateinit var vga: ConfigItem
    private var hdmiCount: Int = 0

    companion object {
        const val GROUP = "signalStartup"
    }

    override fun registerObserve(owner: LifecycleOwner) {
        settingViewModel.signalLiveData.observe(owner, object : Observer<SignalData> {
            override fun onChanged(data: SignalData?) {
                // A null emission returns early. STORAGE, and any source without its own item,
                // falls through to the local item; for example, AV checks item_signal_av.
                val id = when ((data ?: return).signalStartup) {
                    TV_SOURCE.HDMI -> R.id.item_signal_hdmi
                    TV_SOURCE.HDMI2 -> R.id.item_signal_hdmi1
                    TV_SOURCE.AV -> R.id.item_signal_av
                    TV_SOURCE.ATV -> R.id.item_signal_vga
                    else -> R.id.item_signal_local
                }
                signal_startup_group?.setGroupChecked(GROUP, id)
            }

        })
    }

    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.signal_startup_cfg, null, false)
    }

    /**
     * Runs synchronously on the calling thread, unlike SignalModule's version, and edits the views
     * directly. Zero HDMI ports hides both HDMI items; one port hides hdmi1 and retitles hdmi with
     * the plain signal_hdmi string.
     */
    private fun checkSupport() {
        hdmiCount = parseHdmiCount()
        if (hdmiCount == 0) {
            hdmi.visibility = View.GONE
            hdmi1.visibility = View.GONE
        }
        if (hdmiCount == 1) {
            hdmi1.visibility = View.GONE
            hdmi.mTitleString = resources.getString(R.string.signal_hdmi)
        }
        if (parseAvCount() == 0) {
            av.visibility = View.GONE
        }
        if (parseVgaCount() == 0) {
            vga.visibility = View.GONE
        }
    }

    override fun onViewCreated(view: View) {
        third_item_title = view.findViewById<View>(R.id.third_item_title) as TextView
        third_item_title?.text = resources.getString(R.string.signal_default_startup)

        signal_startup_group = view.findViewById<View>(R.id.signal_startup_group) as ConfigLinearLayout
        local = view.findViewById<View>(R.id.item_signal_local) as ConfigItem
        hdmi = view.findViewById<View>(R.id.item_signal_hdmi) as ConfigItem
        hdmi1 = view.findViewById<View>(R.id.item_signal_hdmi1) as ConfigItem
        av = view.findViewById<View>(R.id.item_signal_av) as ConfigItem
        vga = view.findViewById<View>(R.id.item_signal_vga) as ConfigItem

        checkSupport()

        // Seeds the check from the current signalData, so the page is correct before any emission;
        // a null signalData or signalStartup selects local.
        signal_startup_group?.setGroupChecked(
            GROUP,
            when (settingViewModel.signalLiveData.signalData?.signalStartup) {
                TV_SOURCE.HDMI -> R.id.item_signal_hdmi
                TV_SOURCE.HDMI2 -> R.id.item_signal_hdmi1
                TV_SOURCE.AV -> R.id.item_signal_av
                TV_SOURCE.ATV -> R.id.item_signal_vga
                else -> R.id.item_signal_local
            }
        )

        // Only events from GROUP are handled. Each selection is written back through
        // setStartupSource, with the vga item mapping to ATV and local mapping to STORAGE.
        signal_startup_group?.setOnRadioCheckListener { name, checkedId, _ ->
            if (name == GROUP) {
                when (checkedId) {
                    R.id.item_signal_local -> settingViewModel.signalLiveData.setStartupSource(
                        TV_SOURCE.STORAGE
                    )
                    R.id.item_signal_hdmi -> settingViewModel.signalLiveData.setStartupSource(
                        TV_SOURCE.HDMI
                    )
                    R.id.item_signal_hdmi1 -> settingViewModel.signalLiveData.setStartupSource(
                        TV_SOURCE.HDMI2
                    )
                    R.id.item_signal_av -> settingViewModel.signalLiveData.setStartupSource(TV_SOURCE.AV)
                    R.id.item_signal_vga -> settingViewModel.signalLiveData.setStartupSource(
                        TV_SOURCE.ATV
                    )
                }
            }
        }
        // Focus moves into the group once the page is fully built.
        signal_startup_group?.requestFocus()

    }
}
