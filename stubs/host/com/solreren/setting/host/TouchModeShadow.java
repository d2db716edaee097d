package com.solreren.setting.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Stands in for the device's framework setting config_defaultInTouchMode, for the start and the tests
 * (robolectric.properties): the projector has a remote and no touch screen, so a view not yet in a window
 * is not in touch mode and takes focus (Robolectric's framework resources say true, as on a phone).
 */
@Implements(Resources.class)
public class TouchModeShadow extends ShadowResources {
    @RealObject private Resources res;

    @Implementation
    protected boolean getBoolean(int id) {
        if (id == Resources.getSystem().getIdentifier("config_defaultInTouchMode", "bool", "android")) return false;
        return reflector(Direct_.class, res).getBoolean(id);
    }

    @ForType(Resources.class)
    interface Direct_ {
        @Direct
        boolean getBoolean(int id);
    }
}
