package com.solreren.setting.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * Stack of pages: each page is a direct child, only the top one is shown. Pages below stay
 * attached (hidden) so their lifecycle and observers survive. Like DialogFrameLayout.dismiss,
 * onBack removes the top page, goes GONE after the last and returns false when there was none.
 */
class PageFrameLayout @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttr) {

    fun addPage(page: View) {
        (page.parent as? ViewGroup)?.removeView(page)
        if (childCount > 0) getChildAt(childCount - 1).visibility = View.GONE
        addView(page, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        visibility = View.VISIBLE
        page.requestFocus()
    }

    fun onBack(): Boolean {
        if (childCount == 0) return false
        removeViewAt(childCount - 1)
        showTop()
        return true
    }

    fun gotoFirstPage() {
        while (childCount > 1) removeViewAt(childCount - 1)
        showTop()
    }

    /** Leaves only the first page, so the next onBack returns to the navigation. */
    fun gotoNavigation() {
        gotoFirstPage()
    }

    private fun showTop() {
        if (childCount == 0) {
            visibility = View.GONE
            return
        }
        val top = getChildAt(childCount - 1)
        top.visibility = View.VISIBLE
        top.requestFocus()
    }
}
