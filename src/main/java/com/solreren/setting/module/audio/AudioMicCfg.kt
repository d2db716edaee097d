/*
 * Shows a wheel of two sliders, microphone volume and reverb, backed by a remote volume control
 * service. Each resume rebuilds the sliders from the service's current values and routes slider
 * changes back to it. Each pause unbinds the service connection, and the resume after it binds the
 * same connection again.
 */
package com.solreren.setting.module.audio

import android.arch.lifecycle.LifecycleOwner
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import com.solreren.setting.ModuleView
import com.solreren.setting.widget.SeekBarWheel
import com.solreren.setting.x.R
import com.loostone.tuning.IVolumeControlService

class AudioMicCfg(context: Context, var mService: IVolumeControlService?, var mConnect:ServiceConnection) : ModuleView(context) {
    companion object {
        const val MIC_VOLUME = "MIC_VOLUME"
        const val MIC_REVERB = "MIC_REVERB"
    }
    private lateinit var seekbars: MutableList<SeekBarWheel.SeekBarItem>
    private var wheelView: SeekBarWheel? = null
    /**
     * False until the first pause, so the first resume does not bind the service here.
     */
    private var paused = false
    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.audio_mic_cfg, null, false)
    }
    override fun onResume() {
        super.onResume()
        // Each pause unbinds, so a resume after one binds again.
        if (paused) mContext.bindService(Intent("com.loostone.tuning.volume.control").setPackage("com.loostone.tuning"), mConnect, Context.BIND_AUTO_CREATE)
        init()
    }


     /**
      * Creates a new item list on every call and hands it to the wheel together with a fresh
      * listener.
      */
     fun init() {
         try {
             wheelView = view.findViewById(R.id.wheel) as SeekBarWheel
             seekbars = ArrayList<SeekBarWheel.SeekBarItem>()
             val mic_cfg = SeekBarWheel.SeekBarItem()
             mic_cfg.title = resources.getString(R.string.audio_mic_volume)
             // A null service throws here, and the catch below turns that into a log line, leaving
             // the wheel without the new items or listener.
             mic_cfg.index = mService?.mic ?: throw NullPointerException()
             mic_cfg.type = MIC_VOLUME
             seekbars.add(mic_cfg)
             val reverb_cfg = SeekBarWheel.SeekBarItem()
             reverb_cfg.title = resources.getString(R.string.audio_mic_reverberation)
             reverb_cfg.index = mService?.reverb ?: throw NullPointerException()
             reverb_cfg.type = MIC_REVERB
             seekbars.add(reverb_cfg)
             wheelView?.setItems(seekbars)
             // Routes a slider move to the service by the item's type tag, e.g. moving the reverb
             // item to 30 sets mService.reverb to 30; items with any other type are ignored.
             wheelView?.setOnSeekBarWheelListener(object: SeekBarWheel.OnSeekBarWheelListener {
                 override fun onSeekChange(item: SeekBarWheel.SeekBarItem, per: Int) {
                     when(item.type) {
                         MIC_VOLUME -> mService?.mic = per
                         MIC_REVERB -> mService?.reverb = per
                     }
                 }
             })
         }catch (e:Throwable){
             // Any failure, not only a remote one, ends here with the same message.
             Log.i("AudioMicCfg","init error RemoteException")
         }

    }
    override fun onPause() {
        super.onPause()
        // Unbinding a connection that is not currently bound throws IllegalArgumentException, so
        // each pause needs a bind before it: onResume makes it.
        mContext.unbindService(mConnect);
        // Marks that the next resume must bind again.
        paused = true
    }
    override fun onViewCreated(view: View) {
    }

    override fun registerObserve(owner: LifecycleOwner) {
    }
}
