/*
 * Exposes the projector's audio settings as Kotlin properties whose accessors go straight to the
 * sound manager, the DLP manager or Android system settings rather than to stored state. Most
 * sound-manager accessors are wrapped in try/catch: a failed read logs and returns a fixed default
 * (0 for the mode, false for switches, 50 for levels), and a failed write logs and leaves the
 * backing field alone. Backing fields get written, but only resetBalance's getter ever returns
 * one. Setting audioMode and reading systemSound also send a user event when parseUserEvent() is
 * true.
 */
package com.solreren.setting.module.audio

import android.content.Context
import android.provider.Settings
import com.solreren.middleware.projector.JmGODlpManager
import com.solreren.middleware.tv.JmGOSoundManager
import com.solreren.setting.BUTTON_SOUND
import com.solreren.setting.SOUND_MODE
import com.solreren.setting.parseUserEvent
import com.solreren.setting.utils.Log
import com.solreren.setting.x.R
import com.solreren.userevent.JGUserEventData
import com.solreren.userevent.JGUserEventMessager

class AudioData(private val soundManager: JmGOSoundManager, private val dlpManager: JmGODlpManager, private val application: Context) {
    /**
     * Every read asks soundManager for the current mode; the stored field changes only after a
     * write that did not throw.
     */
    var audioMode: Int = 0
        get() {
            return try {
                soundManager.audioSoundMode
            } catch (e: Throwable) {
                Log.i("error, please add interface")
                0
            }

        }
        set(value) {
            try {
                soundManager.audioSoundMode = value
                field = value
            } catch (e: Throwable) {
                Log.i("error, please add interface")
            }

            // This block sits outside the try, so the event carries the requested value even when
            // the sound manager rejected it.
            if (parseUserEvent()) {
                var sound_mode_name = "standard"
                // Maps the mode number to an event name, e.g. 3 becomes "mode_sports"; any value
                // outside 0..4, such as 7, is reported as "standard" while vint1 stays 7.
                when (value) {
                    0 ->
                        sound_mode_name = "standard"
                    1 ->
                        sound_mode_name = "mode_music"
                    2 ->
                        sound_mode_name = "mode_cinema"
                    3 ->
                        sound_mode_name = "mode_sports"
                    4 ->
                        sound_mode_name = "mode_user"
                    else ->
                        sound_mode_name = "standard"
                }
                val userEventData = JGUserEventData()
                // user event code for the sound mode
                userEventData.eventCode = SOUND_MODE
                userEventData.eventName = "Sound_mode"
                userEventData.vstr1 = sound_mode_name
                userEventData.vint1 = value
                JGUserEventMessager.getInstance().send(userEventData)
                Log.d("zjh", "sound_mode=" + userEventData.vint1 + ",sound_mode_name=" + userEventData.vstr1)
            }
        }

/**
 * AVC switch read from and written to soundManager.avcMode; a failed read reports false.
 */
var avc:Boolean=false
get() = try {
    soundManager.avcMode
} catch (e: Throwable) { Log.i("please add interface")
    false
}
set(value) {
    try {
        soundManager.avcMode = value
        field = value
    } catch (e: Throwable) {
        Log.i("please add interface")
    }
}

    // DLP index 163 holds the Bluetooth speaker switch
    var bluetoothSpeaker: Boolean = false
        get() = dlpManager.get(163) == 1
        set(value) {
            // Stores 1 for on and 0 for off; the getter reports on only for an exact 1, and
            // neither accessor catches DLP errors.
            dlpManager.set(163, if (value) 1 else 0)
            field = value
        }

    /**
     * The sound manager keeps surround as an int with 1 meaning on, so any other value reads as
     * false.
     */
    var surround: Boolean = false
    get() {
        return try {
            soundManager.audioSurroundMode == 1
        } catch (e: Throwable) {
            Log.i("please add interface")
            false
        }
    }
    set(value) {
        try {
            soundManager.audioSurroundMode = if (value) 1 else 0
            field = value
        } catch (e: Throwable) {
            Log.i("please add interface")
        }
    }

