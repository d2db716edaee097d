package com.solreren.setting.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.solreren.setting.ModuleBean
import com.solreren.setting.x.R

/**
 * Module list of the settings dialog: one focusable entry per ModuleBean (icon and title). The
 * entry that gets focus, or the one set with setSelectorIndex, becomes the selected module and is
 * reported to the listener. Focus coming from outside lands on the selected entry.
 */
class Nav2 @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attributeSet, defStyleAttr) {

    private var data: Array<ModuleBean> = arrayOf()
    private var selectorListener: ((View, ModuleBean) -> Unit)? = null
    private var selectedIndex = -1

    init {
        orientation = VERTICAL
    }

    fun setItemSelectorListener(l: (View, ModuleBean) -> Unit) {
        selectorListener = l
    }

    fun setData(data: Array<ModuleBean>) {
        this.data = data
        removeAllViews()
        val height = resources.getDimensionPixelSize(R.dimen.nav_item_height)
        for (index in data.indices) {
            val item = TextView(context)
            item.text = data[index].title
            item.setCompoundDrawablesRelativeWithIntrinsicBounds(data[index].icon, 0, 0, 0)
            item.compoundDrawablePadding = resources.getDimensionPixelSize(R.dimen.config_item_padding)
            item.gravity = Gravity.CENTER_VERTICAL
            item.setPadding(resources.getDimensionPixelSize(R.dimen.config_item_padding), 0, 0, 0)
            item.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.nav_item_textSize))
            item.setTextColor(resources.getColor(R.color.config_item_text, null))
            item.setBackgroundResource(R.drawable.nav_item_bg)
            item.isFocusable = true
            item.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus && index != selectedIndex) select(index)
            }
            addView(item, LayoutParams(LayoutParams.MATCH_PARENT, height))
        }
        selectedIndex = -1
        if (data.isNotEmpty()) select(0)
    }

    fun setSelectorIndex(index: Int) {
        if (index !in data.indices) return
        select(index)
        getChildAt(index).requestFocus()
    }

    private fun select(index: Int) {
        selectedIndex = index
        for (i in 0 until childCount) {
            getChildAt(i).isSelected = i == index
        }
        selectorListener?.invoke(getChildAt(index), data[index])
    }

    override fun addFocusables(views: ArrayList<View>, direction: Int, focusableMode: Int) {
        // From outside only the selected entry is a target, so D-pad LEFT from the module view
        // returns to the module it belongs to.
        if (!hasFocus() && selectedIndex in 0 until childCount) {
            getChildAt(selectedIndex).addFocusables(views, direction, focusableMode)
            return
        }
        super.addFocusables(views, direction, focusableMode)
    }

    override fun onRequestFocusInDescendants(direction: Int, previouslyFocusedRect: Rect?): Boolean {
        if (selectedIndex in 0 until childCount) {
            return getChildAt(selectedIndex).requestFocus(direction, previouslyFocusedRect)
        }
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect)
    }
}
