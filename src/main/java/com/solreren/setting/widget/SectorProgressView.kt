/*
 * Draws a round progress gauge in the top-left of the padded area: a dark grey disc, then a filled
 * sector starting at twelve o'clock. Setting percent stores the value and invalidates, so each
 * change, including each animation frame, leads to a new onDraw.
 */
package com.solreren.setting.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * Pie of percent/100 of a circle (animated through the "percent" property), over a grey disc.
 */
class SectorProgressView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attributeSet, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val oval = RectF()

    /**
     * Used as given, with no clamping; 25 gives a 90 degree sweep and a negative value sweeps the
     * other way.
     */
    var percent: Float = 0f
        set(value) {
            field = value
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The side is the smaller padded dimension, so the pie stays circular; e.g. 200x120 with
        // padding 10 on every side gives 100, drawn in (10,10)-(110,110).
        val size = Math.min(width - paddingLeft - paddingRight, height - paddingTop - paddingBottom).toFloat()
        oval.set(paddingLeft.toFloat(), paddingTop.toFloat(), paddingLeft + size, paddingTop + size)
        paint.color = Color.DKGRAY
        canvas.drawOval(oval, paint)
        paint.color = Color.rgb(0x29, 0x79, 0xFF)
        // Starts at -90 degrees (the top) and sweeps clockwise; useCenter closes the sector to the
        // centre, so percent 25 fills the top-right quarter.
        canvas.drawArc(oval, -90f, 360f * percent / 100f, true, paint)
    }
}
