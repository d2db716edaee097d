/*
 * A settings row view that inflates one of seven layouts, chosen by a type string, and finds the
 * child views it needs by id. Its property setters pass values to those children. Its click and
 * D-pad handling sends events to per-type callbacks, or to a parent ConfigLinearLayout for grouped
 * radios. The constructor inflates the ACTION layout first, so child references exist before XML
 * attributes run the setters. Reading a type attribute inflates again and replaces every child.
 * performClick changes the checked state before the internal click listener reads it. Posted
 * runnables, tied to disableTime and to attach and detach, switch between the loading spinner and
 * the value text.
 */
package com.solreren.setting.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.solreren.setting.x.R

import skin.support.widget.SkinCompatRelativeLayout

/**
 * Description:设置的item
 */
@SuppressLint("SetTextI18n")
class ConfigItem : SkinCompatRelativeLayout {

    /**
     * Values for the XML type attribute and the type property, matched in initType; for example
     * EDITOR is written "edition" in XML. A string matching none of them inflates nothing, so
     * every child reference becomes null.
     */
    companion object {
        const val TEXT = "text"     //纯文字样式
        const val ACTION = "button" //功能按钮样式
        const val TOGGLE = "toggle" //开关按钮样式
        const val RADIO = "radio"   //多选按钮样式
        const val SELECTION = "selection" //选择类按钮样式，类似选择网络
        const val EDITOR = "edition" //输入框
        const val REFRESH = "refresh" //刷新按钮
    }

    /**标题*/
    var mTitleString: String? = null
        set(value) {
            // Only stored if no title view exists yet; isRefresh also reads this field to restore
            // the title.
            titleText?.text = value
            field = value
        }

    /**自定义文本*/
    var editString: String? = null
        get() {
            // Reads the live EditText instead of the backing field, so text typed by the user is
            // returned; toString on a nullable receiver never yields null.
            return editorText?.text.toString()
        }
        set(value) {
            editorText?.setText(value)
            field = value
        }

    /**自定义文本的提示文字*/
    var editHint: String? = null
        get() {
            return editorText?.hint.toString()
        }
        set(value) {
            editorText?.setHint(value)
            field = value
        }

    /**选中状态*/
    var checked: Boolean = false
        get() {
            // The CheckedTextView holds the real state; the backing field is only written, and
            // items without that view report false.
            return checkedText?.isChecked ?: false
        }
        set(value) {
            checkedText?.isChecked = value
            field = value
        }

    /*** 多选的组key*/
    var group: String? = null
        set(value) {
            // Ignored unless the type is already RADIO, which is why initAttrs reads the type
            // attribute before the group attribute.
            if (type == RADIO) {
                field = value
            }
        }

    /**二级标题*/
    var valueString: String? = null
        set(value) {
            valueText?.text = value
            field = value
        }

    /**左边图标*/
    var icon: Drawable? = null
        set(value) {
            // A null drawable is ignored, so an icon once shown stays; showing one also widens the
            // title's left margin.
            if (value != null) {
                itemIcon?.visibility = View.VISIBLE
                itemIcon?.setImageDrawable(value)
                val params = titleText?.layoutParams as? RelativeLayout.LayoutParams
                params?.leftMargin =
                    resources.getDimensionPixelOffset(R.dimen.config_item_title_marginRight_withIcon)
                titleText?.layoutParams = params
                field = value
            }
        }

    /**是否显示阴影*/
    var shadow: Boolean = true

    /**选择点击监听*/
    var clickAction: ((ConfigItem) -> Unit)? = null

    /**开关点击监听*/
    var toggleChanged: ((ConfigItem, Boolean) -> Unit)? = null

    /**多选点击监听*/
    var checkedListener: ((ConfigItem, Boolean) -> Unit)? = null

    /**选择类型点击监听*/
    var selectionListener: ((ConfigItem, Int) -> Unit)? = null

