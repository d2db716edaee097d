/*
 * Keeps one shared ProjectionData per process and republishes it as LiveData after changes to
 * projection settings. Each change method writes a field of projectionData, then usually posts the
 * same object, so observers always receive one reference and read its current fields. A few
 * methods only write and leave publishing to a later call such as updateUI. The calibration
 * methods send values to dlpManager directly and publish nothing.
 */
package com.solreren.setting.module.projection

import android.arch.lifecycle.MutableLiveData
import android.content.Context
import android.widget.Toast
import com.solreren.middleware.projector.JmGODlpManager
import com.solreren.middleware.projector.JmGOOSConfig
import com.solreren.setting.utils.Log
import com.solreren.setting.x.R
import kotlin.concurrent.thread

class ProjectionLiveData private constructor(private val context: Context) :
    MutableLiveData<ProjectionData>() {

    companion object {
        /**
         * Volatile together with the synchronized block lets the double-checked lock see a fully
         * built instance; only the first caller's context is kept and later contexts are ignored.
         */
        @Volatile
        private var instance: ProjectionLiveData? = null

        fun getInstance(context: Context): ProjectionLiveData {
            return instance ?: synchronized(this) {
                instance ?: ProjectionLiveData(context).also { instance = it }
            }
        }
    }

    private val dlpManager = JmGODlpManager.getInstance(context)
    /**
     * Every post publishes this one object, so observers cannot compare old and new values, only
     * read the fields as they are now.
     */
    val projectionData = ProjectionData(context, dlpManager)

    override fun onActive() {
        super.onActive()
        // Republishing when an observer becomes active gives a newly shown screen the current
        // state without waiting for a change.
        postValue(projectionData)
    }

    fun resetConfigure() {
        projectionData.reset()
        this.postValue(projectionData)
    }

    fun changeZoom(zoom: Int) {
        projectionData.digitalZoom = zoom
        this.postValue(projectionData)
    }

    fun changeZoomTrapezoid(zoom: Int) {
        projectionData.digitalZoomTrapezoid = zoom
        this.postValue(projectionData)
    }

    fun changeModel(model: Int) {
        projectionData.model = model
    }

    fun updateUI() {
        this.postValue(projectionData)
    }

    fun changeRatio(ratio: Int) {
        projectionData.ratio = ratio
        this.postValue(projectionData)
    }

    fun changLight(light: Int) {
        // The write runs on a new thread, and nothing is posted here.
        thread {
            projectionData.light = light
        }
    }

    fun changNewLight(light: Int) {
        thread {
            projectionData.newLight = light
            this.postValue(projectionData)
        }
    }

    fun changLowBlueLight(lowBlueLight: Int) {
        Log.d("xyz changLowBlueLight ")

        projectionData.lowBlueLight = lowBlueLight
        this.postValue(projectionData)
    }

    fun changeGlare(b: Boolean) {
        projectionData.glare = b
        this.postValue(projectionData)
    }

    fun changeAutomaticTrapezoid(mode: Int) {
        projectionData.automaticTrapezoidUnified = mode
        this.postValue(projectionData)
    }

    /**
     * Turning auto trapezoid on clears automaticAlign to 0, and changAutomaticAlign does the
     * reverse: for example, changAutomaticAlign(2) sets automaticTrapezoid to false, then
     * automaticAlign to 2.
     */
    fun changAutomaticTrapezoid(b: Boolean) {
        projectionData.automaticTrapezoid = b
        if (b) {
            projectionData.automaticAlign = 0
        }
        this.postValue(projectionData)
    }

    fun changAutomaticAlign(b: Int) {
        if (0 != b) {
            projectionData.automaticTrapezoid = false
        }
        projectionData.automaticAlign = b
        this.postValue(projectionData)
    }

    fun changeTrapezoidX(x: Int) {
        projectionData.manualTrapezoidX = x
        // Assigning value dispatches at once and must run on the main thread, unlike postValue, so
        // observers see the new X before this returns.
        this.value = projectionData
    }

    fun changeTrapezoidY(y: Int) {
        projectionData.manualTrapezoidY = y
        this.value = projectionData
    }

    fun getTrapezoidYMax(): Int = projectionData.yMax


    fun changeTrapCoordinate(data: IntArray) {
        projectionData.setPointCoordinate(data)
        this.postValue(projectionData)
    }

    /**
     * mIsReset is set before the default corners are restored, then the eight offsets and both
     * manual values are zeroed and the result is published.
     */
    fun resetKeystone() {
        projectionData.mIsReset = true
        projectionData.setPointCoordinate(projectionData.defaultTrapCoordinate)
        projectionData.pointOffset = IntArray(8) { 0 }
        projectionData.manualTrapezoidY = 0
        projectionData.manualTrapezoidX = 0
        this.postValue(projectionData)
    }

    /**
     * Does the same steps as resetKeystone but posts nothing, so observers stay stale until
     * something else publishes.
     */
    fun resetAutoKeystone() {
        projectionData.mIsReset = true
        projectionData.setPointCoordinate(projectionData.defaultTrapCoordinate)
        projectionData.pointOffset = IntArray(8) { 0 }
        projectionData.manualTrapezoidY = 0
        projectionData.manualTrapezoidX = 0
    }

    //开始矫正水平度
    fun startGradienterCalibration(){
        // This goes to dlpManager, not through projectionData, so observers are not notified.
        dlpManager.set(160,1)
        Toast.makeText(context, R.string.calibration_tips, Toast.LENGTH_SHORT).show()
    }

    //自动侦测倾斜角而自动梯形矫正
    fun startAutoCalibration(){
        dlpManager.set(211,1)
    }

    //自动对焦电机校准
    fun resetAutoFocus(){
        dlpManager.set(150, JmGOOSConfig.DEV_VAL_AUTO_MOTOR_CMD.MOTOR_ATUO_CALIB.ordinal)
    }
}
