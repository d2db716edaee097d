/*
 * Shows, hides, replaces and removes fragments in container views through one FragmentManager. For
 * each container id it keeps a map from fragment class to a weak reference to the instance it
 * added. show() reuses the tracked instance of a class while it still exists and hides the
 * container's other visible fragments in the same transaction; it creates a new one only when no
 * instance survives. The helper must be added to a lifecycle: ON_START enables show() and
 * replace(), ON_STOP disables them, and ON_DESTROY also forgets every tracked fragment.
 */
package com.solreren.setting

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.util.SparseArray
import com.solreren.setting.utils.Log
import java.lang.ref.WeakReference
import java.util.HashMap

/**
 * 管理 fragment
 */
class FragmentHelper(manager: FragmentManager) : LifecycleObserver {
    private val mManager: FragmentManager = manager
    /**
     * Keyed by container id. Each inner map holds at most one entry per fragment class. A
     * collected fragment's weak reference reads as null.
     */
    private val mFragmentArray = SparseArray<HashMap<Class<out Fragment>, WeakReference<Fragment>>>()
    /**
     * Set on ON_START and cleared on ON_STOP/ON_DESTROY. show() and replace() do nothing while false.
     * hide(), hideAll() and removeAll() do not check it.
     */
    private var active: Boolean = false

    /**
     * Makes the fragmentClass instance the visible one in containerId. arguments reach only a
     * newly created instance; a reused fragment keeps the arguments it was built with.
     */
    fun <T : Fragment> show(fragmentClass: Class<T>, containerId: Int, arguments: Bundle? = null) {
        if (!active) {
            return
        }
        var hasShow: Boolean
        var fragmentMap = mFragmentArray.get(containerId)
        if (fragmentMap != null) {
            hasShow = fragmentMap.containsKey(fragmentClass)
        } else {
            fragmentMap = HashMap()
            mFragmentArray.put(containerId, fragmentMap)
            hasShow = false
        }
        var transaction = mManager.beginTransaction()
        for (entry in fragmentMap.entries) {
            if (entry.key == fragmentClass) {
                var fragment = entry.value.get()
                if (fragment != null) {
                    if (fragment.isHidden) {
                        transaction.show(fragment)
                    }
                } else {
                    // The instance was collected, so a new one is created below, and its put
                    // replaces this stale entry.
                    hasShow = false
                }
            } else {
                var fragment = entry.value.get()
                if (fragment != null && fragment.isVisible) {
                    transaction.hide(fragment)
                }
            }
        }
        if (!hasShow) {
            // Needs a public no-argument constructor, since newInstance throws otherwise. For
            // example, with map {A: live, B: cleared}, show(B) hides A if it is visible, finds B's
            // reference null, and so adds and stores a fresh B.
            var fragment = fragmentClass.newInstance()
            fragment.arguments = arguments
            transaction.add(containerId, fragment)
            fragmentMap.put(fragmentClass, WeakReference(fragment))
        }
        transaction.commit()
    }

    fun <T : Fragment> replace(fragmentClass: Class<T>, containerId: Int, arguments: Bundle? = null) {
        if (!active) {
            return
        }
        var transaction = mManager.beginTransaction()
        var fragment = fragmentClass.newInstance()
        fragment.arguments = arguments
        // Replaces whatever the container holds and is not recorded in the map, so show(), hide()
        // and removeAll() never see this fragment; the replaced ones are no longer tracked.
        mFragmentArray.remove(containerId)
        transaction.replace(containerId, fragment, fragmentClass.getName())
        transaction.commit()
    }

    /**
     * Hides the tracked instance only if it is visible. An untracked class or a collected instance
     * opens no transaction.
     */
    fun <T : Fragment> hide(fragmentClass: Class<T>, containerId: Int) {
        var fragmentMap = mFragmentArray.get(containerId)
        var fragment = fragmentMap?.get(fragmentClass)?.get()
        if (fragment != null && fragment.isVisible) {
            var transaction = mManager.beginTransaction()
            transaction.hide(fragment)
            transaction.commit()
        }
    }

    /**
     * Hides every visible tracked fragment in one transaction but keeps them tracked, so a later
     * show() of a class shows its existing instance again.
     */
    fun hideAll(containerId: Int) {
        var fragmentMap = mFragmentArray.get(containerId)
        if (fragmentMap == null || fragmentMap.isEmpty()) {
            return
        }
        var transaction = mManager.beginTransaction()
        for (entry in fragmentMap.entries) {
            var fragment = entry.value.get()
            if (fragment != null && fragment.isVisible) {
                transaction.hide(fragment)
            }
        }
        transaction.commit()
    }

    fun removeAll(containerId: Int) {
        var fragmentMap = mFragmentArray.get(containerId)
        if (fragmentMap == null || fragmentMap.isEmpty()) {
            return
        }
        var transaction = mManager.beginTransaction()
        for (entry in fragmentMap.entries) {
            var fragment = entry.value.get()
            if (fragment != null) {
                // Hidden fragments are removed too, as the whole container entry is dropped.
                transaction.remove(fragment)
            }
        }
        // Dropped from the array so that the next show() on this container starts with an empty
        // map and adds new instances.
        mFragmentArray.remove(containerId)
        transaction.commit()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private fun start() {
        Log.d("FragmentT  ON_START")
        active = true
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private fun stop() {
        Log.d("FragmentT  ON_STOP")
        active = false
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun destroy() {
        Log.d("FragmentT  ON_DESTROY")
        active = false
        // With no containers, size() is 0 and 0..-1 is an empty range, so the loop does not run.
        for (i in 0..(mFragmentArray.size() - 1)) {
            var value = mFragmentArray.valueAt(i)
            value.clear()
        }
        mFragmentArray.clear()
    }
}