    /**    是否是最后一个item*/
    private var lastItem: Boolean = true
        get() {
            // True only as the last child of a ConfigLinearLayout whose focusOutside is false;
            // dispatchKeyEvent then swallows DPAD_DOWN. The initial value is never read.
            if (parent is ConfigLinearLayout) {
                val viewGroup = parent as ViewGroup
                return viewGroup.indexOfChild(this) == viewGroup.childCount - 1 &&
                        !(viewGroup as ConfigLinearLayout).focusOutside
            }
            return false
        }

    /**是否是第一个item*/
    private var firstItem: Boolean = false
        get() {
            // Finds the first child that is both visible and focusable. For children [gone, this,
            // other], firstIndex is 1, so this item swallows DPAD_UP; if no child qualifies, index
            // 0 counts as first.
            if (parent != null) {
                val viewGroup = parent as ViewGroup
                val indexOfChild = viewGroup.indexOfChild(this)
                // 第一个可见且可获取焦点的子View，没有则为0
                var firstIndex = 0
                for (i in 0 until viewGroup.childCount) {
                    val child = viewGroup.getChildAt(i)
                    if (child.visibility == View.VISIBLE && child.isFocusable) {
                        firstIndex = i
                        break
                    }
                }
                return indexOfChild == firstIndex
            }
            return false
        }

    /**箭头可视化*/
    var arrowVisibility:Boolean = false
        set(value) {
            // INVISIBLE rather than GONE, so the arrow keeps its space and the row layout does not
            // shift.
            arrowImage?.visibility = if (value) View.VISIBLE else View.INVISIBLE
            field = value
        }

    /**左边文字的大小*/
    var titleTextSize: Int = resources.getDimensionPixelOffset(R.dimen.config_item_title_textSize)
        set(value) {
            // The value is in pixels, and the unit passed matches, so no density scaling is
            // applied again.
            titleText?.setTextSize(TypedValue.COMPLEX_UNIT_PX, value * 1.0f)
            field = value
        }

    /**选择框的索引*/
    var index = 0
        set(value) {
            // A negative value is stored as 0 without touching any text. Otherwise the value must
            // be below selectionArray.size. The switcher animation follows the direction of
            // change: moving from 1 to 2 calls setNextText, from 2 to 1 setPreviousText, and an
            // equal value setCurrentText.
            var newIndex = value
            if (value < 0) {
                newIndex = 0
            } else {
                val dataList = selectionArray
                if (dataList != null) {
                    valueText?.text = dataList[newIndex]
                    if (field < newIndex) {
                        textSwitcher?.setNextText(dataList[newIndex])
                    } else if (field > newIndex) {
                        textSwitcher?.setPreviousText(dataList[newIndex])
                    } else {
                        textSwitcher?.setCurrentText(dataList[newIndex])
                    }
                }
            }
            field = newIndex
        }

    /**选择框的选项*/
    var selectionArray: Array<String>? = null
        set(value) {
            // Accepted only for SELECTION items. The index reset runs while the field still holds
            // the previous array, so the text shown comes from that array's entry 0.
            if (type == SELECTION) {
                if (value != null && index >= value.size) {
                    index = 0
                }
                field = value
            }
        }

    /**刷新状态*/
    var isRefresh: Boolean = true
        set(value) {
            // true shows the spinner with the stored title; false hides the spinner and shows the
            // refresh string in the title view.
            field = value
            if (value) {
                refreshView?.visibility = View.VISIBLE
                titleText?.text = mTitleString
            } else {
                refreshView?.visibility = View.GONE
                titleText?.text = context.getString(R.string.refresh)
            }

        }
    /*单选组中是否每次点击都通知父布局*/
    private var selectSelect = false

    /*当前的选择状态*/
    private var oldChecked = false

    /*加载状态的控制*/
    private var loading: ProgressBar? = null
    /**
     * Shared by disableTime and onDetachedFromWindow, so both can cancel the same pending
     * re-enable.
     */
    private val enableRunnable = Runnable {
        setLoadingEnable(true)
    }
    /**
     * Value is in milliseconds. Setting 3000 shows the spinner now and restores normal display 3 s
     * later; setting it again inside that window cancels the old timer and starts a new one.
     */
    var disableTime: Long = 0
        set(value) {
            //在指定时间内禁用
            post { setLoadingEnable(false) }
            removeCallbacks(enableRunnable)
            postDelayed(enableRunnable, value)
            field = value
        }