    /**
     * Button sound switch kept in the system SOUND_EFFECTS_ENABLED setting, reached through the
     * application's content resolver.
     */
    var systemSound: Boolean = false
        get() {
            val sound_effects_enabled = Settings.System.getInt(application?.contentResolver, Settings.System.SOUND_EFFECTS_ENABLED)
            // Each read sends a Button_sound event with the raw setting value, so every refresh of
            // this property is reported.
            if (parseUserEvent()) {
                val userEventData = JGUserEventData()
                // user event code for the button sound
                userEventData.eventCode = BUTTON_SOUND
                userEventData.eventName = "Button_sound"
                userEventData.vint1 = sound_effects_enabled
                JGUserEventMessager.getInstance().send(userEventData)
                Log.d("zjh", "button_sound=" + userEventData.vint1)
            }
            return sound_effects_enabled == 1
        }
        set(value) {
            Settings.System.putInt(application?.contentResolver, Settings.System.SOUND_EFFECTS_ENABLED, if (value) 1 else 0)
            field = value
        }

/**
 * The getter always returns soundManager.spdifOutMode, so the initial value is never read back;
 * unlike most properties here, neither accessor catches errors.
 */
var audioOut: Int = R.integer.audio_out_device
get() {
    return soundManager.spdifOutMode
}
set(value) {

    soundManager.spdifOutMode = value
    field = value
}

/**
 * The five EQ band properties share one pattern: read and write the matching soundManager band,
 * and fall back to 50 when the call throws.
 */
var eqBand120: Int = 50
get() = try {
    soundManager.eqBand120
} catch (e: Throwable) {
    Log.i("please add interface")
    50
}
set(value) {
    try {
        soundManager.eqBand120 = value
        field = value
    } catch (e: Throwable) {
        Log.i("please add interface")
    }
}

var eqBand500: Int = 50
get() = try {
    soundManager.eqBand500
} catch (e: Throwable) {
    Log.i("please add interface")
    50
}
set(value) {
    try {
        soundManager.eqBand500 = value
        field = value
    } catch (e: Throwable) {
        Log.i("please add interface")
    }
}
var eqBand1500:Int=50
get() = try {
    soundManager.eqBand1500
} catch (e: Throwable) { Log.i("please add interface")
    50
}
set(value) {
    try {
        soundManager.eqBand1500 = value
        field = value
    } catch (e: Throwable) {
        Log.i("please add interface")
    }
}
var eqBand5k:Int=50
get() = try {
    soundManager.eqBand5k
} catch (e: Throwable) {
    Log.i("please add interface")
    50
}
set(value) {
    try {
        soundManager.eqBand5k = value
        field = value
    } catch (e: Throwable) {
        Log.i("please add interface")
    }
}
var eqBand10k:Int=50
get() = try {
    soundManager.eqBand10k
} catch (e: Throwable) { Log.i("please add interface")
    50
}
set(value) {
    try {
        soundManager.eqBand10k = value
        field = value
    } catch (e: Throwable) {
        Log.i("please add interface")
    }
}
/**
 * Assigning any value triggers the reset; the value is ignored and the field stays 50, so the
 * getter always returns 50.
 */
var resetBalance: Int = 50
get() = field
set(value) {
    try {
        // One try covers all six resets in this order, so the first one that throws skips the
        // rest.
        soundManager.resetSoundBalance()
        soundManager.resetEqBand120()
        soundManager.resetEqBand500()
        soundManager.resetEqBand1500()
        soundManager.resetEqBand5k()
        soundManager.resetEqBand10k()

    } catch (e: Throwable) {
        Log.i("please add interface")
    }
}
    // DLP index 169: DLP_INDEX_EQ_PARAMS
    var bgr: IntArray = intArrayOf(0, 0, 0)
        get() {
            // Reads the array at DLP index 169 fresh on each access; the setter passes the given
            // array to the DLP manager as is.
            return dlpManager.getArray(169)
        }
        set(value) {
            dlpManager.setArray(169, value)
            field = value
        }

/**
 * Bass, treble and balance follow the same pattern, each falling back to 50 on a failed read.
 */
var audioBass: Int = 50
get() = try {
    soundManager.bass
} catch (e: Throwable) {
    Log.i("error, please add interface")
    50
}
set(value) {
    try {
        soundManager.bass = value
        field = value
    } catch (e: Throwable) {
        Log.i("error, please add interface")
    }
}

var audioTreble: Int = 50
get() = try {
    soundManager.treble
} catch (e: Throwable) {
    Log.i("error, please add interface")
    50
}
set(value) {
    try {
        soundManager.treble = value
        field = value
    } catch (e: Throwable) {
        Log.i("error, please add interface")
    }
}
    var soundBalanced: Int = 50
        get() {
            return try {
                soundManager.soundBalance
            } catch (e: Throwable) {
                Log.i("error, please add interface")
                50
            }

        }
        set(value) {
            try {
                soundManager.soundBalance = value
                field = value
            } catch (e: Throwable) {
                Log.i("error, please add interface")
            }

        }

}
