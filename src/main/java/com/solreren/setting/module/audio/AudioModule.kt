/*
 * Builds the audio settings page and wires each config item to the shared settingViewModel. Toggle
 * items push their checked state into audioLiveData. Click items hand a configuration object to
 * mainLiveData and record the clicked item's id in mainLiveData.data.mModuleItemId. Focus changes
 * on three items show or clear a tip popup through popLiveData. The mic item binds the volume
 * control service, whose connection callback stores the interface in mService, and opens its page
 * only once that binding has connected. After wiring, a background support check can hide items,
 * and registerObserve ties audioLiveData to an observer built on this module.
 */
package com.solreren.setting.module.audio

import android.arch.lifecycle.LifecycleOwner
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnFocusChangeListener
import android.widget.TextView
import android.widget.Toast

import com.solreren.setting.ModuleView
import com.solreren.setting.module.video.EQAdjustCfg
import com.solreren.setting.widget.ConfigItem
import com.solreren.setting.widget.ConfigLinearLayout
import com.solreren.setting.x.R
import com.loostone.tuning.IVolumeControlService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AudioModule(context: Context, owner: LifecycleOwner) : ModuleView(context, owner) {
    lateinit var soundEffects: ConfigItem
    lateinit var spdifOutMode: ConfigItem
    lateinit var balance: ConfigItem
    lateinit var mic: ConfigItem
    lateinit var bluetoothSpeaker: ConfigItem
    lateinit var avc: ConfigItem
    lateinit var surround: ConfigItem
    lateinit var eq: ConfigItem
    lateinit var item_audio_mode:ConfigItem
    /**
     * Set and cleared only by mConnection's callbacks, so it is null until the service connects
     * and again after it disconnects; the mic click handler reads it.
     */
    var mService: IVolumeControlService? = null
    override fun onCreateView(inflater: LayoutInflater): View {
        // Inflated with a null parent, so the root gets no layout params from a container.
        return inflater.inflate(R.layout.audio_module_layout, null)
    }
    override fun onViewCreated(view: View) {

        // Only a ConfigLinearLayout root is marked active; any other root type is used as
        // inflated.
        if (view is ConfigLinearLayout) {
            view.active = true
        }
        soundEffects = view.findViewById(R.id.item_audio_click_sound) as ConfigItem
        soundEffects.setOnToggleChanged { _, isChecked ->
            settingViewModel.audioLiveData.changeSystemSound(isChecked)
        }

        // The lambda's view is the focused item and shadows the root view. Gaining focus publishes
        // a fresh popup holding the key-sound tip with mode 1, while losing focus sends false, 0
        // and nulls to clear it. The spdif and balance items repeat this pattern with their own
        // tip strings.
        soundEffects.onFocusChangeListener = OnFocusChangeListener { view, hasFocus ->

            if (hasFocus) {
                val childView = inflater.inflate(R.layout.pop_layout, null)//创建view
                val title = childView.findViewById(R.id.guide_title) as TextView//标题
                title.text = resources.getText(R.string.tip_keyboard_voice)

                settingViewModel.popLiveData.setPopData(true, 1, childView, view)
            } else {
                settingViewModel.popLiveData.setPopData(false, 0, null, null)
            }

        }
        spdifOutMode = view.findViewById(R.id.item_audio_output) as ConfigItem
        // Sets the operation first and then stores the clicked item's id, so mainLiveData.data
        // records which item opened the page; balance, eq and audio mode keep the same order.
        spdifOutMode.setOnClickAction { configItem ->
            settingViewModel.mainLiveData.setOperation(
                AudioOutCfg(
                    mContext
                )
            );settingViewModel.mainLiveData.data.mModuleItemId = configItem.id
        }
        spdifOutMode.onFocusChangeListener = OnFocusChangeListener { view, hasFocus ->

            if (hasFocus) {
                val childView = inflater.inflate(R.layout.pop_layout, null)//创建view
                val title = childView.findViewById(R.id.guide_title) as TextView//标题

                title.text = resources.getText(R.string.tip_audio_out)

                settingViewModel.popLiveData.setPopData(true, 1, childView, view)
            } else {
                settingViewModel.popLiveData.setPopData(false, 0, null, null)
            }

        }
        balance = view.findViewById(R.id.item_audio_balance) as ConfigItem
        balance.setOnClickAction { configItem ->
            settingViewModel.mainLiveData.setOperation(
                BalanceAdjustCfg(
                    mContext
                )
            );settingViewModel.mainLiveData.data.mModuleItemId = configItem.id
        }
        balance.onFocusChangeListener = OnFocusChangeListener { view, hasFocus ->

            if (hasFocus) {
                val childView = inflater.inflate(R.layout.pop_layout, null)//创建view
                val title = childView.findViewById(R.id.guide_title) as TextView
                title.text = resources.getText(R.string.tip_balance)

                settingViewModel.popLiveData.setPopData(true, 1, childView, view)
            } else {
                settingViewModel.popLiveData.setPopData(false, 0, null, null)
            }

        }
        mic = view.findViewById(R.id.item_audio_mic) as ConfigItem
        mic.setOnClickAction { configItem ->
            val intent = Intent("com.loostone.tuning.volume.control")
            intent.setPackage("com.loostone.tuning")
            // Binds again on every click with BIND_AUTO_CREATE. Android delivers
            // onServiceConnected later on the main thread, not inside bindService, so the check
            // below sees a non-null mService only when an earlier bind has already connected;
            // otherwise the mic_tip toast appears.
            mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)
            if (mService != null) {
                // AudioMicCfg receives both the service proxy and the connection object.
                settingViewModel.mainLiveData.setOperation(
                    AudioMicCfg(
                        mContext,
                        mService,
                        mConnection
                    )
                );settingViewModel.mainLiveData.data.mModuleItemId = configItem.id
            } else {
                Toast.makeText(mContext, resources.getText(R.string.mic_tip), Toast.LENGTH_SHORT)
                    .show()
            }
        }
        bluetoothSpeaker = view.findViewById(R.id.item_audio_bluetooth) as ConfigItem
        bluetoothSpeaker.setOnToggleChanged { _, isChecked ->
            settingViewModel.audioLiveData.changeBluetoothSpeaker(
                isChecked
            )
        }
        avc = view.findViewById(R.id.item_audio_avc) as ConfigItem
        avc.setOnToggleChanged { _, isChecked ->
            settingViewModel.audioLiveData.changeAVC(
                isChecked
            )
        }
        surround = view.findViewById(R.id.item_audio_surround) as ConfigItem
        surround.setOnToggleChanged { _, isChecked ->
            settingViewModel.audioLiveData.changeSurround(
                isChecked
            )
        }

        eq = view.findViewById(R.id.item_audio_eq) as ConfigItem
        eq.setOnClickAction { configItem ->
            settingViewModel.mainLiveData.setOperation(EQAdjustCfg(mContext));settingViewModel.mainLiveData.data.mModuleItemId =
                configItem.id
        }
       item_audio_mode= view.findViewById(R.id.item_audio_mode) as ConfigItem
        item_audio_mode.setOnClickAction { configItem ->
            settingViewModel.mainLiveData.setOperation(AudioModeCfg(mContext));settingViewModel.mainLiveData.data.mModuleItemId =
                configItem.id
        }

        checkSupport()
    }

    private val mConnection = object : ServiceConnection{
        override fun onServiceDisconnected(name: ComponentName) {
            mService = null
        }

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // Converts the binder into the IVolumeControlService proxy and calls setCacheVolume at
            // once; any Throwable from that call is swallowed, so mService stays set even when the
            // call fails.
            mService = IVolumeControlService.Stub.asInterface(service)
            try {
                mService?.setCacheVolume()
            } catch (e: Throwable) {
            }
        }
    }

    // Hides the key click sound item when it is not supported, then the items the audio option
    // leaves out
    private fun checkSupport() {
        // The service queries run on the Default dispatcher, off the main thread, and the
        // visibility change switches back to Main because views may only be touched there. The key
        // click item is hidden only when both DTS checks return false. checkOptionSupport then
        // runs on the same background coroutine.
        MainScope().launch(Dispatchers.Default) {
            if (!GoSettingInstance.audioService.isSparkDtsSupport()
                &&!GoSettingInstance.audioService.isNormalDtsSupport()) {
                withContext(Dispatchers.Main) {
                    soundEffects.visibility = View.GONE
                }
            }
            checkOptionSupport()
        }
    }

   override fun registerObserve(owner:LifecycleOwner){
       // The observer is given this module, so audioLiveData updates reach the items wired above;
       // the owner passed in decides how long the observer stays registered.
       settingViewModel.audioLiveData.observe(owner, AudioDataObserver(this@AudioModule))
   }
}
