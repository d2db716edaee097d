/*
 * Exposes one process-wide LiveData of IndividuationData, created lazily under a lock, which posts
 * the same shared data object whenever it gains an active observer.
 */
package com.solreren.setting.module.individuation

import android.arch.lifecycle.LiveData
import android.content.Context

class IndividuationLiveData private constructor(val app: Context) :
        LiveData<IndividuationData>() {
    companion object {
        @Volatile
        private var instance: IndividuationLiveData? = null
        fun getInstance(application: Context): IndividuationLiveData =
                instance ?: synchronized(this) {
                    instance ?: IndividuationLiveData(application).also {
                        instance = it
                    }
                }

    }

    val individuationData = IndividuationData()

    override fun onActive() {
        super.onActive()
        postValue(individuationData)
    }

    override fun onInactive() {
        super.onInactive()
    }

}
