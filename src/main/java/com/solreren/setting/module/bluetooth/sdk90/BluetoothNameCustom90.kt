/*
 * Shows a text field for a custom Bluetooth name and raises the soft keyboard after a delay read
 * from resources. On save, a non-empty entry is written through the shared Bluetooth LiveData and
 * the page returns to the first page. The field is prefilled only when the current name matches
 * none of the preset names.
 */
package com.solreren.setting.module.bluetooth.sdk90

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

class BluetoothNameCustom90(context: Context) : ModuleView(context) {
    private lateinit var nameEditText: EditText
    private lateinit var saveButton: Button

    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.bluetooth_name_custom_layout, null)
    }

    override fun onViewCreated(view: View) {

        val thirdItemTitle = view.findViewById<View>(R.id.third_item_title) as TextView
        nameEditText = view.findViewById<View>(R.id.edit_bluetooth_name) as EditText
        // Posted to a handler on the calling thread's looper, so the keyboard request runs after
        // the layout set up here.
        Handler().postDelayed({
            val manager = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            manager.showSoftInput(nameEditText, 0)
        }, resources.getInteger(R.integer.showSoftInputDelay).toLong())

        thirdItemTitle?.text = mContext.getString(R.string.bluetooth_name_custom_title)
        saveButton = view.findViewById<View>(R.id.save) as Button
        saveButton.setOnClickListener {
            // Empty input is ignored: nothing is saved and the page stays open.
            if (nameEditText.length() > 0) {
                settingViewModel.bluetoothLiveData90.setDeviceName(nameEditText.text.toString())
                gotoFirstPage()
            }
        }
        // Uses the same preset array and variant switch as BluetoothNameList90, so both pages
        // agree on which names count as presets.
        val names = mContext.resources.getStringArray(if (parseIsVimgo()) R.array.bluetooth_names_vimgo else R.array.bluetooth_names)
        val name = settingViewModel.bluetoothLiveData90.bluetoothData90.bluetoothName
        // Example: if the current name equals any preset entry, isCustom turns false and the field
        // stays empty.
        var isCustom = true
        names.forEach { s: String ->
            if (name == s) {
                isCustom = false
            }
        }
        if (isCustom) {
            nameEditText.setText(name)
        }
    }


    override fun registerObserve(view: LifecycleOwner) {
    }
}
