/*
 * Shows a radio group of HDR levels and keeps it in step with the shared video data in both
 * directions. A check in the "hdrLevel" group maps the checked item to a level from 0 to 4 and
 * passes it to changeHdr. Observing the video live data maps the stored level back to an item, and
 * a null or unknown level falls back to the off item. After the view is built, initView has to run
 * before checkSupport, because checkSupport hides items through the fields that initView fills.
 * Pausing reposts the current data, and destroying removes the video floating window.
 */
package com.solreren.setting.module.video

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.content.Context
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import com.solreren.setting.ModuleView
import com.solreren.setting.parseHDRModel
import com.solreren.setting.widget.ConfigItem
import com.solreren.setting.widget.ConfigLinearLayout
import com.solreren.setting.x.R

class VideoHDRCfg(context: Context) : ModuleView(context) {
    private lateinit var hdrGroup: ConfigLinearLayout
    /**
     * These stay null until initView runs; if they are still null, the safe calls in checkSupport
     * hide nothing.
     */
    private var close: ConfigItem? = null
    private var auto: ConfigItem? = null
    private var low: ConfigItem? = null
    private var medium: ConfigItem? = null
    private var high: ConfigItem? = null


    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.advanced_hdr_cfg, null, false)
    }

    override fun onViewCreated(view: View) {
        hdrGroup = view.findViewById<View>(R.id.hdr_group) as ConfigLinearLayout
        // Checks from any other group are ignored, and the third listener argument is unused here.
        hdrGroup.setOnRadioCheckListener { group, id, _ ->

            if (group == GROUP) {
                // Example: checking the item with id hdr_middle sends level 3; an id not listed
                // here sends nothing.
                when (id) {
                    R.id.hdr_off -> settingViewModel.videoLiveData.changeHdr(0)
                    R.id.hdr_auto -> settingViewModel.videoLiveData.changeHdr(1)
                    R.id.hdr_low -> settingViewModel.videoLiveData.changeHdr(2)
                    R.id.hdr_middle -> settingViewModel.videoLiveData.changeHdr(3)
                    R.id.hdr_high -> settingViewModel.videoLiveData.changeHdr(4)
                }
            }
        }

        setOnKeyCodeListener {
            // 608: device-specific key code that closes the settings
            if (it.action == KeyEvent.ACTION_DOWN && it.keyCode == 608) {
                settingViewModel.mainLiveData.exit(true)
            }
        }
        initView(view)
        checkSupport()
    }

    private fun checkSupport() {
        // An item is hidden unless its keyword occurs anywhere in the parseHDRModel result,
        // matched as a substring; a result holding only "auto" and "close" hides low, medium and
        // high.
        var result = parseHDRModel()
        if (!result.contains("high")) {
            high?.visibility = View.GONE
        }
        if (!result.contains("medium")) {
            medium?.visibility = View.GONE
        }
        if (!result.contains("low")) {
            low?.visibility = View.GONE
        }
        if (!result.contains("auto")) {
            auto?.visibility = View.GONE
        }
        if (!result.contains("close")) {
            close?.visibility = View.GONE
        }
    }

    private fun initView(view: View) {
        close = view.findViewById<View>(R.id.hdr_off) as ConfigItem
        auto = view.findViewById<View>(R.id.hdr_auto) as ConfigItem
        low = view.findViewById<View>(R.id.hdr_low) as ConfigItem
        medium = view.findViewById<View>(R.id.hdr_middle) as ConfigItem
        high = view.findViewById<View>(R.id.hdr_high) as ConfigItem
    }

    override fun onPause() {
        super.onPause()
        // Reposting the same VideoData makes the observer re-read it, so the radio check returns
        // to the level actually stored.
        settingViewModel.videoLiveData.initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        VideoFloatingWindow.getInstance(mContext).removeFloatingWindow()
    }

    override fun registerObserve(owner: LifecycleOwner) {
        super.registerObserve(owner)
        settingViewModel.videoLiveData.observe(owner, Observer {
            // A null VideoData gives a null hdr, which lands in else, so the off item is checked.
            hdrGroup.setGroupChecked(
                GROUP, when (it?.hdr) {
                    0 -> R.id.hdr_off
                    1 -> R.id.hdr_auto
                    2 -> R.id.hdr_low
                    3 -> R.id.hdr_middle
                    4 -> R.id.hdr_high
                    else -> R.id.hdr_off
                }
            )
        })
    }

    companion object {
        const val GROUP = "hdrLevel"
    }

}
