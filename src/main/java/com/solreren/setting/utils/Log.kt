/*
 * Wraps android.util.Log so every call is dropped unless DEBUG is true. init replaces the shared
 * flag and, when given, the default tag. Each level (i, d, w, e) has one overload using TAG and
 * one taking an explicit tag, and both overloads obey the same DEBUG flag.
 */
package com.solreren.setting.utils

import kotlin.jvm.JvmStatic

object Log {
    private var TAG ="Setting_oxq"

    private var DEBUG = true

    @JvmStatic
    fun init(tag: String?, debug: Boolean) {
        // A null tag keeps the current TAG, but debug is always applied.
        if (tag!=null){
            this.TAG = tag
        }
        this.DEBUG = debug
    }

    @JvmStatic
    fun i(msg: String) {
        if (DEBUG) {
            android.util.Log.i(TAG, msg)
        }
    }

    @JvmStatic
    fun i(tag: String, msg: String) {
        if (DEBUG) {
            android.util.Log.i(tag, msg)
        }
    }

    @JvmStatic
    fun d(msg: String) {
        if (DEBUG) {
            android.util.Log.d(TAG, msg)
        }
    }

    @JvmStatic
    fun d(tag: String, msg: String) {
        if (DEBUG) {
            android.util.Log.d(tag, msg)
        }
    }

    @JvmStatic
    fun w(msg: String) {
        if (DEBUG) {
            android.util.Log.w(TAG, msg)
        }
    }

    @JvmStatic
    fun w(tag: String, msg: String) {
        if (DEBUG) {
            android.util.Log.w(tag, msg)
        }
    }

    @JvmStatic
    fun e(msg: String) {
        if (DEBUG) {
            android.util.Log.e(TAG, msg)
        }
    }

    @JvmStatic
    fun e(tag: String, msg: String) {
        if (DEBUG) {
            android.util.Log.e(tag, msg)
        }
    }
}
