/*
 * Chooses the app's skin at startup from a value kept by the launcher and applies it with
 * SkinCompatManager. Below Android N it reads the launcher's shared preferences directly; from N
 * on it queries the launcher's preference provider and copies the result into a system property.
 * 99999 means nothing was read, and then parseSkin decides. 0 sets up the default skin, 1 loads
 * "dark", and any other value applies no skin.
 */
package com.solreren.setting

import android.app.Application
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.SystemProperties
import android.support.v7.app.AppCompatDelegate

import com.solreren.setting.utils.Log

import skin.support.SkinCompatManager

class App:Application() {
    override fun onCreate() {
        super.onCreate()
        // 99999 is both the "not read" marker and the default handed to each lookup.
        var skinstyle = 99999
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                // Opens the launcher's own preferences through its package context; if that
                // package is missing, the exception below leaves the marker.
                skinstyle = this.createPackageContext("com.solreren.launcher", Context.CONTEXT_IGNORE_SECURITY).getSharedPreferences("JMGO_SKIN_SUPPORT", Context.MODE_WORLD_READABLE or Context.MODE_MULTI_PROCESS).getInt("KEY_SKIN_SUPPORT", 99999)
            } else {
                val uri = Uri.parse("content://com.solreren.launcher.preference.JGPreferencesProvider/integer/JMGO_CONTENTPROVIDER_SKIN_SUPPORT/KEY_SKIN_SUPPORT/" + "99999")

                val cr = this.getContentResolver()
                val cursor = cr.query(uri, null, null, null, null)

                if (cursor != null && cursor.moveToNext()) {
                    skinstyle = cursor.getInt(cursor.getColumnIndex("SPCOLUMNNAME"))
                    // The system property is written only on this provider path, and only when a
                    // row came back.
                    SystemProperties.set("persist.sys.skinmode", skinstyle.toString() + "")
                    cursor.close()
                }
            }
        } catch (e: Exception) {
            // Any failure in either lookup leaves 99999, so parseSkin supplies the value.
            e.printStackTrace()
        }

        if (99999 == skinstyle) {
            skinstyle = parseSkin()
        }
        Log.d("kwl,skin = " + skinstyle);
        when (skinstyle) {
            0 -> {
                try {
                    SkinCompatManager.withoutActivity(this)
                } catch (e: IllegalStateException) {
                    e.printStackTrace()
                }
            }
            1 -> {
                try {
                    // Loads the skin named "dark" with no listener and strategy 2.
                    SkinCompatManager.withoutActivity(this)
                            .loadSkin("dark", null, 2)
                    AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
                } catch (e: IllegalStateException) {
                    e.printStackTrace()
                }

            }
        }
    }
}
