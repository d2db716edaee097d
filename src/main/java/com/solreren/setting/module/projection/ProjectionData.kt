/*
 * Wraps a JmGODlpManager so that projection settings can be read and written as properties, with
 * most getters querying the DLP by a numeric index instead of returning a cached value. Keystone
 * correction combines three inputs: the manual X and Y offsets, the per-corner calibration offsets
 * in pointOffset, and the digital zoom inset. All three meet in the eight-value corner array at
 * DLP index 168. Manual offsets and the zoom percent are persisted to system properties only when
 * the DLP accepts the new corners, as reported through trapCoordinateResult. setTrapCoordinate and
 * getTrapCoordinate add and remove the zoom inset, so callers work in un-zoomed coordinates.
 */
package com.solreren.setting.module.projection

import android.content.Context
import android.os.SystemProperties

import com.solreren.middleware.projector.JmGODlpManager
import com.solreren.setting.parseDlpTrapezoidYHandEnable
import com.solreren.setting.parseInfluence3DEnable
import com.solreren.setting.parseKeystoneRange
import com.solreren.setting.utils.Log

class ProjectionData(val context: Context, val dlpManager: JmGODlpManager) {

    /**
     * x and y act as the width and height of the corner grid, both in defaultTrapCoordinate and in
     * the zoom inset. xMax and yMax bound the manual offsets the setters accept.
     */
    private val x = parseKeystoneRange("x")
    private val y = parseKeystoneRange("y")
    private val xMax = parseKeystoneRange("xMax")
    internal val yMax = parseKeystoneRange("yMax")
    private val isDlpTrapezoidHand = parseDlpTrapezoidYHandEnable()
    val isInfluence3D = parseInfluence3DEnable()
    /**
     * Corner pairs in the layout the zoom code uses for index 168: (0,0), (x,0), (0,y), (x,y).
     */
    val defaultTrapCoordinate = intArrayOf(0, 0, x, 0, 0, y, x, y)

    var light: Int
        get() = dlpManager.get(100)
        set(value) {
            dlpManager.set(100, value)
        }

    var ratio: Int
        get() = dlpManager.get(103)
        set(value) {
            dlpManager.set(103, value)
        }

    var model: Int
        get() = dlpManager.get(108)
        set(value) {
            dlpManager.set(108, value)
        }

    var newLight: Int
        get() = dlpManager.get(223)
        set(value) {
            dlpManager.set(223, value)
        }

    var rgb: IntArray
        get() = dlpManager.getArray(109)
        set(value) {
            dlpManager.setArray(109, value)
        }

    /**
     * -255 marks a value not yet loaded, so the first read pulls persist.sys.manualTrapezoidX,
     * defaulting to 0. The setter silently ignores values outside -xMax..xMax. When the DLP
     * handles Y itself, the setter computes the corners with a Y offset of 0.
     */
    var manualTrapezoidX: Int = -255
        get() {
            if (field == -255) {
                field = SystemProperties.getInt("persist.sys.manualTrapezoidX", 0)
            }
            return field
        }
        set(value) {
            if (value > xMax || value < -xMax) {
                return
            }

            val dstX = value
            val dstY = if (isDlpTrapezoidHand) 0 else manualTrapezoidY
            val trap = Utility.correctKeyStoneCoordinate(pointOffset, dstX, dstY, 1.1, x, y, model)

            // A pending reset skips the push once and clears the flag, so the persistence check
            // below then sees the trapCoordinateResult left by the previous push.
            if (!mIsReset)
                setTrapCoordinate(trap)
            mIsReset = false

            if (trapCoordinateResult != 0) {
                SystemProperties.set("persist.sys.manualTrapezoidX", value.toString())
                field = value
            }
        }

    /**
     * When DLP-side Y adjustment is enabled, the value lives at DLP index 106 and is written there
     * directly. Otherwise it follows the same load, compute, push and persist path as
     * manualTrapezoidX, except that mIsReset is not cleared here.
     */
    var manualTrapezoidY: Int = -255
        get() {
            return if (isDlpTrapezoidHand)
                dlpManager.get(106)
            else {
                if (field == -255) {
                    field = SystemProperties.getInt("persist.sys.manualTrapezoidY", 0)
                }
                field
            }
        }
        set(value) {
            if (value > yMax || value < -yMax) {
                return
            }

            val dstX = manualTrapezoidX
            val dstY = value
            // 如果支持手动调整 DLP
            if (isDlpTrapezoidHand) {
                dlpManager.set(106, value)
                Log.d("ProjectionData ->>>>>>>>>>>> manualTrapezoidY:${value}")
                field = value
            } else {
                //设置梯形坐标
                val trapCoordinate = Utility.correctKeyStoneCoordinate(
                    pointOffset, dstX, dstY,
                    1.1, x, y, model,
                )
                if (!mIsReset)
                    setTrapCoordinate(trapCoordinate)
                if (trapCoordinateResult != 0) {
                    SystemProperties.set("persist.sys.manualTrapezoidY", value.toString())
                    field = value
                }
            }
        }

