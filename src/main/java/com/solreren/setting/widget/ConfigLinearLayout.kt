/*
 * A LinearLayout for key-driven settings screens that acts as its own LifecycleOwner, passes focus
 * to a child, scrolls its content to keep the next focus target in view, tracks radio ConfigItems
 * by group and can slide and fade its children in. Lifecycle state follows attach and detach to
 * the window. dispatchKeyEvent records whether the key is DPAD_UP before dispatching, and
 * requestChildFocus, which runs during that dispatch, reads it to choose the scroll direction.
 * Radio groups are filled in onViewAdded and emptied in removeAllViews, and both setGroupChecked
 * and performRadioCheckedChanged work on those lists.
 */
package com.solreren.setting.widget

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LifecycleRegistry
import android.content.Context
import android.graphics.Rect
import android.os.Handler
import android.util.AttributeSet
import android.view.FocusFinder
import android.view.KeyEvent
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import android.widget.Scroller

import com.solreren.setting.utils.Log
import com.solreren.setting.x.R

import skin.support.widget.SkinCompatLinearLayout

class ConfigLinearLayout @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SkinCompatLinearLayout(context,
    attributeSet,
    defStyleAttr), LifecycleOwner {
    //自动滚动
    private var canScroll = false
    //当前滚动距离
    private var scrollDistance = 0
    //是否请求外部获取焦点
    var focusOutside = false
    //注册进入动画类型
    var childAnimation = false

    /**
     * Sees every key event, both press and release, before the children do, and cannot consume it.
     */
    var keycodeListener: ((KeyEvent) -> Unit)? = null
    //左键返回
    var leftKeyGoBack: ((KeyEvent) -> Unit)? = null
    /**
     * Only gates the replay of the entry animation when the view becomes visible again; attaching
     * to a window animates without checking it.
     */
    var active = false
    /**
     * Receives the group name, the id of the chosen item and that item's position in the group's
     * list as built by onViewAdded.
     */
    var radioChecked : ((group : String, id : Int, index : Int) -> Unit)? = null
    /**
     * The direct child that last received focus, set in requestChildFocus; onFocusChanged returns
     * focus to it when focusOutside is set.
     */
    private var mFocusChild: View? = null
    private var upFocusIndex = 0

    /**
     * True when the key being dispatched is DPAD_UP; requestChildFocus reads it to decide whether
     * to scroll up or down.
     */
    private var scrollUp = false


    private val mLifecycleRegistry = LifecycleRegistry(this)
    /**
     * Radio items per group name, in the order they were added; their list positions are the
     * indexes passed to radioChecked.
     */
    private val groupMap = HashMap<String, ArrayList<ConfigItem>>()
    /**
     * Horizontal distance each child starts to the left of its place in the entry animation.
     */
    private val inOffset = resources.getDimension(R.dimen.second_navigation_inOffset)
    /**
     * When true, setGroupChecked also moves focus to the item it checks.
     */
    var groupCheckedFocus = true
    private val mScroller = Scroller(context)
    init {
        // The registry is marked CREATED and sent ON_CREATE here; attach moves it on to RESUMED
        // and detach to DESTROYED.
        mLifecycleRegistry.markState(Lifecycle.State.CREATED)
        isFocusable = true
        // Letting the layout take focus before its children is what lets onFocusChanged redirect
        // that focus to a child.
        descendantFocusability = FOCUS_BEFORE_DESCENDANTS
        clipChildren = true

        initAttrs(attributeSet)
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }

    private fun initAttrs(attributeSet: AttributeSet?) {
        attributeSet?.let {
            // Read only when inflated with attributes; without them canScroll, focusOutside and
            // childAnimation all stay false.
            val a = context.obtainStyledAttributes(attributeSet,R.styleable.ConfigParent)
            canScroll = a.getBoolean(R.styleable.ConfigParent_canScroll,false)
            focusOutside = a.getBoolean(R.styleable.ConfigParent_focusOutside,false)
            childAnimation = a.getBoolean(R.styleable.ConfigParent_childAnimation,false)
            a.recycle()
        }
    }

    override fun getLifecycle(): Lifecycle {
        return mLifecycleRegistry
    }

    fun setGroupChecked(group : String, checkedId : Int) {
        groupMap[group]?.apply {
            val size = this.size
            for (index in 0 until size) {
                val item = this[index]
                // Every item in the group is rewritten, so only the matching id ends up checked;
                // if no id matches, all are unchecked.
                item.checked = item.id == checkedId
                if(groupCheckedFocus &&item.id == checkedId) {
                    // The focus request is posted 30 ms later rather than made at once.
                    Handler().postDelayed({
                        item.requestFocus()
                    },30)
                }
            }
        }
    }

    /**
     * Takes an absolute target offset and starts from the scroller's final Y, so a call during a
     * running scroll carries on from its end point; finalY 40 and dy 100 scroll by 60 from 40 to
     * 100.
     */
    private fun smoothScrollTo(dy: Int) {
        mScroller.startScroll(0, mScroller.finalY,
            0, dy - mScroller.finalY)
        postInvalidate()
    }

    /**
     * Called on each draw; while the scroller runs, its current Y is applied and another frame is
     * requested, and it stops once computeScrollOffset returns false.
     */
    override fun computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(0, mScroller.currY)
            postInvalidate()
        }
        super.computeScroll()
    }

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        if (gainFocus) {
            // Regaining focus jumps the content back to the top, and the zero-length startScroll
            // sets the scroller's final Y to 0 so the next smoothScrollTo starts from the top.
            if (scrollDistance != 0){
                scrollDistance = 0
                scrollTo(0,0)
                mScroller.startScroll(0, 0, 0, 0, 0)
            }

            // With focusOutside, focus goes back to the remembered child; otherwise the first
            // visible and focusable child gets it, and if there is none the layout keeps focus.
            if (mFocusChild != null && focusOutside) {
                mFocusChild?.requestFocus()
                return
            }

            for(index in 0 until childCount){
                val childAt = getChildAt(index)
                if (childAt.visibility == View.VISIBLE && childAt.isFocusable) {
                    childAt.requestFocus()
                    upFocusIndex = index
                    return
                }
            }
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        keycodeListener?.invoke(event)
        scrollUp = event.keyCode == KeyEvent.KEYCODE_DPAD_UP
        val handled = super.dispatchKeyEvent(event)
        // Back on key release, unless a child used the key press (a selection row steps its value).
        if (event.action == KeyEvent.ACTION_DOWN) downHandled = handled
        else if (!downHandled) leftKeyGoBack?.invoke(event)
        return handled
    }
    /**
     * Result of the last ACTION_DOWN dispatch; on the next non-down event, leftKeyGoBack runs for
     * any key whose press no view handled.
     */
    private var downHandled = false

    override fun onAttachedToWindow() {
        // STARTED is marked before the superclass attach and ON_RESUME is sent after it.
        mLifecycleRegistry.markState(Lifecycle.State.STARTED)
        Log.d("ConfigLinearLayout", "Lifecycle.State.RESUMED  " )
        super.onAttachedToWindow()
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        // Runs on every attach when childAnimation is set, whatever the value of active.
        if (childAnimation) {
            startChildAnimation()
        }
    }

    override fun onDetachedFromWindow() {
        // ON_PAUSE is sent first, then DESTROYED is marked, and ON_DESTROY is sent after the
        // superclass detach.
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)

        mLifecycleRegistry.markState(Lifecycle.State.DESTROYED)
        super.onDetachedFromWindow()
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    }

    /**
     * Gets the new visibility each time onVisibilityChanged runs, for this view or any ancestor.
     */
    private var visibilityChangeListener: ((Int)-> Unit)? = null

    fun setVisibilityChangedListener(l : (Int)-> Unit) {
        visibilityChangeListener = l
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        visibilityChangeListener?.invoke(visibility)
        if (visibility == View.VISIBLE && active && childAnimation) {
            startChildAnimation()
        }
    }

    private fun startChildAnimation() {
        var configuredCount = 0
        for (index in 0 until childCount) {
            val child = getChildAt(index)

            // Nested ConfigLinearLayout children are not animated, and only animated children
            // advance the stagger count.
            if (child !is ConfigLinearLayout) {
                if (child.visibility == VISIBLE) {
                    val actionSet = AnimationSet(true)
                    val traslate = TranslateAnimation(-inOffset, 0f, 0f, 0f)
                    actionSet.addAnimation(traslate)
                    val alpha = AlphaAnimation(0f, 1f)
                    actionSet.addAnimation(alpha)
                    actionSet.duration = 300
                    // Each animated child waits 20 ms longer than the one before it, so the third
                    // visible child starts after 2 * 20 = 40 ms and then slides in from -inOffset
                    // while fading from 0 to 1 over 300 ms.
                    actionSet.startOffset = configuredCount * 20L
                    child.startAnimation(actionSet)
                    configuredCount++
                }
            }
        }
    }

    override fun requestChildFocus(child: View, focused: View) {
        mFocusChild = child
        super.requestChildFocus(child, focused)
        if (canScroll) {
            if (scrollUp) {
                // Looks one step further up from the newly focused child; if that target's top is
                // above the current offset, it scrolls so the top sits at the edge, for example
                // from 200 to 120. With nothing focusable above, the content jumps back to 0.
                val findNextFocus = FocusFinder.getInstance().findNextFocus(this, child, View.FOCUS_UP)

                findNextFocus?.apply {
                    if (top < scrollDistance ) {
                        scrollDistance = top
                        smoothScrollTo(scrollDistance)
                    }
                } ?: run {
                    scrollTo(0,0)
                    scrollDistance = 0
                }
            } else {
                // Looks one step further down; if that target's bottom is below the layout's
                // height, it scrolls so the bottom lines up with the bottom edge, for example
                // height 600 and bottom 720 give 120. With no target, the focused view's bottom is
                // used.
                val findNextFocus = FocusFinder.getInstance().findNextFocus(this,child,FOCUS_DOWN)
                findNextFocus?.apply {
                    if (bottom > this@ConfigLinearLayout.height) {
                        scrollDistance = bottom - this@ConfigLinearLayout.height
                        smoothScrollTo(scrollDistance)
                    }
                } ?: run {
                    if (focused.bottom > height) {
                        scrollDistance = focused.bottom - height
                        smoothScrollTo(scrollDistance)
                    }
                }
            }
        }
    }

    override fun removeAllViews() {
        super.removeAllViews()
        // The group lists are cleared together with the views so that removed radio items are not
        // checked or reported later.
        groupMap.clear()
    }

    override fun onViewAdded(child: View?) {
        // Only radio ConfigItems with a non-null group are tracked, and a group's list is created
        // when its first item arrives.
        if (child is ConfigItem && child.type == "radio") {
            child.group?.let { group ->
                val list = groupMap[group] ?: ArrayList<ConfigItem>()
                list.add(child)
                groupMap[group] = list
            }
        }
        super.onViewAdded(child)
    }

    fun performRadioCheckedChanged(group: String, item: ConfigItem) {
        // For an unknown group, nothing happens and the listener is not called. The other items
        // are unchecked, the item passed in is left as it is, and index stays 0 if that item is
        // not in the list.
        groupMap[group]?.apply {
            var index = 0
            for(pos in 0 until size) {
                val currentItem = this[pos]
                if (currentItem != item) {
                    currentItem.checked = false
                } else {
                    index = pos
                }
            }
            radioChecked?.invoke(group, item.id, index)
        }
    }

    /**
     * Wraps the interface in the function property; either setter replaces any earlier listener.
     */
    fun setOnRadioCheckListener(l :RadioCheckedListener) {
        radioChecked = {group, id, index ->  l.onRadioCheckedChanged(group, id, index)}
    }

    fun setOnRadioCheckListener(l :(String, Int, Int)-> Unit) {
        radioChecked = l
    }

    interface RadioCheckedListener {
        fun onRadioCheckedChanged(group : String, itemId : Int, index : Int)
    }
}
