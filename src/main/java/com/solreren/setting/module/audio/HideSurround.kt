/*
 * Removes the surround view from the module's layout; GONE frees its space.
 */
package com.solreren.setting.module.audio

import android.view.View

internal fun AudioModule.hideSurround() {
    surround.visibility = View.GONE
}