    //计算梯形校正的坐标，会保存上一个未修正的梯形原始坐标，如果当次梯形修正无效，就会沿用上一次
    private var trapCoordinate: IntArray? = null
    /**
     * Nonzero when the last push to index 168 was accepted. It starts at 1 and is checked by every
     * setter that persists a keystone value.
     */
    var trapCoordinateResult = 1

    /**
     * The getter ignores the backing field and parses persist.sys.pointOffset on every read,
     * defaulting to eight zeros. The setter writes that property.
     */
    var pointOffset: IntArray = IntArray(8)
        get() {
            return Utility.String2Array(
                SystemProperties.get(
                    "persist.sys.pointOffset",
                    "0 0 0 0 0 0 0 0 "
                )
            )
        }
        set(value) {
            val str = Utility.array2String(value)
            Log.d("ProjectionData ->>>>>>>>>>>> pointOffset:${str}")
            SystemProperties.set("persist.sys.pointOffset", str)
            field = value
        }

    private var pointCoordinate: IntArray? = null

    private var offset = IntArray(8)

    /**
     * Accumulates calibration: each new offset is the stored offset plus the change from the
     * current un-zoomed corner. For example, stored 5, current 12 and new 20 give 13. coordinate
     * must be non-null with at least eight values. The offsets and pointCoordinate are kept only
     * when the DLP accepts the pushed corners.
     */
    fun setPointCoordinate(coordinate: IntArray?) {
        // 新的标定值算出来后，每个角的偏移值要累加到当前trapCoordinate上
        val coor = getTrapCoordinate()
        if (coor.size == 8) {
            for (i in 0..7) {
                // pointOffset and getTrapCoordinate re-read the property and the DLP on each pass.
                // offset is one shared array, so pointOffset's backing field ends up referring to
                // it.
                offset[i] = pointOffset[i] + coordinate!!.get(i)  - getTrapCoordinate()[i]
            }
            setTrapCoordinate(coordinate)
            if (trapCoordinateResult != 0) {
                pointOffset = offset
                pointCoordinate = coordinate
            }
        } else
            Log.i("ProjectionData", "oxq==DLP_INDEX_TRAPEZOID_MANUAL_CORRECTION date size error")

    }

    /**
     * Returns the live DLP corners with the zoom inset removed, not the stored pointCoordinate.
     */
    fun getPointCoordinate(): IntArray? {
        return getTrapCoordinate()
    }

    var digitalZoom: Int
        get() = dlpManager.get(104)
        set(value) {
            dlpManager.set(104, value)
        }

