/*
 * Serves as the base for a settings page that builds its view in the constructor and ties itself
 * to one lifecycle. That lifecycle is the given owner's or, with no owner, the view's own when it
 * is a ConfigLinearLayout. On ON_CREATE it passes that owner, or a view that is a LifecycleOwner,
 * to registerObserve, then calls onViewCreated. On a ConfigLinearLayout it also maps the left
 * D-pad key to going back through the shared SettingViewModel. The navigation helpers forward to a
 * PageFrameLayout parent and do nothing under any other parent.
 */
package com.solreren.setting

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.OnLifecycleEvent
import android.content.Context
import android.content.res.Resources
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View

import com.solreren.setting.utils.Log
import com.solreren.setting.vm.SettingViewModel
import com.solreren.setting.widget.ConfigLinearLayout
import com.solreren.setting.widget.PageFrameLayout

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

abstract class ModuleView : LifecycleObserver{

    val mContext: Context
    val mOwer: LifecycleOwner?
    val inflater:LayoutInflater
    val resources: Resources
    val settingViewModel:SettingViewModel
    val view:View

    constructor(context: Context){
        this.mContext = context
        this.mOwer = null
        inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        resources = context.resources
        settingViewModel = SettingViewModel.getInstance(context)
        // onCreateView runs inside the base constructor, before a subclass's own property
        // initializers, so implementations must not read subclass fields.
        view = onCreateView(inflater)
        if(view is ConfigLinearLayout){
            view.lifecycle.addObserver(this)
            view.requestFocus()
        }
    }
    /**
     * A null owner behaves like the one-argument constructor. With neither an owner nor a
     * ConfigLinearLayout view, nothing observes this object, so onCreate and the other lifecycle
     * hooks never run.
     */
    constructor(context: Context, lifecycleOwner: LifecycleOwner?) {
        this.mContext = context
        this.mOwer = lifecycleOwner
        inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        resources = context.resources
        settingViewModel = SettingViewModel.getInstance(context)
        view = onCreateView(inflater)
        if (mOwer == null) {
            if (view is ConfigLinearLayout) {
                view.lifecycle.addObserver(this)
                view.requestFocus()
            }
        } else {
            lifecycleOwner!!.lifecycle.addObserver(this)
        }
    }

    abstract fun onCreateView(inflater: LayoutInflater): View
    abstract fun onViewCreated(view: View)
    open fun registerObserve(lifecycleOwner: LifecycleOwner){
    }

    /**
     * Has no effect unless the view is a ConfigLinearLayout.
     */
    fun setOnKeyCodeListener(l: (KeyEvent) -> Unit){
        if (view is ConfigLinearLayout){
            view.keycodeListener = l
        }
    }

    fun onBack(){
        settingViewModel.mainLiveData.goBack()
    }

    fun gotoFirstPage(){
        val parent = view.parent
        if(parent is PageFrameLayout){
            parent.gotoFirstPage()
        }
    }

    fun gotoNavigation(){
        val parent = view.parent
        if(parent is PageFrameLayout){
            parent.gotoNavigation()
        }
    }

    open @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        Log.d("ModuleView","Event.ON_CREATE:${javaClass.simpleName}")
        if (mOwer == null) {
            if (view is LifecycleOwner) {
                registerObserve(view)
            }
        } else {
            registerObserve(mOwer)
        }
        onViewCreated(view)
        if (view is ConfigLinearLayout){
            // Only the key-up of DPAD_LEFT goes back, so one press triggers onBack once rather
            // than on both down and up.
            view.leftKeyGoBack = { keyEvent: KeyEvent ->
                if(keyEvent.action == KeyEvent.ACTION_UP && keyEvent.keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
                    onBack()
                }
            }
        }
    }

    open @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart(){
        Log.d("ModuleView","Event.ON_START:${javaClass.simpleName}")
    }
    open @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume(){
        Log.d("ModuleView","Event.ON_RESUME:${javaClass.simpleName}")
    }
    open @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause(){
        Log.d("ModuleView","Event.ON_PAUSE:${javaClass.simpleName}")
    }
    open @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(){
        Log.d("ModuleView","Event.ON_DESTROY:${javaClass.simpleName}")
        MainScope().cancel()
    }
}
