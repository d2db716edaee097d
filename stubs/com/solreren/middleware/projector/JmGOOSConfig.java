/*
 * Stand-in for the device middleware constants class com.solreren.middleware.projector.JmGOOSConfig,
 * which exists only on the device. Holds the one constant the callers use (its ordinal is sent to
 * JmGODlpManager.set(150, ...)).
 */
package com.solreren.middleware.projector;

public class JmGOOSConfig {
    public enum DEV_VAL_AUTO_MOTOR_CMD {
        MOTOR_ATUO_CALIB
    }
}
