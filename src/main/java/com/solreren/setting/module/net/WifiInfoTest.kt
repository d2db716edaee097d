/*
 * Exposes one string constant through a companion object, readable without an instance.
 */
package com.solreren.setting.module.net

class WifiInfoTest {
    companion object {
        const val HASHCODE_TEST = "IAbIECCbAFDCEFGbGJD"
    }
}
