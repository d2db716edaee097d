/*
 * Removes the spdifOutMode view from the layout; GONE frees its space.
 */
package com.solreren.setting.module.audio

import android.view.View

internal fun AudioModule.hideSpdifOutMode() {
    spdifOutMode.visibility = View.GONE
}
