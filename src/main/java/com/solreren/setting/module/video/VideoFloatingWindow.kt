/*
 * Plays a bundled looping demo clip in an overlay window through a single shared instance.
 * showFloatingWindow picks the raw resource, registers a close receiver, builds fresh window
 * parameters and a new MediaPlayer, shows the clip's first frame as a still image, prepares the
 * player asynchronously and adds the overlay view. Once prepared, a background thread polls the
 * position and seeks back to 0 near the end. removeFloatingWindow, called directly or from the
 * close broadcast, undoes all of this under the instance lock. That lock is the one the polling
 * thread holds while it reads the player.
 */
package com.solreren.setting.module.video

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.drawable.BitmapDrawable
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import com.solreren.setting.utils.JgUtils
import com.solreren.setting.x.R

import java.io.IOException

/**
 * The constructor is private, so instances come only from getInstance.
 */
class VideoFloatingWindow private constructor(context:Context) {
    private var windowManager:WindowManager? = null
    private var layoutParams:WindowManager.LayoutParams?=null
    private var displayView: View?=null
    /**
     * Set on every showFloatingWindow call and unregistered in removeFloatingWindow, which only
     * reaches it after a show has set isPlaying.
     */
    private lateinit var closeReciever: CloseBroadcast
    private var uriString:String? = null

    private var mediaPlayer: MediaPlayer?=null
    var mContext:Context? = null
    @Volatile
    var isPlaying = false

    companion object {
        @Volatile
        private var instance: VideoFloatingWindow? = null
        /** Set false while a 3D mode is on. */
        var isRestoreFullScreen = true
        /** OSD layer; the 3D sub-items stay as they are while it is "0x4". */
        var osdLayer = ""

        /**
         * Double-checked creation: the context from the first call is kept for the life of the
         * process, and contexts passed later are ignored.
         */
        fun getInstance(context: Context) =
                instance ?: synchronized(this) {
                    instance ?: VideoFloatingWindow(context).also { instance = it }
                }
    }
    init {
        mContext = context
    }

    /**
     * Runs on every show, so each show gets new layout parameters and a new MediaPlayer. If
     * mContext is null, the unchecked cast of null to WindowManager throws.
     */
    private fun initMedia() {
        windowManager = mContext?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        layoutParams = WindowManager.LayoutParams()
        val metrics = DisplayMetrics()
        windowManager?.defaultDisplay?.getMetrics(metrics)
        // Only API 26 and 27 take TYPE_APPLICATION_OVERLAY; every other level, higher ones
        // included, takes TYPE_PHONE.
        if(android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.O || android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1){
            layoutParams?.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        }else{
            layoutParams?.type = WindowManager.LayoutParams.TYPE_PHONE
        }

        layoutParams?.format = PixelFormat.RGBA_8888
        layoutParams!!.gravity = Gravity.TOP

        // The window never takes key focus, and touches outside its bounds pass to the windows
        // behind it.
        layoutParams?.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        // LayoutParams() starts at MATCH_PARENT for both sizes, so when isContains("H760") is true
        // the overlay keeps full width and height.
        if (!JgUtils.isContains("H760")) {
            layoutParams?.width = 960
            layoutParams?.height = 540
        }
        layoutParams!!.y = (100)
        mediaPlayer = MediaPlayer()
    }

