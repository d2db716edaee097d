/*
 * Shows the installed input methods as a single-choice list and switches the system input method
 * when the user picks one. onViewCreated reads the IME helper and its InputMethodInfo list from
 * the shared settings view model. It adds one choose_item row per entry in list order and checks
 * the row whose id matches the current method. The radio-check listener maps the chosen index back
 * into that same list to call setInputMethod, and a key listener exits the panel. registerObserve
 * only swaps the helper reference, so the rows built in onViewCreated stay as they are.
 */
package com.solreren.setting.module.system

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.content.Context
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodInfo
import android.widget.LinearLayout
import android.widget.TextView

import com.solreren.setting.ModuleView
import com.solreren.setting.utils.Log
import com.solreren.setting.widget.ConfigItem
import com.solreren.setting.widget.ConfigLinearLayout
import com.solreren.setting.x.R

class IMECfg(context: Context) : ModuleView(context){

    var imeGroup: ConfigLinearLayout? = null
    var imeHelper: IMEHelper? = null
    var inputMethodInfos: List<InputMethodInfo>? = null

    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.system_ime_cfg, null,false)
    }

    override fun onViewCreated(view: View) {
        val mTvTitle = view.findViewById<View>(R.id.third_item_title) as TextView
        mTvTitle.text = resources.getString(R.string.ime)

        imeGroup = view.findViewById<View>(R.id.ime_group) as ConfigLinearLayout
        // The index counts rows in the order createItemView added them, so it addresses
        // inputMethodInfos directly: picking the third row passes inputMethodInfos[2].id.
        imeGroup?.setOnRadioCheckListener { _, _, index ->
            Log.d(GROUP,"index:${index}")
            settingViewModel.systemLiveData
                    ?.setInputMethod(inputMethodInfos!![index].id, 0)
        }

        imeHelper = settingViewModel.systemLiveData?.systemData?.imeHelper
        inputMethodInfos = imeHelper?.inputMethodInfos
        inputMethodInfos?.forEach {
            createItemView(it)
        }

        setOnKeyCodeListener({
            // 608 is the device key that closes the settings panel
            if (it.action == KeyEvent.ACTION_DOWN && it.keyCode == 608){
                settingViewModel.mainLiveData.exit(true)
            }
        })
    }

    override fun registerObserve(view: LifecycleOwner) {
        settingViewModel.systemLiveData.observe(view, Observer {
            imeHelper = it?.imeHelper
        })
    }

    /**
     * Builds one row for a method, titled with the helper's display name for a null subtype. The
     * row whose id equals curMethodId is focused and checked.
     */
    private fun createItemView(methodInfo: InputMethodInfo?){
        val configItem = inflater?.inflate(R.layout.choose_item, null) as ConfigItem
        configItem?.let {
            it.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,resources.getDimensionPixelSize(R.dimen.thirdly_item_height))
            it.titleTextSize = resources.getDimensionPixelSize(R.dimen.thirdly_title_textSize)
            imeGroup?.addView(it)
            it.mTitleString = imeHelper?.getImeAndSubtypeDisplayName(mContext,methodInfo,null)

            if (methodInfo?.id == imeHelper?.curMethodId){
                it.requestFocus()
                it.checked = true
            }
        }
    }

    companion object {
        const val GROUP = "IME"
    }
}
