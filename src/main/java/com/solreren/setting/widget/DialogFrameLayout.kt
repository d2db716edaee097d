/*
 * A frame layout that stacks dialog views built from a Builder's title, message and button
 * settings. Builder.show and dismiss forward to DialogLiveData. show(builder) inflates a dialog,
 * wires its buttons and adds it on top at the size held in lp. dismiss removes the topmost dialog
 * and hides the layout when none remain. dismissAll also clears the dialog state stored in
 * DialogLiveData.
 */
package com.solreren.setting.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

import com.solreren.setting.vm.DialogLiveData
import com.solreren.setting.x.R

import skin.support.widget.SkinCompatFrameLayout

class DialogFrameLayout @JvmOverloads constructor(
        context: Context,
        attributeSet: AttributeSet? = null,
        defStyleAttr: Int = 0
) : SkinCompatFrameLayout(context, attributeSet, defStyleAttr) {

    /**
     * Fixed size from the main content dimensions, centred, and shared by every dialog added.
     */
    var lp: FrameLayout.LayoutParams? = null

    init {
        lp = FrameLayout.LayoutParams(
                context.resources.getDimensionPixelSize(R.dimen.main_content_width),
                context.resources.getDimensionPixelSize(R.dimen.main_content_height)
        ).apply {
            gravity = Gravity.CENTER
        }
    }

    class Builder {
        var title: String? = null
        var message: String? = null

        var positiveText: String? = null
        var negativeText: String? = null

        /**
         * Stores both the label and the listener; a listener left null makes its click do nothing.
         */
        fun setPositiveButton(text: String, positiveClickListener: (view: View) -> Unit) {
            positiveText = text
            this.positiveClickListener = positiveClickListener
        }

        fun setNegativeButton(text: String, negativeClickListener: (view: View) -> Unit) {
            negativeText = text
            this.negativeClickListener = negativeClickListener
        }

        var positiveClickListener: ((View) -> Unit)? = null
        var negativeClickListener: ((View) -> Unit)? = null

        fun show() {
            DialogLiveData.instance.show(this)
        }

        fun dismiss() {
            DialogLiveData.instance.dismiss()
        }
    }

    fun show(builder: Builder?) {
        // A null builder adds nothing and leaves visibility unchanged.
        if (builder == null) return

        val view = LayoutInflater.from(context).inflate(R.layout.dialog_layout, null)
        view.findViewById<TextView>(R.id.title).text = builder.title

        view.findViewById<TextView>(R.id.message).text = builder.message

        view.findViewById<Button>(R.id.ok).apply {
            text = builder.positiveText
            setOnClickListener {
                builder.positiveClickListener?.invoke(it)
            }
            // Focus starts on the positive button for key navigation.
            requestFocus()
        }

        view.findViewById<Button>(R.id.cancle).apply {
            text = builder.negativeText
            setOnClickListener {
                builder.negativeClickListener?.invoke(it)
            }
        }

        if(visibility != View.VISIBLE) {
            visibility = View.VISIBLE
        }

        // Each show adds a new child, and earlier dialogs remain beneath it.
        addView(view, lp)
    }

    /**
     * Returns false only when no dialog is shown. Example: with 3 children, the one at index 2 is
     * removed and the layout stays visible; with 1 child, the layout is also hidden.
     */
    fun dismiss(): Boolean {
        if (childCount > 1) {
            removeViewAt(childCount - 1)
            return true
        } else if (childCount == 1) {
            removeAllViews()
            visibility = View.GONE
            return true
        }
        return false
    }

    fun dismissAll() {
        DialogLiveData.instance.dialogData.show = false
        DialogLiveData.instance.dialogData.builder = null
        // When the layout is already empty and hidden, only the stored state is reset.
        if (childCount < 1 && visibility == View.GONE) {
            return
        }
        removeAllViews()
        visibility = View.GONE
    }
}
