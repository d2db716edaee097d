/*
 * Drives a memory-cleanup screen: pressing the button kills background processes and plays a chain
 * of animations, then turns the button into a way back. Each stage's entry animation starts its
 * sector progress fill, the fill's end starts that stage's removal, and the removal's start brings
 * in the next stage, so stages overlap rather than wait. The chain runs system view, application
 * view, then the finish text and button. clearFinish records that the chain reached its end and
 * decides what the next click does.
 */
package com.solreren.setting.module.system

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.ActivityManager
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.solreren.setting.ModuleView
import com.solreren.setting.utils.Log
import com.solreren.setting.widget.SectorProgressView
import com.solreren.setting.x.R

class CleanCfg(context: Context) : ModuleView(context) {
    private val TAG = "CleanCfg"
    private lateinit var clearButton: Button
    private lateinit var systemProgress: SectorProgressView
    private lateinit var systemView: View
    private lateinit var applicationProgress: SectorProgressView
    private lateinit var applicationView: View
    private lateinit var apkProgress: SectorProgressView
    private lateinit var apkView: View
    private lateinit var finishTextView: TextView
    /**
     * Set once when the application view starts leaving and never reset, after which clicks
     * navigate back instead of cleaning again.
     */
    private var clearFinish: Boolean = false


    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.system_clean_cfg, null)
    }

    override fun onViewCreated(view: View) {
        view.findViewById<TextView>(R.id.third_item_title).text = resources.getString(R.string.system_clear_title)

        clearButton = view.findViewById(R.id.clear)

        systemProgress = view.findViewById(R.id.system_progress)
        systemView = view.findViewById(R.id.system_view)
        applicationProgress = view.findViewById(R.id.application_progress)
        applicationView = view.findViewById(R.id.application_view)
        apkProgress = view.findViewById(R.id.apk_progress)
        apkView = view.findViewById(R.id.apk_view)
        finishTextView = view.findViewById(R.id.finish)
        clearButton.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if(clearFinish){
                    settingViewModel.mainLiveData.data.mOperation=null
                    settingViewModel.mainLiveData.goBack()
                }else{
                    // Hiding the button first keeps a second click from restarting the chain; the
                    // button returns only as the finish button.
                    clearButton.visibility=View.GONE
                    startEnterAnimation(systemView)
                    // Cleaning does not wait for the animations; they only pace the visual
                    // feedback.
                    clearAllCache()
                }
            }
        })
    }

    private fun startClearAnimate(sectorProgress: SectorProgressView) {
        // ObjectAnimator reaches percent through a setPercent(Float) setter on SectorProgressView,
        // filling from 0 to 100 over PROGRESS_DELAY_TIME.
        val animator = ObjectAnimator.ofFloat(sectorProgress, "percent", 0.0f, 100f)
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {
                when (sectorProgress.getId()) {
                    R.id.system_progress -> {
                        startRemoveAnimate(systemView)
                    }
                    R.id.application_progress -> {
                        startRemoveAnimate(applicationView)
                    }
                    R.id.apk_progress -> {
                        startRemoveAnimate(apkView)
                    }
                }
            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationStart(animation: Animator?) {

            }

        })
        animator.setDuration(PROGRESS_DELAY_TIME)
        animator.start()
    }

    private fun startRemoveAnimate(target: View) {
        val set = AnimatorSet()
        // Slides up by VIEW_OFFSET while fading out; the enter animation mirrors this from
        // VIEW_OFFSET below, starting at half opacity.
        val positionAnimator = ObjectAnimator.ofFloat(target, "translationY", 0f, -VIEW_OFFSET)
        val alphaAnimator = ObjectAnimator.ofFloat(target, "alpha", 1f, 0f)
        set.play(positionAnimator).with(alphaAnimator)
        set.duration = REMOVE_DELAY_TIME
        set.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {
                target.visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationStart(animation: Animator?) {
                // Starting the next stage here overlaps it with this removal. Trace from the
                // click: the system fill ends at 1500 ms, the application view enters then and its
                // fill ends at 3000 ms, when the finish text and button enter, settling at 3500
                // ms.
                when (target.getId()) {
                    R.id.system_view -> {
                        startEnterAnimation(applicationView)
                    }
                    R.id.application_view -> {
                        startEnterAnimation(finishTextView)
                        clearFinish=true
                        clearButton.text =resources.getString(R.string.system_clear_finish)
                        startEnterAnimation(clearButton)
                        // Focus goes to the newly shown button so a key press can reach it without
                        // moving focus first.
                        clearButton.requestFocus()
                    }
                }
            }

        })
        set.start()
    }

    private fun startEnterAnimation(target: View) {
        // Visibility is set before the animation so a GONE view takes layout space and can be
        // drawn while it moves in.
        target.visibility = View.VISIBLE

        val set = AnimatorSet()
        val positionAnimator = ObjectAnimator.ofFloat(target, "translationY", VIEW_OFFSET, 0f)
        val alphaAnimator = ObjectAnimator.ofFloat(target, "alpha", 0.5f, 1f)
        set.play(positionAnimator).with(alphaAnimator)
        set.duration = REMOVE_DELAY_TIME
        set.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {

            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationStart(animation: Animator?) {
                // Each stage's fill starts as its view starts entering, so a fill and its entry
                // run together for the first 500 ms.
                when (target.getId()) {
                    R.id.system_view -> {
                        startClearAnimate(systemProgress)
                    }
                    R.id.application_view -> {
                        startClearAnimate(applicationProgress)
                    }
                    R.id.apk_view -> {
                        startClearAnimate(apkProgress)
                    }
                }
            }

        })
        set.start()
    }

    fun clearAllCache() {
        // Logs available and total memory in MiB before and after; for example 2147483648 bytes
        // divided by 1024 twice prints 2048.
        val am = mContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        am.getMemoryInfo(memoryInfo)
        Log.i(TAG, "Start The system MemoryInfo size =" + memoryInfo.availMem / 1024 / 1024 + "Mb / " + memoryInfo.totalMem / 1024 / 1024 + "Mb")
        val runningAppProcessInfo = am.runningAppProcesses
        // A null process list skips cleaning but still logs the end figures.
        if (runningAppProcessInfo != null) {
            var i = 0
            val runningAppSize = runningAppProcessInfo.size
            while (i < runningAppSize) {
                val appProcessInfo = runningAppProcessInfo[i]
                val pkgList = appProcessInfo.pkgList
                // Larger importance values mean less important processes, so only processes ranked
                // below visible, such as perceptible, service and cached ones, are touched.
                if (appProcessInfo.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                    val pkgSize = pkgList.size
                    for (i1 in 0 until pkgSize) {
                        Log.i(TAG, "get the app packanme =" + pkgList[i1])
                        // Core and system packages are never killed
                        when (pkgList[i1]) {
                            "com.android.externalstorage", "com.android.providers.downloads", "com.android.defcontainer",
                            "com.solreren.middleware.service", "com.hpplay.happyplay.aw", "com.solreren.launcher", "com.android.keychain",
                            "com.solreren.browser","com.solreren.setting.x","com.solreren.update","com.amlogic.osdoverlay","com.android.providers.userdictionary",
                            "com.solreren.imagebrowser","com.solreren.middleware.provider","com.android.providers.contacts","com.android.providers.calendar",
                            "com.android.providers.media"->continue
                        }

                        // The continue in the when jumps to the next package, so only unlisted
                        // packages reach this call, which needs the KILL_BACKGROUND_PROCESSES
                        // permission.
                        am.killBackgroundProcesses(pkgList[i1])
                    }
                }

                i++
            }
        }

        am.getMemoryInfo(memoryInfo)
        Log.i(TAG, "End The system MemoryInfo size =" + memoryInfo.availMem / 1024 / 1024 + "Mb / " + memoryInfo.totalMem / 1024 / 1024 + "Mb")

    }

    companion object{
        /**
         * Millisecond durations for one progress fill and for each slide, and the slide distance
         * in pixels.
         */
        const val PROGRESS_DELAY_TIME = 1500L
        const val REMOVE_DELAY_TIME = 500L
        const val VIEW_OFFSET = 50f
    }


}
