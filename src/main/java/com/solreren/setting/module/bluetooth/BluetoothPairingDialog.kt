package com.solreren.setting.module.bluetooth

import com.solreren.setting.module.bluetooth.sdk90.BluetoothPairingDialog90

/** Below API 28 the same dialog answers pairing requests. */
typealias BluetoothPairingDialog = BluetoothPairingDialog90
