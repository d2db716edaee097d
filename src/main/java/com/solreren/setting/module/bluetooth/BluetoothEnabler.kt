package com.solreren.setting.module.bluetooth

import com.solreren.setting.module.bluetooth.sdk90.BluetoothEnabler90

/** The pages below API 28 use the same enabler. */
typealias BluetoothEnabler = BluetoothEnabler90
