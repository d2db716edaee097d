/*
 * A projector keystone settings screen: four corner handles and a center handle share one layout,
 * and only the handle with focus reacts to D-pad input. A corner move writes into the eight-int
 * `data` array, is clamped by correctData and stored through setPointCoordinate; it is redrawn
 * only if the view model reports a nonzero trapCoordinateResult, otherwise init reloads the stored
 * state. A center move goes through changeTrapezoidX/Y instead. init runs on every live-data
 * emission and when an auto-correction broadcast reports "stop"; the receiver lives from onResume
 * to onPause. If any corner was moved, onDestroy reports the final offsets as a user event.
 */
package com.solreren.setting.module.projection

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.solreren.setting.ModuleView
import com.solreren.setting.parseDlpTrapezoidYHandEnable
import com.solreren.setting.parseKeystoneRange
import com.solreren.setting.parseManualTrapezoidEnable
import com.solreren.setting.parseUserEvent
import com.solreren.setting.utils.Log
import com.solreren.setting.x.R
import com.solreren.userevent.JGUserEventData
import com.solreren.userevent.JGUserEventMessager

class KeystoneCfg(context: Context) : ModuleView(context) {
    /**
     * A new receiver is made on each onResume and unregistered in the matching onPause.
     */
    private var innerReceiver: InnerReceiver? = null
    private var handleLeftTop: KeystoneHandle? = null
    private var handleRightTop: KeystoneHandle? = null
    private var handleLeftBottom: KeystoneHandle? = null
    private var handleRightBottom: KeystoneHandle? = null
    private var handleCenter: KeystoneHandle? = null
    private var tipsTop: ImageView? = null
    private var tipsBottom: ImageView? = null
    private var tipsLeft: ImageView? = null
    private var tipsRight: ImageView? = null
    private var disable3dTips: TextView? = null

    /**
     * The handle that currently takes key input; null until onResume first selects one.
     */
    private var currentEnableView: KeystoneHandle? = null

