/*
 * Lists the preset Bluetooth names as a radio group in which the last entry opens the custom name
 * page. Picking any other entry saves that name through the shared Bluetooth LiveData and goes
 * back. On resume, the check follows the current name. When the name is not a preset, the check
 * falls on the last entry, whose value text then shows that name.
 */
package com.solreren.setting.module.bluetooth.sdk90

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.solreren.setting.ModuleView
import com.solreren.setting.parseIsVimgo
import com.solreren.setting.vm.MainLiveData
import com.solreren.setting.widget.ConfigItem
import com.solreren.setting.widget.ConfigLinearLayout
import com.solreren.setting.x.R

class BluetoothNameList90(context: Context) : ModuleView(context) {

    companion object {
        const val GROUP = "bluetooth_name_group"
    }

    private lateinit var nameChooseGroup: ConfigLinearLayout
    private var nameList = mutableListOf<String>()
    private var customItem: ConfigItem? = null

    /**
     * Requires nameChooseGroup to be assigned before this block runs, since every row is added to
     * it here.
     */
    init {
        val names = mContext.resources?.getStringArray(if (parseIsVimgo()) R.array.bluetooth_names_vimgo else R.array.bluetooth_names)
        names?.forEach {
            nameList.add(it)
        }
        // Row ids equal list indices, so a checked id maps straight back to a name.
        nameList.indices.forEach {
            createItemView(it)
        }
        // the last entry opens the custom name page
        nameChooseGroup.setOnRadioCheckListener { _, _, checkedId ->
            if (checkedId == (nameList.size - 1)) {
                MainLiveData.instance.setOperation(BluetoothNameCustom90(mContext))
            } else {
                // checkedId indexes nameList directly because createItemView set each row id to
                // its index.
                settingViewModel.bluetoothLiveData90.setDeviceName(nameList[checkedId])
                onBack()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.bluetooth_name_choose_layout, null)
    }

    override fun onViewCreated(view: View) {
        val thirdItemTitle = view.findViewById<View>(R.id.third_item_title) as TextView
        thirdItemTitle?.text = mContext.getString(R.string.bluetooth_name_choose_title)
        this.nameChooseGroup = view.findViewById<View>(R.id.bluetooth_name_group) as ConfigLinearLayout
    }

    override fun onResume() {
        super.onResume()
        val name = settingViewModel.bluetoothLiveData90.bluetoothData90.bluetoothName
        // Example with four presets: a name at index 2 checks row 2. A name not in the list gives
        // -1, so row 3, the custom entry, is checked and shows that name as its value.
        val selected = nameList.indexOf(name)
        if (selected == -1) {
            nameChooseGroup.setGroupChecked(GROUP, nameList.size - 1)
            this.customItem?.valueString = name
        } else {
            nameChooseGroup.setGroupChecked(GROUP, selected)
        }
    }

    private fun createItemView(index: Int) {
        // The inflated root must be a ConfigItem, or this cast throws.
        val thirdlyItem: ConfigItem = inflater?.inflate(R.layout.choose_item, null) as ConfigItem
        val lp = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                mContext.resources.getDimensionPixelSize(R.dimen.thirdly_item_height)
        )
        thirdlyItem.layoutParams = lp
        thirdlyItem.id = index
        thirdlyItem.group = GROUP
        nameChooseGroup.addView(thirdlyItem)
        thirdlyItem.mTitleString = nameList[index]
        // Only the last row gets an arrow. It is kept as customItem so onResume can show a
        // non-preset name on it.
        if (index == nameList.size - 1) {
            thirdlyItem.arrowVisibility = true
            customItem = thirdlyItem
        }
    }


}
