/*
 * Publishes dialog show and dismiss requests through one lazily created, process-wide LiveData.
 * Both calls mutate the same DialogData instance and post it again, so observers should read it
 * when it is delivered.
 */
package com.solreren.setting.vm

import android.arch.lifecycle.MutableLiveData
import android.support.annotation.MainThread

import com.solreren.setting.widget.DialogFrameLayout

class DialogLiveData : MutableLiveData<DialogData>() {
    companion object {

        val instance: DialogLiveData by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            DialogLiveData()
        }
    }

    val dialogData= DialogData()

    @MainThread
    fun show(builder: DialogFrameLayout.Builder) {
        dialogData.builder=builder
        dialogData.show=true
        value = dialogData
    }

    @MainThread
    fun dismiss() {
        dialogData.builder=null
        dialogData.show=false
        value = dialogData
    }
}
