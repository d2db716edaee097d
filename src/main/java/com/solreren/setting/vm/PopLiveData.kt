/*
 * Publishes popup state: hides are emitted at once, shows after a 500 ms delay. setPopData changes
 * the one shared PopData only when a field differs. A hide within the delay is emitted first, and
 * then the pending message posts the now hidden data again.
 */
package com.solreren.setting.vm

import android.arch.lifecycle.MutableLiveData
import android.os.Handler
import android.os.Message
import android.support.annotation.MainThread
import android.view.View

class PopLiveData :MutableLiveData<PopData>() {
    private val data:PopData = PopData()

    val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                0 -> {
                    value=data
                }
            }
        }
    }


    @MainThread
    fun setPopData(show: Boolean,type:Int,childView: View?,anchorView:View?) {
        if (this.data.show!=show || this.data.type!=type || this.data.childView!=childView|| this.data.anchorView!=anchorView){
            this.data.show=show
            this.data.type=type
            this.data.childView=childView
            this.data.anchorView=anchorView
            if (show){
                // Restarts the delay, so repeated shows within 500 ms emit once.
                handler.removeMessages(0)
                handler.sendEmptyMessageDelayed(0,500)
            }else{
                value=data
            }
        }
    }

    override fun onInactive() {
        super.onInactive()
        // Pending delayed shows are discarded once no observer is active.
        handler.removeCallbacksAndMessages(null)
    }


}
