/*
 * Drives main-screen state through one lazily created, process-wide LiveData that mutates a single
 * MainData and then posts that same instance. goBack, exit and dismiss are only ever set to true
 * here, never reset, so observers keep seeing them on every later emission.
 */
package com.solreren.setting.vm

import android.arch.lifecycle.MutableLiveData
import android.support.annotation.MainThread
import android.view.View

import com.solreren.setting.ModuleView
import com.solreren.setting.utils.Log

class MainLiveData : MutableLiveData<MainData>() {
    companion object {
        val instance: MainLiveData by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            MainLiveData()
        }
    }

    val data: MainData = MainData()

    @MainThread
    fun setOperation(moduleView: ModuleView?) {
        Log.d("setOperation  ${moduleView != data.mOperation} :$moduleView ")
        // Only a different module emits, so selecting the current one again wakes no observer.
        if (moduleView != data.mOperation) {
            data.mOperation = moduleView
            value = data
        }
    }

    @MainThread
    fun dismiss(b: Boolean) {
        data.dismiss=true
        value=data
    }

    @MainThread
    fun exit(b: Boolean) {
        data.exit=true
        value=data
    }

    /**
     * The goBack, exit, dismiss and background fields are left as they are.
     */
    @MainThread
    fun clearMainData() {
        data.isTransparent=false
        data.mOperation=null
        data.mModuleItemId=View.NO_ID
        value=data
    }

    @MainThread
    fun goBack() {
        data.goBack=true
        value=data
    }

    @MainThread
    fun setBackground(id: Int?) {
        data.backgroundResourceId=id
        value=data
    }
}
