/*
 * Holds one shared AudioData and republishes it through LiveData so observers refresh their audio
 * settings. Each change method writes through an AudioData property and then posts that same
 * object; observers read its getters, which query the hardware again. postValue lets callers use
 * any thread, and the value reaches observers on the main thread.
 */
package com.solreren.setting.module.audio

import android.arch.lifecycle.LiveData
import android.content.Context
import com.solreren.middleware.projector.JmGODlpManager
import com.solreren.middleware.tv.JmGOSoundManager
import com.solreren.setting.utils.Log

    class AudioLiveData private constructor(application: Context):LiveData<AudioData>(){
        lateinit var audioData: AudioData
        init {
            try {
                // If the context-based sound manager lookup throws, the no-argument getInstance is
                // used instead and the error is logged.
                audioData = AudioData(JmGOSoundManager.getInstance(application), JmGODlpManager.getInstance(application), application)
            }catch (e:Throwable){
                audioData = AudioData(JmGOSoundManager.getInstance(), JmGODlpManager.getInstance(application), application)
                Log.e("AudioLiveData","JmGOSoundManager is error :" + e)
            }

        }

        companion object {
            @Volatile
            private var instance: AudioLiveData? = null
            fun getInstance(application: Context): AudioLiveData {
                // Double-checked locking on the volatile field: the first caller's context builds
                // the only instance, and contexts passed later are ignored.
                return instance ?: synchronized(this) {
                    instance
                            ?: AudioLiveData(application).also { instance = it }
                }
            }
        }
        fun changeAudioOut(out:Int){
            audioData.audioOut = out
            postValue(audioData)

        }
        fun changeSystemSound(enable:Boolean){
            audioData.systemSound = enable
            postValue(audioData)

        }

        fun changeBluetoothSpeaker(enable: Boolean) {
            audioData.bluetoothSpeaker = enable
            postValue(audioData)
        }


        override fun onActive() {
            super.onActive()
            postValue(audioData)

        }

        /**
         * Unlike the other change methods this posts nothing, so observers see the reset levels
         * only on the next post.
         */
        fun resetBalance(){
            audioData.resetBalance = 50
        }

        fun changeAVC(b:Boolean){
            audioData.avc = b
            postValue(audioData)
        }

        fun changeSurround(b:Boolean){
            audioData.surround = b
            postValue(audioData)
        }
        fun initData(){
            postValue(audioData)
        }
    }
