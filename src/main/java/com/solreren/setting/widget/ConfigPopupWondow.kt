/*
 * A PopupWindow subclass that adds nothing to the platform class.
 */
package com.solreren.setting.widget

import android.content.Context
import android.widget.PopupWindow

class ConfigPopupWondow(context: Context?) : PopupWindow(context) {

}
