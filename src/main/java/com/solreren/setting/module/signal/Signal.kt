/*
 * Lists the selectable inputs, each pairing a display string with the integer code that the
 * getSignal lookups match.
 */
package com.solreren.setting.module.signal

import android.support.annotation.StringRes

import com.solreren.setting.x.R

enum class Signal(@StringRes val nameRes: Int, val signal: Int) {
    NONE(R.string.signal_none, 0),
    HDMI(R.string.signal_hdmi1, 1),
    AV(R.string.signal_av, 2),
    HDMI1(R.string.signal_hdmi2, 3),
    VGA(R.string.signal_vga, 4)
}
