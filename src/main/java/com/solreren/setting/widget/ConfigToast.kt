/*
 * Creates a toast, sets TYPE_SYSTEM_ALERT as its window type, and returns it to the caller.
 */
package com.solreren.setting.widget

import android.content.Context
import android.view.WindowManager
import android.widget.Toast

@Suppress("DEPRECATION")
fun makeText(context: Context, text: String, duration: Int): Toast {
    return Toast.makeText(context, text, duration).apply {
        windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
    }
}
