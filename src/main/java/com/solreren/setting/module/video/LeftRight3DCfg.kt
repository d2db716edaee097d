/*
 * Shows an on/off radio pair for the 3D left-right switch and binds it to videoLiveData. Choosing
 * on sends 1 and choosing off sends 0 through changeLeftRight. The observer checks the matching
 * button whenever the video data changes.
 */
package com.solreren.setting.module.video

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.solreren.setting.ModuleView
import com.solreren.setting.widget.ConfigLinearLayout
import com.solreren.setting.x.R

class LeftRight3DCfg(context: Context) : ModuleView(context) {

    private lateinit var ratioGroup: ConfigLinearLayout

    override fun onCreateView(inflater: LayoutInflater): View =
            inflater.inflate(R.layout.video_left_right_cfg, null, false)

    override fun onViewCreated(view: View) {
        val title = view.findViewById<TextView>(R.id.third_item_title)
        title.text = resources.getString(R.string.three_dimension_leftRight_switch)
        ratioGroup = view.findViewById(R.id.video_left_right_group)

        ratioGroup.setOnRadioCheckListener { group, id, checkType ->
            if (group == GROUP) {
                when (id) {
                    R.id.left_right_on -> settingViewModel.videoLiveData.changeLeftRight(1)
                    R.id.left_right_off -> settingViewModel.videoLiveData.changeLeftRight(0)
                }
            }
        }

    }

    override fun registerObserve(view: LifecycleOwner) {
        settingViewModel.videoLiveData.observe(view, object : Observer<VideoData> {
            override fun onChanged(data: VideoData?) {
                ratioGroup.setGroupChecked(GROUP,
                        when (data?.leftRightSwitch) {
                            1 -> R.id.left_right_on
                            else -> R.id.left_right_off
                        })

            }
        })
    }

    companion object {
        const val GROUP = "leftRight"
    }
}
