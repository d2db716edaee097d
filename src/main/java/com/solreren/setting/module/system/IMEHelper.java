/*
 * Lists the installed input methods, reads and writes the selected input method and subtype
 * through the framework's InputMethodSettings for the current user, and switches keyboards.
 * getInputMethodInfos refreshes mMethodList and mMethodMap, rebuilds mSettings over those two
 * collections, then caches the current subtype and the selected method id. The constructor calls
 * it, and setInputMethod and getCurrentInputMethodName rely on the map and mSettings it prepares.
 * setInputMethod either changes only the subtype when the target is already selected, or writes
 * the method and its subtype and then broadcasts the change.
 */
package com.solreren.setting.module.system;

import android.app.ActivityManagerNative;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Binder;
import android.os.Build;
import android.os.RemoteException;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import com.android.internal.inputmethod.InputMethodUtils;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IMEHelper {
    private static final String TAG = "IMEHelper";
    /**
     * Stored as the selected subtype to mean that no subtype is chosen, which makes subtype
     * resolution fall back to the enabled-subtype search.
     */
    private static final int NOT_A_SUBTYPE_ID = -1;
    /**
     * The list and the map hold the same entries, the map keyed by InputMethodInfo.getId(); both
     * are cleared and refilled together under the lock on mMethodMap and passed to the settings
     * object.
     */
    private final ArrayList<InputMethodInfo> mMethodList = new ArrayList<InputMethodInfo>();
    private final HashMap<String, InputMethodInfo> mMethodMap = new HashMap<String, InputMethodInfo>();
    private String mCurMethodId;
    private InputMethodSubtype mCurrentSubtype;
    /**
     * Assigned only in getInputMethodInfos; on N and later it keeps its earlier value if no inner
     * class with the expected constructor is found.
     */
    private InputMethodUtils.InputMethodSettings mSettings;
    private Context context;
    private InputMethodManager mImm;

    public IMEHelper(Context context) {
        this.context = context;
        mImm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        getInputMethodInfos();
    }

    /**
     * Each call re-reads the installed list, so the returned list and the id map reflect the
     * system state at that moment.
     */
    public List<InputMethodInfo> getInputMethodInfos() {
        refreshAllInputMethodAndSubtypes();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            // The InputMethodSettings constructor takes an extra boolean from N on, so it is looked up reflectively
            try {
                // The inner class is matched by its simple name and its six-argument constructor
                // is fetched, so the same code runs against the newer constructor shape.
                Class[] classes = InputMethodUtils.class.getDeclaredClasses();
                for (Class innerClass : classes) {
                    if("InputMethodSettings".equals(innerClass.getSimpleName())){
                        Constructor constructor = innerClass.getConstructor(
                                new Class[]{Resources.class,ContentResolver.class,HashMap.class,ArrayList.class,int.class,boolean.class});
                        // The collections passed in are this object's own list and map, and the
                        // user id comes from getDefaultCurrentUserId.
                        mSettings = (InputMethodUtils.InputMethodSettings) constructor.newInstance(
                                context.getResources(),context.getContentResolver(),mMethodMap,mMethodList,getDefaultCurrentUserId(),false);
                        break;
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }else {
            mSettings = new InputMethodUtils.InputMethodSettings(context.getResources(), context.getContentResolver(),
                    mMethodMap, mMethodList, getDefaultCurrentUserId());
        }

        // Cached here and later used in setInputMethod as the old subtype when only the subtype
        // changes.
        mCurrentSubtype = mImm.getCurrentInputMethodSubtype();

        // The id read from settings is what setInputMethod compares against to decide between a
        // subtype-only change and a full switch.
        mCurMethodId = mSettings.getSelectedInputMethod();

        return mMethodList;
    }

    /**
     * @param targetId          输入法ID
     * @param subTypeIndex       子类型位置，不对应int值
     */
    public void setInputMethod(String targetId, int subTypeIndex) {
        // Only ids present at the last refresh are accepted; any other id throws
        // IllegalArgumentException before anything is written.
        InputMethodInfo targetImi = mMethodMap.get(targetId);
        if (targetImi == null) {
            throw new IllegalArgumentException("Unknown id: " + targetId);
        }
        if (targetId.equals(mCurMethodId)) {
            int subtypeCount = targetImi.getSubtypeCount();
            if (subtypeCount <= 0) {
                return;
            }
            InputMethodSubtype oldSubtype = mCurrentSubtype;
            InputMethodSubtype newSubtype;
            // An index outside 0 to count-1, for example -1, keeps the currently resolved subtype
            // instead of picking a new one.
            if (subTypeIndex >= 0 && subTypeIndex < subtypeCount) {
                newSubtype = targetImi.getSubtypeAt(subTypeIndex);
            } else {
                newSubtype = getCurrentInputMethodSubtypeLocked();
            }
            if (newSubtype == null || oldSubtype == null) {
                Log.w(TAG, "Illegal subtype state: old subtype = " + oldSubtype
                        + ", new subtype = " + newSubtype);
                return;
            }
            // References are compared, so only a different subtype object causes a write; with
            // setSubtypeOnly true the selected method id is left as it is.
            if (newSubtype != oldSubtype) {
                setSelectedInputMethodAndSubtypeLocked(targetImi, subTypeIndex, true);
                return;
            }
            return;
        }

        // The binder calls below run under this process's identity; the finally block restores the
        // caller's identity even if a step throws.
        long ident = Binder.clearCallingIdentity();
        try {
            setSelectedInputMethodAndSubtypeLocked(targetImi, subTypeIndex, false);
            // The cached id is updated only after the selection has been written, so a failed
            // write leaves the old id.
            mCurMethodId = targetId;

            // Sent only once the system is ready; FLAG_RECEIVER_REPLACE_PENDING lets a newer
            // change replace an undelivered one.
            if (ActivityManagerNative.isSystemReady()) {
                Intent intent = new Intent(Intent.ACTION_INPUT_METHOD_CHANGED);
                intent.addFlags(Intent.FLAG_RECEIVER_REPLACE_PENDING);
                intent.putExtra("input_method_id", targetId);
                context.sendBroadcastAsUser(intent, UserHandle.CURRENT);
            }
        }catch (Exception e){

        }finally {
            Binder.restoreCallingIdentity(ident);
        }
    }

    /**
     * Returns the cached subtype while it is selected and its hashCode is still a valid id for the
     * current method; otherwise it resolves one from the stored subtype id or the enabled subtypes
     * and caches the result.
     */
    private InputMethodSubtype getCurrentInputMethodSubtypeLocked() {
        if (mCurMethodId == null) {
            return null;
        }
        final boolean subtypeIsSelected = mSettings.isSubtypeSelected();
        final InputMethodInfo imi = mMethodMap.get(mCurMethodId);
        if (imi == null || imi.getSubtypeCount() == 0) {
            return null;
        }
        if (!subtypeIsSelected || mCurrentSubtype == null
                || !InputMethodUtils.isValidSubtypeId(imi, mCurrentSubtype.hashCode())) {
            int subtypeId = mSettings.getSelectedInputMethodSubtypeId(mCurMethodId);
            if (subtypeId == NOT_A_SUBTYPE_ID) {
                // If there are no selected subtypes, the framework will try to find
                // an appropriate subtype from all enabled subtypes.
                // First, look for a keyboard subtype.
                // If there is no such subtype, try to find the best subtype from all subtypes.
                final List<InputMethodSubtype> explicitlyOrImplicitlyEnabledSubtypes =
                        mSettings.getEnabledInputMethodSubtypeListLocked(context, imi, true);
                // With exactly one enabled subtype it is taken; with several, a keyboard-mode
                // subtype is preferred and then any applicable one; with none, the cached value is
                // returned unchanged.
                if (explicitlyOrImplicitlyEnabledSubtypes.size() == 1) {
                    // If there is only one explicitly or implicitly enabled subtype,
                    // just returns it.
                    mCurrentSubtype = explicitlyOrImplicitlyEnabledSubtypes.get(0);
                } else if (explicitlyOrImplicitlyEnabledSubtypes.size() > 1) {
                    mCurrentSubtype = InputMethodUtils.findLastResortApplicableSubtypeLocked(
                            context.getResources(), explicitlyOrImplicitlyEnabledSubtypes,
                            "keyboard", null, true);
                    if (mCurrentSubtype == null) {
                        mCurrentSubtype = InputMethodUtils.findLastResortApplicableSubtypeLocked(
                                context.getResources(), explicitlyOrImplicitlyEnabledSubtypes, null,
                                null, true);
                    }
                }
            } else {
                // The stored id is used directly as a position in the method's subtype list.
                mCurrentSubtype = InputMethodUtils.getSubtypes(imi).get(subtypeId);
            }
        }
        return mCurrentSubtype;
    }

    /**
     * The previous method and subtype go to history before anything changes. A valid index stores
     * that subtype's hashCode; a negative index stores NOT_A_SUBTYPE_ID and clears the cache. For
     * a method with three subtypes, index 2 stores the third subtype's hash and index 5 stores
     * NOT_A_SUBTYPE_ID and then re-resolves.
     */
    private void setSelectedInputMethodAndSubtypeLocked(InputMethodInfo imi, int subtypeIndex,
                                                        boolean setSubtypeOnly) {
        mSettings.saveCurrentInputMethodAndSubtypeToHistory(mCurMethodId, mCurrentSubtype);
        if (imi == null || subtypeIndex < 0) {
            mSettings.putSelectedSubtype(NOT_A_SUBTYPE_ID);
            mCurrentSubtype = null;
        } else {
            if (subtypeIndex < imi.getSubtypeCount()) {
                InputMethodSubtype subtype = imi.getSubtypeAt(subtypeIndex);
                mSettings.putSelectedSubtype(subtype.hashCode());
                mCurrentSubtype = subtype;
            } else {
                mSettings.putSelectedSubtype(NOT_A_SUBTYPE_ID);
                mCurrentSubtype = getCurrentInputMethodSubtypeLocked();
            }
        }
        // A subtype-only change skips this write, so the selected method id stays as stored.
        if (!setSubtypeOnly) {
            // Set InputMethod here
            mSettings.putSelectedInputMethod(imi != null ? imi.getId() : "");
        }
    }

    /**
     * Looks up the selected method under the same lock used by the refresh, returning an empty
     * string when the stored id is not in the map. The subtype passed on is null, so the name is
     * the method's label alone.
     */
    public CharSequence getCurrentInputMethodName(Context context) {
        synchronized (mMethodMap) {
            InputMethodInfo imi = mMethodMap.get(mSettings.getSelectedInputMethod());
            if (imi == null) {
                Log.w(TAG, "Invalid selected imi: " + mSettings.getSelectedInputMethod());
                return "";
            }

            InputMethodSubtype subtype;

            mImm.getCurrentInputMethodSubtype();
            subtype = null;

            return getImeAndSubtypeDisplayName(context, imi, subtype);
        }
    }

    /**
     * The clear and refill happen under the lock on mMethodMap, so getCurrentInputMethodName never
     * sees the map half filled.
     */
    private void refreshAllInputMethodAndSubtypes() {
        synchronized (mMethodMap) {
            mMethodList.clear();
            mMethodMap.clear();
            List<InputMethodInfo> inputMethodList = mImm.getInputMethodList();
            mMethodList.addAll(inputMethodList);
            for (InputMethodInfo info : inputMethodList) {
                mMethodMap.put(info.getId(), info);
            }
        }
    }

    /**
     * Falls back to the owner user when the activity manager call fails with a RemoteException.
     */
    private static int getDefaultCurrentUserId() {
        try {
            return ActivityManagerNative.getDefault().getCurrentUser().id;
        } catch (RemoteException e) {
            return UserHandle.USER_OWNER;
        }
    }

    /**
     * With a subtype the result is the subtype's display name followed by " - " and the label, for
     * example "English (US) - Keyboard"; an empty label drops the suffix, and a null subtype
     * yields the label alone.
     */
    public String getImeAndSubtypeDisplayName(Context context, InputMethodInfo imi,
                                              InputMethodSubtype subtype) {
        final CharSequence imiLabel = imi.loadLabel(context.getPackageManager());
        return (subtype != null) ? TextUtils.concat(
                subtype.getDisplayName(context, imi.getPackageName(),
                        imi.getServiceInfo().applicationInfo),
                TextUtils.isEmpty(imiLabel) ? "" : " - " + imiLabel).toString()
                : imiLabel.toString();
    }

    /**
     * Holds the id from the last getInputMethodInfos call or from the last setInputMethod call
     * that switched methods.
     */
    public String getCurMethodId() {
        return mCurMethodId;
    }
}
