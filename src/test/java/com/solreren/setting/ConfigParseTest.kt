/*
 * Checks that parseModule gives every module in a fixed order with no property set, and only the
 * listed ones, still in that order, when jmgo.option.module is set.
 */
package com.solreren.setting

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemProperties

@RunWith(RobolectricTestRunner::class)
class ConfigParseTest {

    @Test
    fun modulesFollowTheFixedOrderAndMatchSubstrings() {
        assertEquals(listOf("net", "video", "audio", "src", "prj", "bt", "sys", "inde", "adv"), parseModule())
        // "xbtx" still yields "bt", so names match as substrings, and the fixed order wins over
        // the property's order.
        ShadowSystemProperties.override("jmgo.option.module", "video,net,xbtx")
        assertEquals(listOf("net", "video", "bt"), parseModule())
    }
}
