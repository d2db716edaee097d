package com.solreren.setting.module.signal

import android.view.View
import com.solreren.setting.x.R

/** 单 HDMI 模式：隐藏 hdmi1，hdmi 的标题改用 signal_hdmi。*/
internal fun showHdmiTitle(module: SignalModule) {
    module.hdmi1.visibility = View.GONE
    // The title is read from resources at call time, in the current locale.
    module.hdmi.mTitleString = module.resources.getString(R.string.signal_hdmi)
}
