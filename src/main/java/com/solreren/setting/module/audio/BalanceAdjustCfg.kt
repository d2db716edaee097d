/*
 * Shows a wheel of six sliders, one for sound balance and five for equalizer bands, each seeded
 * from the view model's audio data, and writes every slider move straight back into that data.
 * onViewCreated builds the items in a fixed order, hands them to the wheel and wires both the
 * change listener and the menu-key reset. onResume scrolls the wheel to the item whose type equals
 * selectedType. The seekbars list is lateinit, so onViewCreated must run before onResume.
 */
package com.solreren.setting.module.audio

import android.arch.lifecycle.LifecycleOwner
import android.content.Context
import android.os.Handler
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import com.solreren.setting.ModuleView
import com.solreren.setting.utils.Log
import com.solreren.setting.widget.SeekBarWheel
import com.solreren.setting.widget.SeekBarWheel.SeekBarItem
import com.solreren.setting.x.R

class BalanceAdjustCfg(context: Context) : ModuleView(context) {
    private var soundBalancedItem: SeekBarItem? = null
    private var eqBand10kItem: SeekBarItem? = null
    private var eqBand1500Item: SeekBarItem? = null
    private var eqBand5kItem: SeekBarItem? = null
    private var eqBand120Item: SeekBarItem? = null
    private var eqBand500Item: SeekBarItem? = null
    private var wheelView: SeekBarWheel? = null

    /**
     * Position in this list is what scrollSelection receives, and the order must match the value
     * array built in resetView: balance, 120, 500, 1500, 5k, 10k.
     */
    private lateinit var seekbars: MutableList<SeekBarItem>

    companion object {
        const val TYPE_SoundBalanced = "SoundBalanced"
        const val TYPE_EqBand120 = "EqBand120"
        const val TYPE_EqBand500 = "EqBand500"
        const val TYPE_EqBand1500 = "EqBand1500"
        const val TYPE_EqBand5k = "EqBand5k"
        const val TYPE_EqBand10k = "EqBand10k"
    }

    /**
     * Chosen by type string; the default EqBand500 sits at position 2, so onResume calls
     * scrollSelection(2).
     */
    var selectedType: String = TYPE_EqBand500

    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.balance_adjust_cfg, null, false)
    }

    private fun resetView() {
        // The Handler is tied to the calling thread's looper, so the refresh runs there 100 ms
        // later, reading values after resetBalance has changed them.
        Handler().postDelayed(Runnable {
            wheelView?.refreshSeekBar(
                intArrayOf(
                    settingViewModel.audioLiveData.audioData.soundBalanced,
                    settingViewModel.audioLiveData.audioData.eqBand120,
                    settingViewModel.audioLiveData.audioData.eqBand500,
                    settingViewModel.audioLiveData.audioData.eqBand1500,
                    settingViewModel.audioLiveData.audioData.eqBand5k,
                    settingViewModel.audioLiveData.audioData.eqBand10k
                )
            )
        }, 100)
    }

    override fun onViewCreated(view: View) {
        wheelView = view.findViewById(R.id.wheel) as SeekBarWheel

        seekbars = mutableListOf()

        soundBalancedItem = SeekBarItem().apply {
            title = mContext.getString(R.string.audio_balanced)
            // The stored value becomes the slider's starting index; later changes reach the wheel
            // only through resetView.
            index = settingViewModel.audioLiveData.audioData.soundBalanced
            type = TYPE_SoundBalanced
        }
        seekbars.add(soundBalancedItem!!)

        eqBand120Item = SeekBarItem().apply {
            title = "120Hz"
            index = settingViewModel.audioLiveData.audioData.eqBand120
            type = TYPE_EqBand120
        }
        seekbars.add(eqBand120Item!!)

        eqBand500Item = SeekBarItem().apply {
            title = "500Hz"
            index = settingViewModel.audioLiveData.audioData.eqBand500
            type = TYPE_EqBand500
        }
        seekbars.add(eqBand500Item!!)

        eqBand1500Item = SeekBarItem().apply {
            title = "1.5KHz"
            index = settingViewModel.audioLiveData.audioData.eqBand1500
            type = TYPE_EqBand1500
        }
        seekbars.add(eqBand1500Item!!)

        eqBand5kItem = SeekBarItem().apply {
            title = "5KHz"
            index = settingViewModel.audioLiveData.audioData.eqBand5k
            type = TYPE_EqBand5k
        }
        seekbars.add(eqBand5kItem!!)

        eqBand10kItem = SeekBarItem().apply {
            title = "10KHz"
            index = settingViewModel.audioLiveData.audioData.eqBand10k
            type = TYPE_EqBand10k
        }
        seekbars.add(eqBand10kItem!!)

        wheelView?.setItems(seekbars)
        wheelView?.setOnSeekBarWheelListener(object :
            SeekBarWheel.OnSeekBarWheelListener {
            override fun onSeekChange(
                item: SeekBarItem,
                index: Int
            ) {
                Log.d("SeekBarWheel", "index: $index")
                // Each type string maps to exactly one audioData field, and a type matching none
                // of them is ignored without error.
                when (item.type) {
                    TYPE_SoundBalanced -> settingViewModel.audioLiveData.audioData.soundBalanced =
                        index
                    TYPE_EqBand120 -> settingViewModel.audioLiveData.audioData.eqBand120 = index
                    TYPE_EqBand500 -> settingViewModel.audioLiveData.audioData.eqBand500 = index
                    TYPE_EqBand1500 -> settingViewModel.audioLiveData.audioData.eqBand1500 = index
                    TYPE_EqBand5k -> settingViewModel.audioLiveData.audioData.eqBand5k = index
                    TYPE_EqBand10k -> settingViewModel.audioLiveData.audioData.eqBand10k = index
                }
            }

        })

        // Releasing the menu key resets the balance and equalizer values
        setOnKeyCodeListener {

            // Only the key-up of MENU resets the values, so the key-down and all other keys fall
            // through unchanged.
            if (it.action == KeyEvent.ACTION_UP && it.keyCode == KeyEvent.KEYCODE_MENU) {
                settingViewModel.audioLiveData.resetBalance()
                // resetBalance changes only the stored data, so the wheel must be refreshed
                // separately or it would keep showing the old positions.
                resetView()
            }
        }

    }

    /**
     * Nothing is observed here, so outside changes to audioData do not move the sliders.
     */
    override fun registerObserve(view: LifecycleOwner) {

    }

    override fun onResume() {
        super.onResume()
        // Stops at the first item whose type matches. If selectedType matches no item, the loop
        // ends without scrolling.
        for (i in seekbars.indices) {
            if (seekbars[i].type != selectedType) {
                continue
            }
            wheelView?.scrollSelection(i)
            break
        }
    }

    override fun onPause() {
        super.onPause()
    }
}
