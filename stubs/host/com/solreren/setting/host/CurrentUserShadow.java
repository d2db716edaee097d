package com.solreren.setting.host;

import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.content.pm.UserInfo;
import java.lang.reflect.Proxy;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/** Stands in for the activity manager service of the device, for the start and the tests (robolectric.properties): it answers getCurrentUser with the owner, as on a device. */
@Implements(ActivityManagerNative.class)
public class CurrentUserShadow {
    private static final IActivityManager NONE = ReflectionHelpers.createNullProxy(IActivityManager.class);

    @Implementation
    public static IActivityManager getDefault() {
        return (IActivityManager) Proxy.newProxyInstance(IActivityManager.class.getClassLoader(), new Class<?>[] {IActivityManager.class},
                (proxy, m, a) -> m.getName().equals("getCurrentUser") ? new UserInfo(0, "Owner", UserInfo.FLAG_PRIMARY) : m.invoke(NONE, a));
    }
}
