/*
 * Holds whether a dialog should be shown and the builder describing it.
 */
package com.solreren.setting.vm

import com.solreren.setting.widget.DialogFrameLayout

class DialogData {

    var show: Boolean = false
    var builder: DialogFrameLayout.Builder? = null
}
