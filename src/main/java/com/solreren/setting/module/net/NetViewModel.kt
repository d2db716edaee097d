/*
 * Exposes the shared WifiLiveData instance to the UI through an AndroidViewModel and logs when the
 * view model is cleared.
 */
package com.solreren.setting.module.net

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import com.solreren.setting.utils.Log

class NetViewModel(application: Application) : AndroidViewModel(application) {
    fun getWifiData(): WifiLiveData {
        return WifiLiveData.getInstance(getApplication())
    }

    override fun onCleared() {
        super.onCleared()
        Log.d("NetViewModel onCleared ")
    }
}
