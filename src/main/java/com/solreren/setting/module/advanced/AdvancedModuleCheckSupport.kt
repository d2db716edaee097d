package com.solreren.setting.module.advanced

import android.os.Build
import android.os.SystemProperties
import android.view.View
import com.solreren.setting.parseAdvanceOption
import com.solreren.setting.parseAiWakeup
import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.withContext

/**
 * Only hides views for options missing from parseAdvanceOption(); the only views made visible are
 * the S90 lens divider and one of the two AI entries.
 */
internal suspend fun AdvancedModule.checkOptionSupport() {
    val advanceOption = parseAdvanceOption()
    // 没有HDMI自动识别-屏蔽视图
    if (!advanceOption.contains("hdmiA")) {
        // View changes hop to Main; the option parsing itself stays on the caller's dispatcher.
        withContext(Main) {
            hideHdmiAuto()
        }
    }
    if (!advanceOption.contains("fLi")) {
        withContext(Main) {
            hideFocusLimit()
        }
    }
    if (!advanceOption.contains("lenS")) {
        withContext(Main) {
            hideLensSwitch()
        }
    } else {
        // An unset jmgo_device reads as JmGO_S91, so only an explicit JmGO_S90 shows the lens
        // divider.
        val isS90 = SystemProperties.get("jmgo_device", "JmGO_S91") == "JmGO_S90"
        if (isS90) {
            withContext(Main) {
                item_advanced_3_line?.visibility = View.VISIBLE
            }
        }
    }
    // 以上三项都没有时，隐藏分割线
    if (!advanceOption.contains("hdmiA") &&
        !advanceOption.contains("fLi") &&
        !advanceOption.contains("lenS")
    ) {
        withContext(Main) {
            hideSecondLine()
        }
    }
    // 不需要指示灯-屏蔽指示灯开关视图
    if (!advanceOption.contains("led")) {
        withContext(Main) {
            hideLed()
        }
    }
    // 不需要悬空-屏蔽悬空模式
    if (!advanceOption.contains("suspension")) {
        withContext(Main) {
            hideSuspension()
        }
    }
    // 不需要camera
    if (!advanceOption.contains("camera")) {
        withContext(Main) {
            hideAiEye()
        }
    }
    // 不需要风扇
    if (!advanceOption.contains("fan")) {
        withContext(Main) {
            hideFan()
        }
    }
    // 不需要ai模块；有ai模块时只有天猫走逻辑
    if (!advanceOption.contains("ai")) {
        withContext(Main) {
            hideAiVoiceItems()
        }
    } else {
        // With the ai option present, the tmall wakeup shows the Tmall entry, any other the AI voice toggle.
        val isTmall = "tmall" == parseAiWakeup()
        withContext(Main) {
            updateAiVoiceItems(isTmall)
        }
    }
    if (!advanceOption.contains("hel")) {
        withContext(Main) {
            hideHelper()
        }
    }
    // 不需要老电影
    if (!advanceOption.contains("oldMovie")) {
        withContext(Main) {
            hideOldMovie()
        }
    }
    //不需要跑步模式
    if (!advanceOption.contains("runner")) {
        withContext(Main) {
            hideVideoRunner()
        }
    }

    // On H760 the calibration row is hidden even when afCali is listed.
    if (!advanceOption.contains("afCali") || Build.DEVICE == "H760")//没有自动对焦选项 或者 为H760板子的机器
    {
        withContext(Main) {
            hideAutoFocusCalibration()
        }
    }

}
