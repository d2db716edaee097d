/*
 * Stand-in for skin.support.SkinCompatManager of the skin-support library, which no registry serves
 * in a build for the old support library. Small working replacement with the members the app calls:
 * withoutActivity(app) installs the manager, loadSkin(name, listener, strategy) selects a built-in
 * skin by name; the skin widgets (skin.support.widget.*) then take the resource "<name>_<skin>" in
 * place of "<name>" where the app has one.
 */
package skin.support;

import android.app.Application;
import android.content.res.Resources;
import android.text.TextUtils;

public class SkinCompatManager {
    /** Told when a skin has been loaded (the app passes null). */
    public interface SkinLoaderListener {
        void onSuccess();
    }

    private static volatile SkinCompatManager sInstance;

    private String mSkinName = "";

    public static SkinCompatManager withoutActivity(Application application) {
        synchronized (SkinCompatManager.class) {
            if (sInstance == null) {
                sInstance = new SkinCompatManager();
                System.out.println("SkinCompatManager.withoutActivity()");
            }
        }
        return sInstance;
    }

    public SkinCompatManager loadSkin(String skinName, SkinLoaderListener listener, int strategy) {
        mSkinName = skinName == null ? "" : skinName;
        System.out.println("SkinCompatManager.loadSkin(" + skinName + ", " + strategy + ")");
        if (listener != null) {
            listener.onSuccess();
        }
        return this;
    }

    /**
     * The id of "<entry>_<skin>" of the same type and package when a skin is loaded and the app has
     * that resource; otherwise resId itself.
     */
    public static int getSkinResId(Resources res, int resId) {
        SkinCompatManager manager = sInstance;
        if (manager == null || TextUtils.isEmpty(manager.mSkinName) || resId == 0) {
            return resId;
        }
        try {
            int skinId = res.getIdentifier(res.getResourceEntryName(resId) + "_" + manager.mSkinName,
                    res.getResourceTypeName(resId), res.getResourcePackageName(resId));
            return skinId != 0 ? skinId : resId;
        } catch (Resources.NotFoundException e) {
            return resId;
        }
    }
}
