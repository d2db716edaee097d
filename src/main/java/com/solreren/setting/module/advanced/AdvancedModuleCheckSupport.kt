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
 * the S90 lens divider, the Tmall AI entry and the Japanese background service.
 */
internal suspend fun AdvancedModule.checkSupport() {
    val advanceOption = parseAdvanceOption()
    // 没有HDMI自动识别-屏蔽视图
    if (!advanceOption.contains("hdmiA")) {
        // View changes hop to Main; the option parsing itself stays on the caller's dispatcher.
        withContext(Main) {
            hdmi_auto_layout.visibility = View.GONE
        }
    }
    if (!advanceOption.contains("fLi")) {
        withContext(Main) {
            film_thumb_layout.visibility = View.GONE
        }
    }
    if (!advanceOption.contains("lenS")) {
        withContext(Main) {
            len_layout.visibility = View.GONE
        }
    } else {
        // An unset jmgo_device reads as JmGO_S91, so only an explicit JmGO_S90 shows the lens
        // divider.
        val isS90 = SystemProperties.get("jmgo_device", "JmGO_S91") == "JmGO_S90"
        if (isS90) {
            withContext(Main) {
                line_len_layout.visibility = View.VISIBLE
            }
        }
    }
    // 以上三项都没有时，隐藏分割线
    if (!advanceOption.contains("hdmiA") &&
        !advanceOption.contains("fLi") &&
        !advanceOption.contains("lenS")
    ) {
        withContext(Main) {
            line0_layout.visibility = View.GONE
        }
    }
    if (!advanceOption.contains("prtT")) {
        withContext(Main) {
            print_screen_time_layout.visibility = View.GONE
        }
    }
    if (!advanceOption.contains("prtE")) {
        withContext(Main) {
            printer_layout.visibility = View.GONE
            line_print_layout.visibility = View.GONE
        }
    }
    if (!advanceOption.contains("prtES")) {
        withContext(Main) {
            print_spe_layout.visibility = View.GONE
        }
    }
    // The position row stays while either printer option is present.
    if (!advanceOption.contains("prtE") && !advanceOption.contains("prtES")) {
        withContext(Main) {
            pos_layout.visibility = View.GONE
        }
    }
    // 不需要指示灯-屏蔽指示灯开关视图
    if (!advanceOption.contains("led")) {
        withContext(Main) {
            led_layout.visibility = View.GONE
        }
    }
    // 不需要悬空-屏蔽悬空模式
    if (!advanceOption.contains("suspension")) {
        withContext(Main) {
            suspension_mode_layout.visibility = View.GONE
        }
    }
    // 不需要camera
    if (!advanceOption.contains("camera")) {
        withContext(Main) {
            camera_layout.visibility = View.GONE
        }
    }
    // 不需要风扇
    if (!advanceOption.contains("fan")) {
        withContext(Main) {
            fan_night_layout.visibility = View.GONE
        }
    }
    // 不需要ai模块；有ai模块时只有天猫走逻辑
    if (!advanceOption.contains("ai")) {
        withContext(Main) {
            ai_layout.visibility = View.GONE
        }
    } else {
        // With the ai option present, any wakeup other than tmall still hides the AI entry.
        val isTmall = "tmall" == parseAiWakeup()
        withContext(Main) {
            ai_layout.visibility = if (isTmall) View.VISIBLE else View.GONE
        }
    }
    if (!advanceOption.contains("hel")) {
        withContext(Main) {
            hel_anda_layout.visibility = View.GONE
        }
    }
    // 不需要老电影
    if (!advanceOption.contains("oldMovie")) {
        withContext(Main) {
            old_layout.visibility = View.GONE
        }
    }
    //不需要跑步模式
    if (!advanceOption.contains("runner")) {
        withContext(Main) {
            runner_mode_layout.visibility = View.GONE
        }
    }

    // On H760 both focus rows are hidden even when afCali is listed.
    if (!advanceOption.contains("afCali") || Build.DEVICE == "H760")//没有自动对焦选项 或者 为H760板子的机器
    {
        withContext(Main) {
            focus_layout.visibility = View.GONE
            track_hthcg_layout.visibility = View.GONE
        }
    }

    // 系统语言为日语时
    if (settingViewModel.systemLiveData?.systemData?.languageHelper?.currentLanguage?.language?.contains("ja")!!) {
        // A null anywhere in the language chain throws NullPointerException rather than skipping
        // this step.
        withContext(Main) {
            bg_service_layout.visibility = View.VISIBLE
        }
    }
}
