/*
 * Provides a base view for network modules that carries an SSID and a security code, and builds
 * WifiConfiguration objects from them. getConfig quotes the SSID and then picks key management by
 * security code: 0 for open, 1 for WEP, and 2 for WPA/WPA2 PSK. Any other code yields null, as
 * does a WEP or WPA password shorter than 8 characters.
 */
package com.solreren.setting.module.net

import android.content.Context
import android.net.wifi.WifiConfiguration
import com.solreren.setting.ModuleView
import com.solreren.setting.module.net.wifi.AccessPoint
import kotlin.jvm.JvmOverloads

abstract class NetworkModuleView(
        context: Context,
        val ssid: String,
        var security: Int
) : ModuleView(context) {

    /**
     * 获取连接信息
     * @param ssid  ap名称
     * @param security 加密方式
     * @param password 密码，null表示没有密码；密码长度小于8时返回null
     * 如果以上参数不合法，则返回null
     */
    @JvmOverloads
    fun getConfig(ssid: String, security: Int, password: String? = null): WifiConfiguration? {
        // The SSID goes through AccessPoint.convertToQuotedString, and hiddenSSID is set to true
        // before the security branch, so every returned configuration is marked as a hidden
        // network, open ones included.
        var config = WifiConfiguration()
        config.SSID = AccessPoint.convertToQuotedString(ssid)
        config.hiddenSSID = true
        when (security) {
        /**
         * 无密码
         */
            0 -> {
                //无密码
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
                return config
            }
        /**
         * wep：长度为10、26或58且全部是16进制字符的密码直接使用，
         * 不是以上要求的密码 ，都会在密码收尾添加 "
         */
            1 -> {
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN)
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED)
                /**
                 * 没有密码，可以连接
                 */
                if (null == password)
                    return config
                /**
                 * 密码太短，连接失败
                 */
                if (password.length < 8)
                    return null;
                /**
                 * 密码长度为10、26或58的根据正则表达式判断，是16进制字符则直接作为密码，否则加上引号
                 */
                if ((password.length == 10 || password.length == 26 || password.length == 58) && password.matches(("[0-9A-Fa-f]*").toRegex())) {
                    // Example: "0123456789" is 10 hex characters, so it is stored unquoted as the
                    // first WEP key; "password12" is also 10 characters but fails the hex regex,
                    // so it is stored as "\"password12\"".
                    config.wepKeys[0] = password
                } else {
                    config.wepKeys[0] = "\"" + password + "\""
                }
            }
        // wpa或wpa2
        /**
         * 64个16进制字符组成或者加上引号，如果是64个字节的，只能是16进制的字符
         * 不是以上要求的密码 ，都会在密码收尾添加 "
         */
            2 -> {
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);

                /**
                 * 没有密码，可以连接
                 */
                if (null == password)
                    return config
                /**
                 * 密码太短，连接失败
                 */
                if (password.length < 8)
                    return null;
                // Only exactly 64 hex characters are stored raw. A 63-character hex string, or an
                // 8-character passphrase such as abcd1234, is wrapped in quotes.
                if (password.matches("[0-9A-Fa-f]{64}".toRegex())) {
                    // Goes unquoted as hex
                    config.preSharedKey = password
                } else {
                    // Goes quoted as ASCII
                    config.preSharedKey = "\"" + password + "\""
                }
            }
            else -> return null
        }
        // The WEP and WPA branches end here after filling the key. A null password returns earlier
        // with key management set but no key.
        return config

    }
}