    /**
     * Enabled hides the spinner, shows the value text and re-enables the check view; disabled does
     * the reverse.
     */
    fun setLoadingEnable(enabled: Boolean) {
        loading?.visibility = if (enabled) View.GONE else View.VISIBLE
        valueText?.visibility = if (enabled) View.VISIBLE else View.GONE
        checkedText?.isEnabled = enabled
    }

    /**
     * Drops a pending re-enable so it cannot run against a detached view.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(enableRunnable)
    }

    /**
     * Every attach resets the row to its normal, non-loading display.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        post {
            setLoadingEnable(true)
        }
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Initialisation order matters: inflating the ACTION layout gives the setters child views, the
     * attributes may switch the type and inflate again, and the background is chosen last so an
     * XML type of EDITOR is seen.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        isFocusable = true
        descendantFocusability = FOCUS_BEFORE_DESCENDANTS
        initType(ACTION)
        initAttrs(attrs)
        when (type) {
            EDITOR -> setBackgroundResource(R.drawable.editor_item_bg)
            else -> setBackgroundResource(R.drawable.first_item_bg1)
        }
    }

    /**
     * With null attrs nothing runs, so selectSelect keeps its code default of false, although the
     * XML default is true.
     */
    private fun initAttrs(attrs: AttributeSet?) {
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ConfigItem)
            type = typedArray.getString(R.styleable.ConfigItem_type) ?: ACTION
            mTitleString = typedArray.getString(R.styleable.ConfigItem_itemTitle)
            valueString = typedArray.getString(R.styleable.ConfigItem_value)
            checked = typedArray.getBoolean(R.styleable.ConfigItem_checked, false)
            shadow = typedArray.getBoolean(R.styleable.ConfigItem_shadow, true)
            group = typedArray.getString(R.styleable.ConfigItem_group)
            // selectionArray cannot be set from XML, so this only stores the number without
            // updating text.
            index = typedArray.getInt(R.styleable.ConfigItem_index, 0)
            icon = typedArray.getDrawable(R.styleable.ConfigItem_itemIcon)
            selectSelect = typedArray.getBoolean(R.styleable.ConfigItem_selectSelect, true)
            titleTextSize = typedArray.getDimensionPixelSize(R.styleable.ConfigItem_titleTextSize,
                resources.getDimensionPixelOffset(R.dimen.config_item_title_textSize)
            )
            when (type) {
                // Without options yet, a SELECTION row shows its index as digits, e.g. "0".
                SELECTION -> valueText?.text = index.toString()
            }
            typedArray.recycle()
        }
    }

    private fun initType(type: String) {
        // Drops the previous layout's children without requesting a layout pass before the new one
        // is inflated into this view.
        removeAllViewsInLayout()
        when (type) {
            ACTION -> LayoutInflater.from(context).inflate(R.layout.pub_config_item, this, true)
            TEXT -> LayoutInflater.from(context).inflate(R.layout.pub_config_item_text, this, true)
            TOGGLE -> LayoutInflater.from(context).inflate(R.layout.pub_config_item_toggle, this, true)
            RADIO -> LayoutInflater.from(context).inflate(R.layout.pub_config_item_radio, this, true)
            SELECTION -> LayoutInflater.from(context).inflate(R.layout.pub_config_item_selection, this, true)
            EDITOR -> LayoutInflater.from(context).inflate(R.layout.pub_config_item_edition, this, true)
            REFRESH -> LayoutInflater.from(context).inflate(R.layout.pub_config_item_fresh, this, true)
        }
        // Installs the internal listener through super, because the public setOnClickListener
        // override discards its argument.
        super.setOnClickListener(innerOnClickListener)
        // Safe casts let each layout leave out any of these ids; the missing ones become null and
        // every setter uses safe calls.
        titleText = findViewById<View>(R.id.item_title) as? TextView
        valueText = findViewById<View>(R.id.item_value) as? TextView
        checkedText = findViewById<View>(R.id.item_checkedText) as? CheckedTextView
        editorText = findViewById<View>(R.id.item_editor) as? EditText
        itemIcon = findViewById<View>(R.id.item_icon) as? ImageView
        arrowImage = findViewById<View>(R.id.item_action) as? ImageView
        refreshView = findViewById<View>(R.id.item_refresh) as? ProgressBar
        loading = findViewById<View>(R.id.loading) as? ProgressBar
        textSwitcher = findViewById<View>(R.id.item_switcher) as? ConfigTextSwitcher
        textSwitcher?.animateFirstView = false
        inputMethodManager =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Runs on both gaining and losing focus: the cursor goes to the end of the text and the
        // soft keyboard is hidden.
        editorText?.setOnFocusChangeListener { view, hasFocus ->
            editorText?.setSelection(editString!!.length)
            inputMethodManager?.hideSoftInputFromWindow(editorText?.windowToken, 0)
        }
    }

    /**
     * These references belong to the currently inflated layout and are replaced on every initType
     * call.
     */
    private var editorText: EditText? = null
    private var titleText: TextView? = null
    private var valueText: TextView? = null
    private var itemIcon: ImageView? = null
    private var arrowImage: ImageView? = null
    private var refreshView: ProgressBar? = null
    private var checkedText: CheckedTextView? = null
    private var textSwitcher: ConfigTextSwitcher? = null
    private var inputMethodManager: InputMethodManager? = null

    /**
     * Each assignment inflates again, even with the same value. Values held in other properties,
     * such as the title, are not copied to the new children.
     */
    var type: String = ACTION
        get() = field
        set(value) {
            initType(value)
            field = value
        }

    /**
     * A row that is not focusable is also disabled and drawn at 40% opacity; the editor follows
     * the same focusable flag.
     */
    override fun setFocusable(focusable: Boolean) {
        super.setFocusable(focusable)
        editorText?.setFocusable(focusable)
        if (focusable) alpha = 1.0f
        else if (!focusable)
            alpha = 0.4f
        isEnabled = focusable
    }

    /**
     * For EDITOR rows, Enter or D-pad centre moves focus into the EditText before normal dispatch
     * continues.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if ((event.keyCode == KeyEvent.KEYCODE_DPAD_CENTER || event.keyCode == KeyEvent.KEYCODE_ENTER) && event.action == KeyEvent.ACTION_DOWN
            && type == EDITOR
        ) {
            editorText?.requestFocus()
        }
        // Consuming the key keeps focus from leaving the list past its last or first focusable
        // row.
        if (lastItem && event.keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.action == KeyEvent.ACTION_DOWN) {
            return true
        } else if (firstItem && event.keyCode == KeyEvent.KEYCODE_DPAD_UP && event.action == KeyEvent.ACTION_DOWN) {
            return true
        }

        return super.dispatchKeyEvent(event)
    }

    /**
     * Left and right are always consumed on SELECTION rows, even at the ends. With 3 options and
     * index 2, RIGHT changes nothing; with no array the count is 0, so RIGHT never advances.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (type == SELECTION) {
            val count = selectionArray?.size ?: 0
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    if (index > 0) {
                        --index
                        // With an array, the index setter already wrote this text; without one,
                        // the number is shown.
                        valueText?.text = selectionArray?.get(index) ?: index.toString()
                        selectionListener?.invoke(this, index)
                    }
                    return true
                }
                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    if (index < count - 1) {
                        ++index
                        valueText?.text = selectionArray?.get(index) ?: index.toString()
                        selectionListener?.invoke(this, index)
                    }
                    return true
                }
            }
        } else if (type == ACTION && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // On ACTION rows, and RADIO rows showing an arrow, D-pad right acts as a click.
            performClick()
            return true
        } else if (arrowVisibility && type == RADIO && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            performClick()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Each event type keeps a single callback, so a later set replaces the earlier one from either
     * overload.
     */
    fun setOnClickAction(l: ActionListener) {
        clickAction = { item -> l.action(item) }
    }

    fun setOnClickAction(l: (ConfigItem) -> Unit) {
        clickAction = l
    }

    fun setOnToggleChanged(l: ToggleListener) {
        toggleChanged = { item, _toggle: Boolean -> l.toggle(item, _toggle) }
    }

    /**
     * The let block only wraps the assignment, so this overload still returns Unit.
     */
    fun setOnToggleChanged(l: (ConfigItem, Boolean) -> Unit) = let {
        toggleChanged = l
    }

    fun setOnCheckedListener(l: CheckedListener) {
        checkedListener = { item: ConfigItem, checked: Boolean -> l.checked(item, checked) }
    }

    fun setOnCheckedListener(l: (ConfigItem, Boolean) -> Unit) {
        checkedListener = l
    }

    fun setOnSelectionListener(l: SelectionListener) {
        selectionListener = { item: ConfigItem, index: Int -> l.selector(item, index) }
    }

    fun setOnSelectionListener(l: (ConfigItem, Int) -> Unit) {
        selectionListener = l
    }

    /**
     * Outside click listeners are dropped; callers register through the setOn... methods instead.
     */
    override fun setOnClickListener(l: OnClickListener?) {}

    /**
     * Runs from super.performClick after performClick has changed the check state, so checked is
     * already the new value. Grouped radios never call checkedListener here.
     */
    private val innerOnClickListener = OnClickListener {
        when (type) {
            ACTION, TEXT, REFRESH, SELECTION -> clickAction?.invoke(this)
            TOGGLE -> if (isEnabled) toggleChanged?.invoke(
                this,
                checked
            )
            RADIO -> {
                when (group) {
                    null -> checkedListener?.invoke(this, checked)
                    else -> {
                        // With selectSelect, every click notifies the parent. Otherwise the parent
                        // hears only an actual change: an unchecked item clicked gives oldChecked
                        // false and checked true, so it notifies; a second click gives true and
                        // true, so it stays silent.
                        if (selectSelect) {
                            val parent = parent
                            if (parent is ConfigLinearLayout) {
                                parent.performRadioCheckedChanged(group!!, this)
                            }
                        } else if (oldChecked != checked) {
                            val parent = parent
                            if (parent is ConfigLinearLayout) {
                                parent.performRadioCheckedChanged(group!!, this)
                            }
                            oldChecked = checked
                        }
                    }
                }
            }
            else -> {
            }
        }
    }

    override fun performClick(): Boolean {
        when (type) {
            // Toggles and ungrouped radios flip their state on each click.
            TOGGLE -> checkedText?.isChecked = !checkedText!!.isChecked
            RADIO -> when (group) {
                null -> checkedText?.isChecked = !checkedText!!.isChecked
                else -> {
                    // A grouped radio saves its prior state for the listener and only ever checks
                    // itself; this code never unchecks it.
                    checkedText?.let {
                        oldChecked = it.isChecked
                        if (!oldChecked) {
                            it.isChecked = true
                        }
                    }
                }
            }
            else -> {
            }
        }
        return super.performClick()
    }

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        markFocusState(gainFocus)
    }

    /**
     * Copies focus into the selected state of the row and each direct child, so their state-based
     * drawables follow row focus.
     */
    private fun markFocusState(focus: Boolean) {
        isSelected = focus
        //当item获取或失去focus焦点时，每个子view做相应的反应
        for (i in 0 until childCount) {
            getChildAt(i).isSelected = focus
        }
    }

    /**
     * Single-method listener types for the interface overloads of the setOn... methods; each is
     * wrapped into the matching function property.
     */
    interface ActionListener {
        fun action(item: ConfigItem)
    }

    interface CheckedListener {
        fun checked(item: ConfigItem, checked: Boolean)
    }

    interface ToggleListener {
        fun toggle(item: ConfigItem, toggle: Boolean)
    }

    interface SelectionListener {
        fun selector(item: ConfigItem, index: Int)
    }
}