    /**
     * Any type other than "nr" or "mcdi", including an empty string, falls back to raw/imagevideo.
     */
    fun showFloatingWindow(type:String) {
        uriString = when (type) {
            "nr" -> "android.resource://${mContext?.packageName}/raw/imagenrvideo"
            "mcdi" -> "android.resource://${mContext?.packageName}/raw/imagememcvideo"
            else -> "android.resource://${mContext?.packageName}/raw/imagevideo"
        }

        // The receiver closes the overlay when the close action is broadcast.
        closeReciever = CloseBroadcast()
        val filter = IntentFilter()
        filter.addAction("action.com.jmgo.close.floatingWindow")
        mContext?.registerReceiver(closeReciever, filter)
        // initMedia must run before the listeners below, because it replaces mediaPlayer with a
        // fresh instance.
        initMedia()
        // Set before the permission check, so on M and later without overlay permission isPlaying
        // is still true. removeFloatingWindow can then unregister the receiver.
        isPlaying = true
        // Before M there is no runtime overlay permission to check, so the view is always built
        // and added.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            displayView = LayoutInflater.from(mContext).inflate(R.layout.layout_video, null)
            val surfaceView = displayView?.findViewById<View>(R.id.surfaceview) as SurfaceView
            val surfaceHolder = surfaceView.holder
            surfaceHolder.addCallback(object : SurfaceHolder.Callback {
                override fun surfaceCreated(holder: SurfaceHolder) {
                    // The surface exists only after the view is attached by addView, so the
                    // display is bound here rather than before preparing.
                    mediaPlayer?.setDisplay(surfaceHolder)
                }

                override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                }

                override fun surfaceDestroyed(holder: SurfaceHolder) {
                }
            })
            // The listener is set before prepareAsync so the prepared callback cannot be missed.
            mediaPlayer?.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
                override fun onPrepared(mp: MediaPlayer) {
                    mediaPlayer?.isLooping = true
                    mediaPlayer?.start()
                    mediaPlayer?.setOnInfoListener(MediaPlayer.OnInfoListener { mp, what, extra ->
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            // Handler() uses the looper of the thread that runs this callback.
                            // Clearing the still-frame background 100 ms after the first frame
                            // renders keeps the window from showing a blank surface.
                            Handler().postDelayed({
                                surfaceView.setBackgroundColor(Color.TRANSPARENT)
                            }, 100)
                        }
                        true
                    }
                    )
                    // Jump back to the start shortly before the end of the clip
                    Thread {
                        while (isPlaying) {
                            // Polls every 200 ms while isPlaying is true and seeks to 0 once 1000
                            // ms or less remain. For example, duration 10000 and position 9200
                            // leave 800, so playback restarts. The loop ends after
                            // removeFloatingWindow clears isPlaying. It releases the player under
                            // the same lock, so the player is read only while still playing.
                            synchronized(this@VideoFloatingWindow) {
                                if (isPlaying) {
                                    val video_time = mediaPlayer!!.duration - mediaPlayer!!.currentPosition
                                    if (video_time <= 1000) {
                                        mediaPlayer?.seekTo(0)
                                    }
                                }
                            }
                            Thread.sleep(200)
                        }
                    }.start()

                }
            })

            try {
                // The frame is the sync frame closest to 0 µs. It is shown as the background until
                // real video appears.
                val mmr = MediaMetadataRetriever()
                val uri = Uri.parse(uriString)
                mmr.setDataSource(mContext, uri)
                val bitmap = mmr.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                surfaceView.background = BitmapDrawable(bitmap)
                mediaPlayer?.setDataSource(mContext, uri)
                mediaPlayer?.prepareAsync()
            } catch (e: IOException) {
                Toast.makeText(mContext, "无法打开视频源", Toast.LENGTH_LONG).show()
            }

            windowManager?.addView(displayView, layoutParams)

        } else {
            // Without the permission, nothing is inflated or added, and displayView stays null.
            if (Settings.canDrawOverlays(mContext)) {
                displayView = LayoutInflater.from(mContext).inflate(R.layout.layout_video, null)
                val surfaceView = displayView?.findViewById<View>(R.id.surfaceview) as SurfaceView
                val surfaceHolder = surfaceView.holder
                surfaceHolder.addCallback(object : SurfaceHolder.Callback {
                    override fun surfaceCreated(holder: SurfaceHolder) {
                        mediaPlayer?.setDisplay(surfaceHolder)
                    }

                    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                    }

                    override fun surfaceDestroyed(holder: SurfaceHolder) {
                    }
                })

                mediaPlayer?.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
                    override fun onPrepared(mp: MediaPlayer) {
                        mediaPlayer?.isLooping = true
                        mediaPlayer?.start()
                        mediaPlayer?.setOnInfoListener(object : MediaPlayer.OnInfoListener {
                            override fun onInfo(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
                                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                                    Handler().postDelayed({
                                        surfaceView.setBackgroundColor(Color.TRANSPARENT)
                                    }, 100)
                                }
                                return true
                            }
                        })
                        // Jump back to the start shortly before the end of the clip
                        Thread(Runnable {
                            while (isPlaying) {
                                // Holding the instance monitor means removeFloatingWindow cannot
                                // release the player between the isPlaying check and the duration
                                // and position reads.
                                synchronized(this@VideoFloatingWindow) {
                                    if (isPlaying) {
                                        val video_time = mediaPlayer!!.duration - mediaPlayer!!.currentPosition
                                        if (video_time <= 1000) {
                                            mediaPlayer?.seekTo(0)
                                        }
                                    }
                                }
                                // The sleep runs outside the lock, so removeFloatingWindow can
                                // take the monitor between polls.
                                Thread.sleep(200)
                            }
                        }).start()

                    }
                })

                try {
                    val mmr = MediaMetadataRetriever()
                    val uri = Uri.parse(uriString)
                    mmr.setDataSource(mContext, uri)
                    val bitmap = mmr.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                    surfaceView.background = BitmapDrawable(bitmap)
                    mediaPlayer?.setDataSource(mContext, uri)
                    mediaPlayer?.prepareAsync()

                } catch (e: IOException) {
                    Toast.makeText(mContext, "无法打开视频源", Toast.LENGTH_LONG).show()
                }

                // Adding the view creates the surface, which fires surfaceCreated and binds the
                // player's display.
                windowManager!!.addView(displayView, layoutParams)
            }
        }
    }

    /**
     * Uses the same instance monitor as the polling threads.
     */
    @Synchronized
    fun removeFloatingWindow() {
        // The isPlaying check keeps a second call from removing the view or unregistering the
        // receiver twice. Without the overlay permission no view was added.
        if (isPlaying) {
            // Skipped when displayView is null, as when no overlay was added.
            displayView?.let { windowManager?.removeView(it) }
            displayView = null
            isPlaying = false
            // stop comes before release, and the field is nulled so the guarded reads in the
            // polling loop never see a released player.
            mediaPlayer?.stop()
            mediaPlayer?.release()
            mediaPlayer = null
            mContext?.unregisterReceiver(closeReciever)
        }
    }
    /**
     * Declared inner so onReceive can call the outer instance's removeFloatingWindow.
     */
    inner class CloseBroadcast : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            removeFloatingWindow()
        }
    }

}
