/*
 * Shows an editor for entering a custom Bluetooth device name. It opens the soft keyboard after a
 * configured delay. It pre-fills the field with the current name only when that name is not one of
 * the preset names. On save, it writes a non-empty entry to the bluetooth live data and returns to
 * the first page. The preset array is picked by parseIsVimgo, the same way BluetoothNameList picks
 * its list.
 */
package com.solreren.setting.module.bluetooth

import android.arch.lifecycle.LifecycleOwner
import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.solreren.setting.ModuleView
import com.solreren.setting.parseIsVimgo
import com.solreren.setting.x.R

class BluetoothNameCustom constructor(context: Context): ModuleView(context){
    private lateinit var saveButton: Button
    private lateinit var nameEditText: EditText

    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.bluetooth_name_custom_layout, null)
    }

    override fun onViewCreated(view: View) {
        val title = view.findViewById<View>(R.id.third_item_title) as TextView
        nameEditText = view.findViewById<View>(R.id.edit_bluetooth_name) as EditText

        // Posted on a new Handler so that showSoftInput runs after the showSoftInputDelay resource
        // has elapsed, not immediately during view setup.
        Handler().postDelayed({
            val manager = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            manager.showSoftInput(nameEditText, 0)
        }, resources.getInteger(R.integer.showSoftInputDelay).toLong())

        title?.text = mContext.getString(R.string.bluetooth_name_custom_title)

        saveButton = view.findViewById<View>(R.id.save) as Button
        saveButton.setOnClickListener {
            // An empty field is ignored on save: nothing is stored and the page stays open.
            if (nameEditText.length() > 0) {
                settingViewModel.bluetoothLiveData.setDeviceName(nameEditText.text.toString())
                gotoFirstPage()
            }
        }

        val arr = mContext.resources.getStringArray(if (parseIsVimgo()) R.array.bluetooth_names_vimgo else R.array.bluetooth_names)
        val name = settingViewModel.bluetoothLiveData.bluetoothData.bluetoothName
        // Stays true unless the current name equals a preset; for example, a current name equal to
        // the second preset leaves the field blank.
        var isCustom = true
        for (s in arr) {
            when(name) {
                s -> {
                    isCustom = false
                }
            }
        }
        if (isCustom) {
            nameEditText.setText(name)
        }
    }

    override fun registerObserve(view: LifecycleOwner) {}
}
