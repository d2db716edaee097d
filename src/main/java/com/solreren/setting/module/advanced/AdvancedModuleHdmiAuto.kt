/*
 * Builds a suspend block that returns signalData's hdmiAuto flag; a null signalData throws only
 * when the block runs.
 */
package com.solreren.setting.module.advanced

import com.solreren.setting.module.signal.SignalData
import kotlinx.coroutines.CoroutineScope

internal fun hdmiAutoBlock(signalData: SignalData?): suspend CoroutineScope.() -> Boolean = {
    signalData!!.hdmiAuto
}
