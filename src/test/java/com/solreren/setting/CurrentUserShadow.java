package com.solreren.setting;

import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.content.pm.UserInfo;
import java.lang.reflect.Proxy;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/** Part of the test harness (robolectric.properties): the activity manager service answers getCurrentUser with the owner, as on a device. */
@Implements(ActivityManagerNative.class)
public class CurrentUserShadow {
    private static final IActivityManager NONE = ReflectionHelpers.createNullProxy(IActivityManager.class);

    @Implementation
    public static IActivityManager getDefault() {
        return (IActivityManager) Proxy.newProxyInstance(IActivityManager.class.getClassLoader(), new Class<?>[] {IActivityManager.class},
                (proxy, m, a) -> m.getName().equals("getCurrentUser") ? new UserInfo(0, "Owner", UserInfo.FLAG_PRIMARY) : m.invoke(NONE, a));
    }
}
