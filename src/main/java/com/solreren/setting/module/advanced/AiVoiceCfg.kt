/*
 * Shows the AI voice mode as a group of four radio items and keeps it in step with
 * advancedLiveData in the shared settingViewModel. onViewCreated binds the items and hides modes
 * the device does not list through checkSupport. It then turns a radio check in group GROUP into a
 * mode number from 0 to 3, and registerObserve maps the stored number back to the matching item.
 * onViewCreated must run before registerObserve delivers any data, because both read lateinit
 * views.
 */
package com.solreren.setting.module.advanced

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.content.Context
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import com.solreren.setting.ModuleView
import com.solreren.setting.parseVoiceMode
import com.solreren.setting.widget.ConfigItem
import com.solreren.setting.widget.ConfigLinearLayout
import com.solreren.setting.x.R

class AiVoiceCfg(context: Context) : ModuleView(context) {

    private lateinit var aiVoiceCfg: ConfigLinearLayout
    private lateinit var aiOff: ConfigItem
    private lateinit var aiOperate: ConfigItem
    private lateinit var aiOperateNot: ConfigItem
    private lateinit var aiOperateBoth: ConfigItem

    companion object {
        /**
         * Group key that the radio listener compares against and that setGroupChecked receives;
         * checks reported for any other group are ignored.
         */
        const val GROUP = "ai_voice"
    }

    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.ai_voice_cfg, null, false)
    }

    // Hides the voice modes that the device configuration does not list
    private fun checkSupport() {
        // Each mode name is tested with contains on this result. For example, a result holding
        // "far" and "near" keeps the operate and operate-not items and hides the off and both
        // items.
        val mode = parseVoiceMode()

        if (!mode.contains("off")) {
            aiOff.visibility = View.GONE
        }
        if (!mode.contains("far")) {
            aiOperate.visibility = View.GONE
        }
        if (!mode.contains("near")) {
            aiOperateNot.visibility = View.GONE
        }
        if (!mode.contains("both")) {
            aiOperateBoth.visibility = View.GONE
        }
    }

    override fun onViewCreated(view: View) {
        aiOff = view.findViewById(R.id.ai_voice_off) as ConfigItem
        aiOperate = view.findViewById(R.id.ai_voice_operate) as ConfigItem
        aiOperateNot = view.findViewById(R.id.ai_voice_operate_not) as ConfigItem
        aiOperateBoth = view.findViewById(R.id.ai_voice_operate_both) as ConfigItem
        aiVoiceCfg = view.findViewById(R.id.ai_voice_group) as ConfigLinearLayout
        // Must follow the findViewById calls above, because the lateinit items would throw if they
        // were read first.
        checkSupport()
        aiVoiceCfg.setOnRadioCheckListener { group, checkedId, _ ->
            if (group == GROUP) {
                // Item ids map to stored mode numbers: off is 0, operate is 1, operate-not is 2
                // and both is 3. registerObserve uses the same table in reverse, so a check
                // round-trips to the same item.
                when (checkedId) {
                    R.id.ai_voice_off -> {
                        settingViewModel.advancedLiveData.changeAIModeCheckedId(0)
                    }
                    R.id.ai_voice_operate -> {
                        settingViewModel.advancedLiveData.changeAIModeCheckedId(1)

                    }
                    R.id.ai_voice_operate_not -> {
                        settingViewModel.advancedLiveData.changeAIModeCheckedId(2)
                    }
                    R.id.ai_voice_operate_both -> {
                        settingViewModel.advancedLiveData.changeAIModeCheckedId(3)
                    }
                }
            }
        }
        setOnKeyCodeListener {
            // 608: vendor-specific key that closes the settings
            if (it.action == KeyEvent.ACTION_DOWN && it.keyCode == 608) {
                settingViewModel.mainLiveData.exit(true)
            }
        }
    }

    override fun registerObserve(view: LifecycleOwner) {
        settingViewModel.advancedLiveData.observe(view, Observer {
            // Skips the update while the owner is a ConfigLinearLayout that is not visible, so a
            // hidden group keeps its current check.
            if (view is ConfigLinearLayout && view.visibility != View.VISIBLE) {
                return@Observer
            }
            it?.let {
                aiVoiceCfg.setGroupChecked(
                    GROUP, when (it.aiVoiceMode) {
                        0 -> {
                            R.id.ai_voice_off
                        }
                        1 -> {
                            R.id.ai_voice_operate
                        }
                        2 -> {
                            R.id.ai_voice_operate_not
                        }
                        3 -> {
                            R.id.ai_voice_operate_both
                        }
                        else -> {
                            R.id.ai_voice_off
                        }
                    }
                )
            }

        })
    }

    override fun onPause() {
        super.onPause()

    }

    override fun onDestroy() {
        super.onDestroy()
    }

}
