/*
 * Describes a popup: content view, anchor view, visibility and type.
 */
package com.solreren.setting.vm

import android.view.View

class PopData{
    var childView: View? = null
    var anchorView: View? = null
    var show:Boolean=false
    var type:Int=0
}
