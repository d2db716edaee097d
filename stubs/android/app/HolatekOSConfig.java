/*
 * Stand-in for the vendor framework constants class android.app.HolatekOSConfig, which API 35 does
 * not have. Holds the constants the callers use; their ordinals are the projection model values
 * (0 front, 1 rear) that ProjectionModelCfg writes.
 */
package android.app;

public class HolatekOSConfig {
    public enum DLP_VAL_PROJECTION_MODEL {
        PROJECTION_MODEL_FRONT,
        PROJECTION_MODEL_REAR
    }
}
