/*
 * Mutable main-screen state: back, exit and dismiss flags, the current ModuleView, a background
 * resource id and an optional back callback. toString reports only module and position.
 */
package com.solreren.setting.vm

import android.view.View

import com.solreren.setting.ModuleView

class MainData (){
    var goBack: Boolean = false

    var isTransparent: Boolean = false
    var mOperation: ModuleView? = null
    var mModulePosition: Int = 0
    var mBackFunction:(()->Boolean)? = null
    var backgroundResourceId: Int? = null
    var mModuleItemId=View.NO_ID
    var exit=false
    var dismiss=false
    override fun toString(): String {
        return " mOperation:${mOperation?.toString()?:"null"} ,mModulePosition:$mModulePosition"
    }
}
