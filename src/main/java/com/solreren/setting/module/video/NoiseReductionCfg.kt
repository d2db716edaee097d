/*
 * Shows a radio group of noise-reduction levels and keeps it in sync with the shared video live
 * data in both directions. A user pick is sent to the view model as its index and may also be
 * saved to shared preferences. Any video data change re-checks the matching button through the
 * observer. Pausing re-initialises the video data, and destroying removes the video floating
 * window.
 */
package com.solreren.setting.module.video

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.content.Context
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View

import com.solreren.middleware.tv.JmGOTVManager
import com.solreren.setting.ModuleView
import com.solreren.setting.widget.ConfigLinearLayout
import com.solreren.setting.x.R

class NoiseReductionCfg internal constructor(context: Context) : ModuleView(context) {

    private lateinit var nrGroup: ConfigLinearLayout


    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.advanced_nr_cfg, null, false)
    }

    override fun onViewCreated(view: View) {
        nrGroup = view.findViewById<View>(R.id.nr_group) as ConfigLinearLayout

        // The group's index goes straight to changeNr. It is saved only when the current signal is
        // not STORAGE. If signalData is null, the comparison is unequal, so the index is still
        // saved.
        nrGroup.setOnRadioCheckListener { group, checkedId, index ->
            settingViewModel.videoLiveData.changeNr(index)
            if (settingViewModel.signalLiveData.signalData?.currentSignal != JmGOTVManager.TV_SOURCE.STORAGE) {
                storeNrMode(index)
            }
        }
        setOnKeyCodeListener {
            // 608 is a non-standard, device-specific key code
            if (it.action == KeyEvent.ACTION_DOWN && it.keyCode == 608) {
                settingViewModel.mainLiveData.exit(true)
            }
        }
    }

    /**
     * commit() writes synchronously on the calling thread and replaces any earlier value under the
     * same key.
     */
    private fun storeNrMode(mode : Int){
        var editor = mContext.getSharedPreferences("mcdi_mode",Context.MODE_PRIVATE).edit()
        editor.putInt("last_nr_mode",mode)
        editor.commit()

    }

    override fun onPause() {
        super.onPause()
        settingViewModel.videoLiveData.initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        VideoFloatingWindow.getInstance(mContext).removeFloatingWindow()
    }

    override fun registerObserve(view: LifecycleOwner) {
        super.registerObserve(view)
        settingViewModel.videoLiveData.observe(view, Observer {
            // Values 1 to 4 map to low, middle, high and auto. Null data or any other value, such
            // as 0 or 5, checks the off button.
            nrGroup.setGroupChecked(GROUP, when (it?.nr) {

                1 -> {
                    R.id.nr_low
                }
                2 -> {
                    R.id.nr_middle
                }
                3 -> {
                    R.id.nr_high
                }
                4 -> {
                    R.id.nr_auto
                }
                else -> {
                    R.id.nr_off
                }
            })
        })
    }

    companion object {
        const val GROUP = "nrLevel"
    }
}