    /**
     * Last X and Y sent to the view model from the center handle, so repeated values are not sent
     * again; resetKeystone sets both back to 0.
     */
    private var dlpX = 0
    private var dlpY = 0

    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.keystone_layout, null, false)
    }

    /**
     * The previous handle is disabled first, so only one handle takes keys. The direction tips
     * show only while the center handle has focus.
     */
    private fun setCurrentEnableView(enableView: KeystoneHandle?) {
        currentEnableView?.setEnable = false
        enableView?.setEnable = true
        changeTipsVisibility(enableView == handleCenter)
        currentEnableView = enableView
    }

    /**
     * Cycles focus center, left-top, right-top, right-bottom, left-bottom and back to center. With
     * any other id, or none, the current handle is disabled and no handle is selected.
     */
    private fun changeFocus() {
        currentEnableView?.setEnable = false
        when (currentEnableView?.id) {
            R.id.keystone_handle_center -> {
                setCurrentEnableView(handleLeftTop)
            }
            R.id.keystone_handle_left_top -> {
                setCurrentEnableView(handleRightTop)
            }
            R.id.keystone_handle_right_top -> {
                setCurrentEnableView(handleRightBottom)
            }
            R.id.keystone_handle_right_bottom -> {
                setCurrentEnableView(handleLeftBottom)
            }
            R.id.keystone_handle_left_bottom -> {
                val autoCorrectType =
                    settingViewModel.projectionLiveData.projectionData.automaticTrapezoidUnified
                // With automatic trapezoid on, the center handle is hidden in onResume, so the
                // cycle skips it and wraps to left-top.
                if (autoCorrectType != 0) {
                    setCurrentEnableView(handleLeftTop)
                } else {
                    setCurrentEnableView(handleCenter)
                }
            }
        }
    }

    private fun changeTipsVisibility(show: Boolean) {
        val visibility: Int = if (show) View.VISIBLE else View.GONE
        // Only tipsTop is compared because the four tips are always set together, so it stands for
        // all of them. INVISIBLE from onResume differs from GONE, so hiding still applies after
        // that.
        if (tipsTop?.visibility != visibility) {
            tipsTop?.visibility = visibility
            tipsBottom?.visibility = visibility
            tipsLeft?.visibility = visibility
            tipsRight?.visibility = visibility
        }
    }

    override fun onViewCreated(contentView: View) {
        // Y-only hand mode (DLP Y enabled, manual trapezoid off) leaves just the center handle:
        // corners, side tips, OK hint and frame background are hidden. The same condition blocks
        // focus changes and X updates below.
        if (parseDlpTrapezoidYHandEnable() && !parseManualTrapezoidEnable()) {
            contentView.findViewById<KeystoneHandle>(R.id.keystone_handle_left_top).visibility =
                View.GONE
            contentView.findViewById<KeystoneHandle>(R.id.keystone_handle_left_bottom).visibility =
                View.GONE
            contentView.findViewById<KeystoneHandle>(R.id.keystone_handle_right_top).visibility =
                View.GONE
            contentView.findViewById<KeystoneHandle>(R.id.keystone_handle_right_bottom).visibility =
                View.GONE
            contentView.findViewById<TextView>(R.id.disable3dTips).visibility = View.GONE
            contentView.findViewById<ImageView>(R.id.tips_right).visibility = View.GONE
            contentView.findViewById<ImageView>(R.id.tips_left).visibility = View.GONE
            contentView.findViewById<TextView>(R.id.ok).visibility = View.GONE
            contentView.findViewById<View>(R.id.ok_line).visibility = View.GONE
            contentView.findViewById<RelativeLayout>(R.id.keystone_frame)
                .setBackgroundResource(R.drawable.transparent)
        }
        // The casts throw if the layout's views at these ids are not KeystoneHandle.
        handleLeftTop = contentView.findViewById<View>(R.id.keystone_handle_left_top) as KeystoneHandle
        handleLeftBottom = contentView.findViewById<View>(R.id.keystone_handle_left_bottom) as KeystoneHandle
        handleRightTop = contentView.findViewById<View>(R.id.keystone_handle_right_top) as KeystoneHandle
        handleRightBottom = contentView.findViewById<View>(R.id.keystone_handle_right_bottom) as KeystoneHandle
        handleCenter = contentView.findViewById<View>(R.id.keystone_handle_center) as KeystoneHandle
        handleCenter?.isCenterKeystone = true
        tipsTop = contentView.findViewById<View>(R.id.tips_top) as ImageView
        tipsBottom = contentView.findViewById<View>(R.id.tips_bottom) as ImageView
        tipsLeft = contentView.findViewById<View>(R.id.tips_left) as ImageView
        tipsRight = contentView.findViewById<View>(R.id.tips_right) as ImageView
        disable3dTips = contentView.findViewById<View>(R.id.disable3dTips) as TextView
        if (!settingViewModel.projectionLiveData.projectionData.isInfluence3D) {
            disable3dTips?.visibility = View.GONE
        }

        // Only key release is handled: center cycles focus except in Y-only mode, menu resets
        // keystone.
        setOnKeyCodeListener {
            when (it.action) {
                KeyEvent.ACTION_UP -> {
                    when (it.keyCode) {
                        KeyEvent.KEYCODE_DPAD_CENTER -> {
                            if (!parseDlpTrapezoidYHandEnable() || parseManualTrapezoidEnable()) {
                                changeFocus()
                            }
                        }
                        KeyEvent.KEYCODE_MENU -> {
                            resetKeystone()
                        }
                    }
                }
            }
        }

        // Each corner callback writes its x,y pair, clamps and stores all eight values, then
        // checks trapCoordinateResult. Nonzero redraws the handle at the clamped position; zero
        // calls init, which puts every handle back to the stored coordinates. `data!!` throws if
        // init has not loaded the array yet.
        handleLeftTop?.setKeystoneCallback(object : KeystoneHandle.KeystoneCallback {
            override fun onKeystoneCallback(x: Int, y: Int) {
                data!![0] = x
                data!![1] = y
                setCorrection()
                val trapCoordinateResult =
                    settingViewModel.projectionLiveData.projectionData.trapCoordinateResult
                if (trapCoordinateResult != 0) {
                    Log.i(TAG, "handleLeftTop success")
                    handleLeftTop?.setXY(data!![0], data!![1], KeystoneHandle.KEYSTONE_TYPE_LEFT_TOP)
                } else {
                    init()
                    Log.i(TAG, "handleLeftTop fail")
                }
            }
        })

        // Right-top uses indices 2 and 3.
        handleRightTop?.setKeystoneCallback(object : KeystoneHandle.KeystoneCallback {
            override fun onKeystoneCallback(x: Int, y: Int) {
                data!![2] = x
                data!![3] = y
                setCorrection()
                val trapCoordinateResult =
                    settingViewModel.projectionLiveData.projectionData.trapCoordinateResult
                if (trapCoordinateResult != 0) {
                    handleRightTop?.setXY(data!![2], data!![3], KeystoneHandle.KEYSTONE_TYPE_RIGHT_TOP)
                } else {
                    init()
                }
            }
        })

        // Left-bottom uses indices 4 and 5.
        handleLeftBottom?.setKeystoneCallback(object : KeystoneHandle.KeystoneCallback {
            override fun onKeystoneCallback(x: Int, y: Int) {
                data!![4] = x
                data!![5] = y
                setCorrection()
                val trapCoordinateResult =
                    settingViewModel.projectionLiveData.projectionData.trapCoordinateResult
                if (trapCoordinateResult != 0) {
                    handleLeftBottom?.setXY(data!![4], data!![5], KeystoneHandle.KEYSTONE_TYPE_LEFT_BOTTOM)
                } else {
                    init()
                }
            }
        })

        // Right-bottom uses indices 6 and 7.
        handleRightBottom?.setKeystoneCallback(object : KeystoneHandle.KeystoneCallback {
            override fun onKeystoneCallback(x: Int, y: Int) {
                data!![6] = x
                data!![7] = y
                setCorrection()
                val trapCoordinateResult =
                    settingViewModel.projectionLiveData.projectionData.trapCoordinateResult
                if (trapCoordinateResult != 0) {
                    handleRightBottom?.setXY(data!![6], data!![7], KeystoneHandle.KEYSTONE_TYPE_RIGHT_BOTTOM)
                } else {
                    init()
                }
            }
        })
        // X is sent only when it changed and not in Y-only mode; Y is sent whenever it changed.
        // The handle is then drawn from the view model's manualTrapezoidX/Y, not from the callback
        // values, so it shows what the model holds.
        handleCenter?.setKeystoneCallback(object : KeystoneHandle.KeystoneCallback {
            override fun onKeystoneCallback(x: Int, y: Int) {
                Log.i(TAG, "( " + y + ")======" + dlpY)
                if (dlpX != x && (!parseDlpTrapezoidYHandEnable() || parseManualTrapezoidEnable())) {
                    settingViewModel.projectionLiveData.changeTrapezoidX(x)
                    dlpX = x
                }
                if (dlpY != y) {
                    settingViewModel.projectionLiveData.changeTrapezoidY(y)
                    dlpY = y
                }

                handleCenter?.setCenterKeystone(
                    settingViewModel.projectionLiveData.projectionData.manualTrapezoidX,
                    settingViewModel.projectionLiveData.projectionData.manualTrapezoidY
                )
            }
        })
    }

    override fun registerObserve(lifecycleOwner: LifecycleOwner) {
        // Every emission of the projection live data reloads all handle positions.
        settingViewModel.projectionLiveData.observe(lifecycleOwner, Observer { init() })
    }

    override fun onResume() {
        super.onResume()
        innerReceiver = InnerReceiver()
        // The broadcast carries a "status" extra; only "stop" triggers a reload.
        val filter = IntentFilter("android.jmgo.action.auto.correction")
        mContext.registerReceiver(innerReceiver, filter)
        // An earlier resume with automatic trapezoid on may have hidden it.
        handleCenter?.visibility = View.VISIBLE
        setCurrentEnableView(handleCenter)
        val autoCorrectType =
            settingViewModel.projectionLiveData.projectionData.automaticTrapezoidUnified
        // In automatic mode the center handle and tips are made INVISIBLE and focus starts on
        // left-top, after the center handle was first shown and focused above.
        if (autoCorrectType != 0) {
            handleCenter?.visibility = View.INVISIBLE
            tipsTop?.visibility = View.INVISIBLE
            tipsBottom?.visibility = View.INVISIBLE
            tipsLeft?.visibility = View.INVISIBLE
            tipsRight?.visibility = View.INVISIBLE
            setCurrentEnableView(handleLeftTop)
        }
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the registration in onResume; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        mContext.unregisterReceiver(innerReceiver)
    }

    /**
     * Set by any corner move; center moves leave it false. It gates the user event sent in
     * onDestroy.
     */
    var hasAdjust = false

    /**
     * Keystone range limits per axis: upper bounds in correctData and the origin for right and
     * bottom offsets in onDestroy.
     */
    private var x = parseKeystoneRange("x")
    private var y = parseKeystoneRange("y")
    /**
     * Eight ints as x,y pairs: left-top 0-1, right-top 2-3, left-bottom 4-5, right-bottom 6-7.
     */
    private var data: IntArray? = null

    /**
     * Reloads coordinates from the view model. The center handle is redrawn even if the array is
     * not eight long; the corners are then left unchanged.
     */
    private fun init() {
        data = settingViewModel.projectionLiveData.projectionData.getPointCoordinate()
        Log.i(TAG, "KeystoneCfg init()!")
        handleCenter?.setCenterKeystone(
            settingViewModel.projectionLiveData.projectionData.manualTrapezoidX,
            settingViewModel.projectionLiveData.projectionData.manualTrapezoidY
        )
        if (data?.size == 8) {
            handleLeftTop?.setXY(data!![0], data!![1], KeystoneHandle.KEYSTONE_TYPE_LEFT_TOP)
            handleRightTop?.setXY(data!![2], data!![3], KeystoneHandle.KEYSTONE_TYPE_RIGHT_TOP)
            handleLeftBottom?.setXY(data!![4], data!![5], KeystoneHandle.KEYSTONE_TYPE_LEFT_BOTTOM)
            handleRightBottom?.setXY(data!![6], data!![7], KeystoneHandle.KEYSTONE_TYPE_RIGHT_BOTTOM)
        } else {
            Log.e(TAG, "KeystoneCfg data error!")
        }
    }

    private fun resetKeystone() {
        dlpX = 0
        dlpY = 0

        // dlpX and dlpY are zeroed first, so the next center move is compared against 0.
        settingViewModel.projectionLiveData.resetKeystone()
    }

    /**
     * Clamping comes before storing, so the view model only receives in-range corners; the
     * callbacks read trapCoordinateResult after this store.
     */
    private fun setCorrection() {
        hasAdjust = true
        correctData()
        settingViewModel.projectionLiveData.projectionData.setPointCoordinate(data)
    }

    // Keeps each corner (left-top, right-top, left-bottom, right-bottom as x,y pairs)
    // inside its own outer third of the keystone range.
    private fun correctData() {
        // Left and top values lie in 0..range/3, right and bottom in range*2/3..range. For x =
        // 1000, x/3 = 333 and x*2/3 = 666 (multiply first, then integer division), so a right-top
        // x of 500 becomes 666 and a left-top x of -4 becomes 0.
        if (data!![0] < 0) {
            data!![0] = 0
        } else if (data!![0] > x / 3) {
            data!![0] = x / 3
        }
        if (data!![1] < 0) {
            data!![1] = 0
        } else if (data!![1] > y / 3) {
            data!![1] = y / 3
        }

        if (data!![2] > x) {
            data!![2] = x
        } else if (data!![2] < x * 2 / 3) {
            data!![2] = x * 2 / 3
        }
        if (data!![3] < 0) {
            data!![3] = 0
        } else if (data!![3] > y / 3) {
            data!![3] = y / 3
        }

        if (data!![4] < 0) {
            data!![4] = 0
        } else if (data!![4] > x / 3) {
            data!![4] = x / 3
        }
        if (data!![5] > y) {
            data!![5] = y
        } else if (data!![5] < y * 2 / 3) {
            data!![5] = y * 2 / 3
        }

        if (data!![6] > x) {
            data!![6] = x
        } else if (data!![6] < x * 2 / 3) {
            data!![6] = x * 2 / 3
        }

        if (data!![7] > y) {
            data!![7] = y
        } else if (data!![7] < y * 2 / 3) {
            data!![7] = y * 2 / 3
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Offsets are reported in units of five: left x and top y from the zero edge (top y
        // negated), right x as value minus x, bottom y as y minus value. With x = 1920, a
        // right-top x of 1800 gives (1800 - 1920) / 5 = -24; division truncates toward zero, so -7
        // gives -1.
        if (hasAdjust && parseUserEvent()) {
            Log.d(TAG, "usr send userEventData")
            data?.let {
                val keyStoneCoordinate: IntArray = intArrayOf(
                    (it[0]) / 5,
                    (-it[1]) / 5,
                    (it[2] - x) / 5,
                    (-it[3]) / 5,
                    (it[4]) / 5,
                    ((y - it[5])) / 5,
                    (it[6] - x) / 5,
                    (y - it[7]) / 5
                )
                // This local `data` hides the coordinate field inside the let block; the eight
                // offsets become four "x,y" strings in corner order.
                val data = JGUserEventData()
                data.eventName = "Keystone_correction_value"
                data.eventCode = 57
                data.vstr1 = "${keyStoneCoordinate[0]},${keyStoneCoordinate[1]}"
                data.vstr2 = "${keyStoneCoordinate[2]},${keyStoneCoordinate[3]}"
                data.vstr3 = "${keyStoneCoordinate[4]},${keyStoneCoordinate[5]}"
                data.vstr4 = "${keyStoneCoordinate[6]},${keyStoneCoordinate[7]}"

                val messager = JGUserEventMessager.getInstance()
                messager.send(data)
                Log.d("usr", "$data")
            }
        }
    }

    companion object {
        const val TAG = "Keystone"
    }


    /**
     * An inner class, so the receiver can call init on this screen.
     */
    inner class InnerReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            Log.i(TAG, "dbg=Keystone===" + action + "====" + intent.getStringExtra("status"))
            if ("android.jmgo.action.auto.correction" == action) {
                // Other status values, or a missing extra, are ignored.
                if (intent.getStringExtra("status") == "stop") {
                    init()
                }
            }
        }
    }
}
