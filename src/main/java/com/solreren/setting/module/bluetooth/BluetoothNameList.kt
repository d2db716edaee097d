/*
 * Lists the preset Bluetooth names as a radio group, with the last entry acting as the way into
 * BluetoothNameCustom. The init block reads the preset array, builds one ConfigItem per name and
 * wires the check listener. onResume then checks the entry that matches the current name. When no
 * preset matches, it checks the last entry and shows the name as that item's value. Choosing a
 * preset stores it and goes back, while choosing the last entry hands a BluetoothNameCustom to
 * MainLiveData.
 */
package com.solreren.setting.module.bluetooth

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

class BluetoothNameList constructor(context: Context) : ModuleView(context) {
    private lateinit var nameChooseGroup: ConfigLinearLayout
    private var nameList: MutableList<String> = ArrayList()
    /**
     * Holds the last item so that onResume can show a non-preset name as its value; it stays null
     * when the array is empty.
     */
    private var customItem: ConfigItem? = null

    override fun onCreateView(inflater: LayoutInflater): View = inflater.inflate(R.layout.bluetooth_name_choose_layout, null)

    init {
        val arr = mContext.resources?.getStringArray(if (parseIsVimgo()) R.array.bluetooth_names_vimgo else R.array.bluetooth_names)
        arr?.forEach {
            nameList.add(it)
        }
        // nameChooseGroup is lateinit, so it must already be assigned here or createItemView
        // throws.
        nameList.indices.forEach{
            createItemView(it)
        }

        // Item ids equal their index in nameList, so checkViewId selects the name. With five
        // names, ids 0 to 3 save that preset and id 4 opens the custom editor.
        nameChooseGroup.setOnRadioCheckListener { group, checkedId, checkViewId ->
            if (checkViewId == nameList.size - 1) {
                val nextView = BluetoothNameCustom(mContext)
                MainLiveData.instance.setOperation(nextView)
            } else {
                settingViewModel.bluetoothLiveData.setDeviceName(nameList[checkViewId])
                onBack()
            }
        }
    }

    override fun onViewCreated(view: View) {
        val title = view.findViewById<View>(R.id.third_item_title) as TextView
        title?.text = mContext.getString(R.string.bluetooth_name_choose_title)
        nameChooseGroup = view.findViewById<View>(R.id.bluetooth_name_group) as ConfigLinearLayout
    }

    override fun onResume() {
        super.onResume()
        val name = settingViewModel.bluetoothLiveData.bluetoothData.bluetoothName
        // A value of -1 means no preset matched, for example a name saved from
        // BluetoothNameCustom.
        var pos = -1
        for (i in nameList.indices) {
            if (nameList[i] == name) {
                pos = i
                break
            }
        }
        if (pos == -1) {
            val index = nameList.size - 1
            nameChooseGroup.setGroupChecked(GROUP, index)
            customItem?.valueString = name
        } else {
            nameChooseGroup.setGroupChecked(GROUP, pos)
        }
    }

    companion object {
        const val GROUP = "bluetooth_name_group"
    }

    private fun createItemView(pos: Int) {
        val item = inflater?.inflate(R.layout.choose_item, null) as ConfigItem
        val lp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            mContext.resources.getDimensionPixelSize(R.dimen.thirdly_item_height)
        )
        item.layoutParams = lp
        // The id doubles as the nameList index read by the check listener and by setGroupChecked.
        item.id = pos
        item.group = GROUP
        nameChooseGroup.addView(item)
        item.mTitleString = nameList[pos]

        // The final entry is the custom option: it shows an arrow and is kept as customItem.
        if (pos == nameList.size - 1) {
            item.arrowVisibility = true
            customItem = item
        }
    }
}