    // 无论什么时候调用数字矫正都重置梯形坐标
    var digitalZoomTrapezoid: Int = SystemProperties.getInt("persist.sys.digitalZoom", 0)
        set(value) {
            // Inset per side is half the zoom percent of the grid size, using integer division:
            // with x = 1920, a zoom of 10 gives 1920*10/100/2 = 96. The getter still returns the
            // old percent here, so the old inset is removed before the new one is applied. Going
            // from 10 to 20 moves the first corner X from raw+96 back to raw, then to raw+192.
            val referencePointX = x * digitalZoomTrapezoid / 100 / 2
            val referencePointY = y * digitalZoomTrapezoid / 100 / 2
            val newReferencePointX = x * value / 100 / 2
            val newReferencePointY = y * value / 100 / 2

            // 每次修改digitalZoom之前，要还原四个顶点坐标
            val coordinate = dlpManager.getArray(168)
            coordinate[0] -= referencePointX
            coordinate[1] -= referencePointY
            coordinate[2] += referencePointX
            coordinate[3] -= referencePointY
            coordinate[4] -= referencePointX
            coordinate[5] += referencePointY
            coordinate[6] += referencePointX
            coordinate[7] += referencePointY

            val newCoordinate = intArrayOf(
                coordinate[0] + newReferencePointX,
                coordinate[1] + newReferencePointY,
                coordinate[2] - newReferencePointX,
                coordinate[3] + newReferencePointY,
                coordinate[4] + newReferencePointX,
                coordinate[5] - newReferencePointY,
                coordinate[6] - newReferencePointX,
                coordinate[7] - newReferencePointY
            )

            trapCoordinateResult =
                dlpManager.setArray(168, newCoordinate)
            Log.d(
                "ProjectionData",
                "xOffset:${newReferencePointX} yOffset:${newReferencePointY} digitalZoomTrapezoid:${value} " +
                        "coordinate:${Utility.array2String(newCoordinate)} currentCoordinate:${
                            Utility.array2String(
                                coordinate
                            )
                        }"
            )
            // The new percent is persisted and kept only when the DLP accepted the new corners;
            // otherwise the old percent remains.
            if (trapCoordinateResult != 0) {
                SystemProperties.set("persist.sys.digitalZoom", value.toString())
                field = value
            }

        }

    /**
     * The getter always reads DLP index 156, so the backing field written by the setter does not
     * change what callers see.
     */
    var autoFocus: Boolean = false
        get() = dlpManager.get(156) == 1
        set(value) {
            dlpManager.set(156, if (value) 1 else 0)
            field = value
        }

    //自动梯形
    var automaticTrapezoidUnified: Int
        get() = dlpManager.get(105)
        set(value) {
            dlpManager.set(105, value)
        }

    /**
     * Shares DLP index 105 with automaticTrapezoidUnified, and only a stored 1 reads as true.
     */
    var automaticTrapezoid: Boolean = false
        get() = dlpManager.get(105) == 1
        set(value) {
            dlpManager.set(105, if (value) 1 else 0)
            field = value
        }

    var automaticTrapezoidCalibration: Boolean = false
        get() = dlpManager.get(203) == 1
        set(value) {
            field = value
        }

    var automaticAlign: Int
        get() = dlpManager.get(220)
        set(value) {
            dlpManager.set(220, value)
        }

    /**
     * Shares DLP index 220 with automaticAlign, and only a stored 1 reads as true.
     */
    var automaticAdjust: Boolean = false
        get() {
            return (dlpManager.get(220) == 1)
        }
        set(value) {
            dlpManager.set(220, if (value) 1 else 0)
            field = value
        }

    var glare: Boolean = false
        get() = (dlpManager.get(221) == 1)
        set(value) {
            dlpManager.set(221, if (value) 1 else 0)
            field = value
        }

    //低蓝模式设置状态
    var lowBlueLight: Int = 0
        get() {
            return dlpManager.get(217)
        }
        set(value){
            Log.d("xyz lowBlueLight value = ${value}")
            // Writes straight to DLP index 217. LowBlueLightCfg sends 0 for off, 1 for on and 2
            // for auto.
            dlpManager.set(217, value)
            field = value
        }

    var lowBlueAuto: Int = 0
        get() {
            return dlpManager.get(218)
        }
        set(value) {
            field = value
        }

    /**
     * While true, a manualTrapezoidX or manualTrapezoidY write computes corners without pushing
     * them. Only the X setter clears the flag.
     */
    var mIsReset : Boolean = false

    /**
     * Adds the zoom inset to the un-zoomed corners before pushing them to index 168, and a null
     * value skips the push. On acceptance the un-zoomed value is cached. On rejection the cached
     * corners are pushed back, but only at zoom 0, where un-zoomed and device coordinates
     * coincide.
     */
    private fun setTrapCoordinate(value: IntArray?) {
        val str = Utility.array2String(value);
        Log.i("ProjectionData===", "${str}")

        if (value != null) {

            val referencePointX =
                x * digitalZoomTrapezoid / 100 / 2
            val referencePointY = y * digitalZoomTrapezoid / 100 / 2

            val newCoordinate = intArrayOf(
                value[0] + referencePointX,
                value[1] + referencePointY,
                value[2] - referencePointX,
                value[3] + referencePointY,
                value[4] + referencePointX,
                value[5] - referencePointY,
                value[6] - referencePointX,
                value[7] - referencePointY
            )

            trapCoordinateResult =
                dlpManager.setArray(168, newCoordinate)

        }

        if (trapCoordinateResult != 0) {
            trapCoordinate = value
        } else {
            // 梯形调整不起作用, keystone, retain last effect
            if (digitalZoomTrapezoid == 0 && trapCoordinate != null) {
                dlpManager.setArray(168, trapCoordinate!!)
            }
        }
    }

    /**
     * Inverse of setTrapCoordinate: reads index 168 and removes the zoom inset, so at zoom 0 it
     * returns the device corners unchanged.
     */
    private fun getTrapCoordinate(): IntArray {
        val referencePointX =
            x * digitalZoomTrapezoid / 100 / 2
        val referencePointY = y * digitalZoomTrapezoid / 100 / 2

        val curDLPCoordinate = dlpManager.getArray(168)

        curDLPCoordinate[0] -= referencePointX
        curDLPCoordinate[1] -= referencePointY
        curDLPCoordinate[2] += + referencePointX
        curDLPCoordinate[3] -= referencePointY
        curDLPCoordinate[4] -= referencePointX
        curDLPCoordinate[5] += referencePointY
        curDLPCoordinate[6] += + referencePointX
        curDLPCoordinate[7] += + referencePointY

        return curDLPCoordinate

    }

        /**
         * Zeroes model before the keystone writes, so the X and Y recomputation runs with model 0
         * but with the pointOffset still stored. The calibration offsets are cleared last, and
         * each write reaches the DLP or system properties immediately.
         */
        fun reset() {


            light = 0
            ratio = 0
            model = 0

            //梯形校正参数
            manualTrapezoidX = 0
            manualTrapezoidY = 0
            automaticTrapezoid = false

            //自动对焦
            autoFocus = false
            pointOffset = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0)

        }

        /**
         * Each value is read live from the DLP or from system properties, so building this string
         * queries the device.
         */
        override fun toString(): String {
            return "ProjectionData(light=${light},ratio=${ratio},model=${model},manualTrapezoidX=${manualTrapezoidX},manualTrapezoidY=${manualTrapezoidY},automaticTrapezoid=${automaticTrapezoid},autoFocus=${autoFocus})"
        }
    }
