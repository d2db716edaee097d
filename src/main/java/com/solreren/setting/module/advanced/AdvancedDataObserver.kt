/*
 * Forwards each AdvancedData change, possibly null, to AdvancedRegisterObserveCoroutine, whose
 * observe() runs in a new MainScope coroutine for every change.
 */
package com.solreren.setting.module.advanced

import android.arch.lifecycle.Observer
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class AdvancedDataObserver<T>(val module: AdvancedModule) :
    Observer<AdvancedData> {
    override fun onChanged(data: AdvancedData?) {
        MainScope().launch {
            with(AdvancedRegisterObserveCoroutine(this@AdvancedDataObserver, data)) { observe() }
        }
    }
}
