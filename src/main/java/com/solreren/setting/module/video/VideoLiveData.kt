/*
 * Keeps one process-wide VideoData, built from the DLP, picture and TV managers, and publishes it
 * to observers as LiveData. Settings screens call the change and set methods, which write fields
 * on that single object. Only some of them post afterwards; the others, such as changeNr,
 * changeMfc and the picture setters, change data without notifying observers until the next
 * initData. initData also runs whenever an observer becomes active. Because the same object is
 * posted each time, observers always read its current fields. changeHdr can also record a usage
 * count in shared preferences and send it as a user event.
 */
package com.solreren.setting.module.video

import android.arch.lifecycle.LiveData
import android.content.Context
import android.os.Handler
import com.solreren.middleware.projector.JmGODlpManager
import com.solreren.middleware.tv.JmGOPictureManager
import com.solreren.middleware.tv.JmGOTVManager
import com.solreren.setting.parseUserEvent
import com.solreren.setting.utils.Log
import com.solreren.userevent.JGUserEventData
import com.solreren.userevent.JGUserEventMessager

class VideoLiveData private constructor(private val app: Context) : LiveData<VideoData>() {
    companion object {
        @Volatile
        private var instance: VideoLiveData? = null
        /**
         * The volatile field lets the fast path skip the lock, and the second check inside the
         * lock stops two threads from both building an instance. Only the first caller's context
         * is ever kept.
         */
        fun getInstance(application: Context): VideoLiveData {
            return instance ?: synchronized(this) {
                return@synchronized instance ?: VideoLiveData(application).also { instance = it }
            }
        }
    }

    val videoData: VideoData
    init {
        val dlp = JmGODlpManager.getInstance(app)
        val picture = JmGOPictureManager.getInstance(app)
        val tv = JmGOTVManager.getInstance(app)
        videoData = VideoData(dlp, picture, tv, app)
    }

    /**
     * postValue hands the value to the main thread, so this may be called from any thread; several
     * posts before delivery collapse into one.
     */
    fun initData() {
        postValue(videoData)
    }

    override fun onActive() {
        super.onActive()
        initData()
    }

    override fun onInactive() {
        super.onInactive()
    }

    fun setThreeDimension(type: JmGOTVManager.ENUM_3D_MODE) {
        videoData.threeDimensionType = type
    }

    fun setPictureMode(mode: JmGOPictureManager.PICTURE_MODE) {
        setPictureMode(mode, false)
    }

    /**
     * The mode is written on a new background thread, and the colour temperature is set 200 ms
     * later through a Handler. Example: switching to NATURAL sets colorTemp 2, VIVID sets 0, and
     * other modes leave it unchanged. With isUpdate, the data is posted even when the mode did not
     * change.
     */
    fun setPictureMode(mode: JmGOPictureManager.PICTURE_MODE, isUpdate: Boolean) {
        if (mode != videoData.pictureMode) {
            // 更新图像模式
            kotlin.concurrent.thread(true, false, null, null, 0
            ) {
                synchronized(this) {
                    videoData.pictureMode = mode
                }
            }

            // Handler() binds to the calling thread's Looper, so this must be called on a thread
            // that has one. The delay is not tied to the background write finishing.
            Handler().postDelayed({
                if (mode == JmGOPictureManager.PICTURE_MODE.NATURAL) {
                    videoData.colorTemp = 2
                } else if (mode == JmGOPictureManager.PICTURE_MODE.VIVID) {
                    videoData.colorTemp = 0
                }
            }, 200)
        }
        if (isUpdate)
            postValue(videoData)
    }

    fun changeLeftRight(mode: Int) {
        videoData.leftRightSwitch = mode
        postValue(videoData)
    }

    fun changeDnlp(enable: Boolean) {
        videoData.dnlp = enable
        postValue(videoData)
    }

    /**
     * This sets the level without posting, and level 0 (off) is never counted. Example: a third
     * non-zero change, to level 3, stores hdrCount 3 and "hdr_middle".
     */
    fun changeHdr(mode: Int) {
        videoData.hdr = mode
        if(parseUserEvent()) {
            //USEREVENT
            if (mode != 0) {
                var strMode =
                    when (mode) {
                        1 -> {
                            "hdr_auto"
                        }
                        2 -> {
                            "hdr_low"
                        }
                        3 -> {
                            "hdr_middle"
                        }
                        4 -> {
                            "hdr_high"
                        }
                        else -> {
                            "off"
                        }
                    }
                val sp = app.getSharedPreferences("user_event_data", android.content.Context.MODE_PRIVATE)
                // One counter covers all non-zero modes together. commit writes synchronously, so
                // the new count is saved before the event is sent.
                var hdrCount = sp.getInt("hdrCount", 0) + 1
                val edit = sp.edit()
                edit.putInt("hdrCount", hdrCount)
                edit.putString("hdrcurmode", strMode)
                edit.commit()
                val eventData = JGUserEventData()
                eventData.eventCode = 55 //事件代码
                eventData.eventName = "hdr_count" //事件名称
                eventData.vstr1 = strMode // 当前工作模式
                eventData.vint1 = hdrCount //累计次数
                JGUserEventMessager.getInstance().send(eventData)
                Log.d("dev", "hrd_count=" + eventData.vint1 + ",hdrcurmode=" + eventData.vstr1)
            }
        }
    }

    /**
     * Both nr and nrm get the same level, and nothing is posted.
     */
    fun changeNr(mode: Int) {
        videoData.nr = mode
        videoData.nrm = mode
    }

    fun changeMfc(mode: Int) {
        videoData.mcdi = mode
    }

    fun changeCompatible(enable: Boolean) {
        videoData.compatible = enable
        postValue(videoData)
    }

    fun changeDelay(enable: Boolean) {
        videoData.delay = enable
        postValue(videoData)
    }

    /**
     * Each call writes on its own new thread, so rapid successive calls can apply in any order.
     */
    fun setColorTemp(value: Int) {
        kotlin.concurrent.thread(true, false, null, null, 0
        ) {
            videoData.colorTemp = value
        }
    }

    /**
     * Each of these picture setters marks userModeDataChnage before writing its value, and none of
     * them posts.
     */
    fun setBrightness(value: Int) {
        videoData.userModeDataChnage = true
        videoData.brightness = value
    }

    fun setContrast(value: Int) {
        videoData.userModeDataChnage = true
        videoData.contrast = value
    }

    fun setHue(value: Int) {
        videoData.userModeDataChnage = true
        videoData.hue = value
    }

    fun setSaturarion(value: Int) {
        videoData.userModeDataChnage = true
        videoData.saturarion = value
    }

    fun setSharpness(value: Int) {
        videoData.userModeDataChnage = true
        videoData.sharpness = value
    }

    fun resetWbGainOffset(){
        videoData.resetWbGainOffset = 0
    }

    fun changePCMode(enable: Boolean) {
        videoData.pcMode = enable
        postValue(videoData)
    }

}
