/*
 * Hides the given ConfigItem by setting its visibility to View.GONE; a null item is skipped.
 */
package com.solreren.setting.module.advanced

import android.view.View
import com.solreren.setting.widget.ConfigItem

internal suspend fun hideProximitySensitivity(item: ConfigItem?) {
    item?.visibility = View.GONE
}
