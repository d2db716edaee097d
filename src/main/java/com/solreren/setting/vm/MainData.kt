package com.solreren.setting.vm

import com.solreren.setting.ModuleView

class MainData (){
    var goBack: Boolean = false

    var isTransparent: Boolean = false
    var mOperation: ModuleView? = null
    var mModulePosition: Int = 0
    var mBackFunction:(()->Boolean)? = null
    var backgroundResourceId: Int? = null
    /**
     * -1 means no module item; clearMainData resets to it.
     */
    var mModuleItemId=-1
    var exit=false
    var dismiss=false
    override fun toString(): String {
        return " mOperation:${mOperation?.toString()?:"null"} ,mModulePosition:$mModulePosition"
    }
}
