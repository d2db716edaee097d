/*
 * Hosts the full-screen settings UI as a Dialog that is also its own LifecycleOwner, so the
 * LiveData observers added in registerObserve follow show and dismiss. The constructor builds a
 * fixed key-to-ModuleBean map and fetches the shared SettingViewModel. onStart filters that map
 * into the navigation list based on what is in the foreground, moves the lifecycle to RESUMED, and
 * starts a per-second use counter and a one-minute inactivity dismissal. Callers enter through
 * show(action): some actions finish without the dialog, some select a module, and others push an
 * operation page through mainLiveData, whose observer adds it to thirdContainer. dismiss clears
 * popup and operation state, marks the lifecycle DESTROYED and adds the counted seconds to a
 * stored total.
 */
package com.solreren.setting

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Dialog
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LifecycleRegistry
import android.arch.lifecycle.Observer
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow

import com.solreren.middleware.tv.JmGOTVManager
import com.solreren.setting.module.advanced.AdvancedModule
import com.solreren.setting.module.advanced.FanCfg
import com.solreren.setting.module.advanced.FanCfgT866
import com.solreren.setting.module.advanced.HelperFunctionCfg
import com.solreren.setting.module.advanced.ShutdownDelayList
import com.solreren.setting.module.audio.AudioModule
import com.solreren.setting.module.audio.AudioOutCfg
import com.solreren.setting.module.bluetooth.BluetoothListCfg
import com.solreren.setting.module.bluetooth.BluetoothModule
import com.solreren.setting.module.bluetooth.sdk90.BluetoothListCfg90
import com.solreren.setting.module.individuation.IndividuationModule
import com.solreren.setting.module.net.EthernetCfg
import com.solreren.setting.module.net.NetModule
import com.solreren.setting.module.net.WifiListCfg
import com.solreren.setting.module.projection.AspectRatioCfg
import com.solreren.setting.module.projection.DigitalZoomCfg
import com.solreren.setting.module.projection.KeystoneCfg
import com.solreren.setting.module.projection.LightCfg
import com.solreren.setting.module.projection.ProjectionModelCfg
import com.solreren.setting.module.projection.ProjectionModule
import com.solreren.setting.module.signal.SignalModule
import com.solreren.setting.module.signal.SignalStartupCfg
import com.solreren.setting.module.system.CleanCfg
import com.solreren.setting.module.system.IMECfg
import com.solreren.setting.module.system.LanguageCfg
import com.solreren.setting.module.system.RecoveryCfg
import com.solreren.setting.module.system.StartupCfg
import com.solreren.setting.module.system.SystemInfoCfg
import com.solreren.setting.module.system.SystemModule
import com.solreren.setting.module.video.PictureModeCfg
import com.solreren.setting.module.video.ThreeDimensionCfg
import com.solreren.setting.module.video.VideoModule
import com.solreren.setting.utils.JgUtils
import com.solreren.setting.utils.Log
import com.solreren.setting.vm.MainData
import com.solreren.setting.vm.PopData
import com.solreren.setting.vm.SettingViewModel
import com.solreren.setting.widget.ConfigLinearLayout
import com.solreren.setting.widget.Nav2
import com.solreren.setting.widget.PageFrameLayout
import com.solreren.setting.x.R

import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

/**
 * The LifecycleRegistry is driven by hand: CREATED in onCreate, RESUMED in onStart and DESTROYED
 * in dismiss. Marking DESTROYED makes LiveData drop the observers bound to this owner, which is
 * why onStart registers them again on every show.
 */
class LifecycleDialog(context: Context) : Dialog(context, R.style.MyDialog), LifecycleOwner {
    private val mLifecycleRegistry = LifecycleRegistry(this)
    override fun getLifecycle(): Lifecycle {
        return mLifecycleRegistry
    }

    /**
     * Declared before the init block, and Kotlin runs initializers in declaration order, so this
     * is already set when initModuleMap reads strings through it.
     */
    private val resources: Resources = context.resources

    /**
     * The navigation column. It is hidden while an operation page fills thirdContainer and shown
     * again on back or when a module is selected.
     */
    private lateinit var left: View
    private lateinit var mainContainer: View

    /**
     * secondContainer holds the view of the selected module. thirdContainer stacks operation pages
     * pushed through mainLiveData.
     */
    private lateinit var secondContainer: ConfigLinearLayout
    private lateinit var thirdContainer: PageFrameLayout
    /**
     * The filtered navigation list. It is assigned only in initView when the foreground type
     * changes, and getModuleIndex searches it by title.
     */
    private lateinit var modules: MutableList<ModuleBean>

    private var dialogIn: Animation? = null
    private lateinit var navIn: Animation
    private lateinit var secondIn: Animation
    private var dialogOut: Animation? = null
    /**
     * Built once in init, so each module object lives as long as the dialog and is reused across
     * shows. Its keys are matched against the list from parseModule, which sets both which modules
     * appear and their order.
     */
    private lateinit var moduleMap: Map<String, ModuleBean>

    /**
     * A shared instance. Its LiveData values outlive a single show, which is why onStart resets
     * the request flags before observing again.
     */
    private var vm: SettingViewModel


    /**
     * Called from onCreate. navIn is replayed every time showLeftView runs.
     */
    private fun initAnimation() {
        dialogIn = AnimationUtils.loadAnimation(getContext(), R.anim.dialog_in)
        navIn = AnimationUtils.loadAnimation(getContext(), R.anim.nav_left_in)
        secondIn = AnimationUtils.loadAnimation(getContext(), R.anim.second_left_in)
    }

    /**
     * Only showing the navigation column is animated; hideLeftView hides it at once.
     */
    private fun showLeftView() {
        left.visibility = View.VISIBLE
        left.startAnimation(navIn)
    }

    private fun hideLeftView() {
        left.visibility = View.GONE
    }


    companion object {
        /**
         * MSG_DISSMISS_SETTINGS is the message code for the inactivity timeout. INOPERATION_TIME
         * is 1 * 60 * 1000 = 60000 ms. The reason strings are compared in initView: BACKKEY resets
         * the page on the next show, HOMEKEY keeps it.
         */
        const val MSG_DISSMISS_SETTINGS = 0
        const val INOPERATION_TIME = 1 * 60 * 1000L
        const val DISSMISS_REASON_HOMEKEY = "homekey"
        const val DISSMISS_REASON_BACKKEY = "backkey"
    }

    /**
     * Every module is constructed up front with this dialog as its owner. The order of entries
     * here has no effect, because initView walks the parseModule list instead.
     */
    private fun initModuleMap() {
        moduleMap = mapOf(
            Pair(
                "video",
                ModuleBean(
                    resources.getString(R.string.video),
                    R.drawable.icon_video,
                    VideoModule(context, this)
                )
            ),
            Pair(
                "prj",
                ModuleBean(
                    resources.getString(R.string.projection),
                    R.drawable.icon_projection,
                    ProjectionModule(context, this)
                )
            ),
            Pair(
                "net",
                ModuleBean(
                    resources.getString(R.string.net),
                    R.drawable.icon_net,
                    NetModule(context, this)
                )
            ),
            Pair(
                "bt",
                ModuleBean(
                    resources.getString(R.string.bluetooth),
                    R.drawable.icon_bluetooth,
                    BluetoothModule(context, this)
                )
            ),
            Pair(
                "src",
                ModuleBean(
                    resources.getString(R.string.signal),
                    R.drawable.icon_signal,
                    SignalModule(context, this)
                )
            ),
            Pair(
                "audio",
                ModuleBean(
                    resources.getString(R.string.audio),
                    R.drawable.icon_audio,
                    AudioModule(context, this)
                )
            ),
            Pair(
                "sys",
                ModuleBean(
                    resources.getString(R.string.system),
                    R.drawable.icon_system,
                    SystemModule(context, this)
                )
            ),
            Pair(
                "adv",
                ModuleBean(
                    resources.getString(R.string.advanced),
                    R.drawable.icon_advance,
                    AdvancedModule(context, this)
                )
            ),
            Pair(
                "inde",
                ModuleBean(
                    resources.getString(R.string.individuation),
                    R.drawable.icon_individuation,
                    IndividuationModule(context, this)
                )
            )
        )
    }


    /**
     * The hardware-acceleration flag is set on the window before super.onCreate. After the
     * registry reaches CREATED, the layout is inflated, views are bound and the window is sized to
     * the full display as a system alert window.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d("LifecycleDialog", "Life dialog onCreate")
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )
        super.onCreate(savedInstanceState)
        // markState sets CREATED directly, and the ON_CREATE event then notifies any observers
        // already added.
        mLifecycleRegistry.markState(Lifecycle.State.CREATED)
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        initAnimation()
        // Window features must be requested before content is set, so this call has to stay ahead
        // of setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_main)

        left = findViewById(R.id.left_view)
        mainContainer = findViewById(R.id.main_container)
        secondContainer = findViewById<ConfigLinearLayout>(R.id.second_container)
        thirdContainer = findViewById(R.id.operation_container)

        //设置布局充满全屏
        val wm = context.resources.displayMetrics
        // Full display pixel size, copied into the window attributes so the dialog covers the
        // whole screen.
        val w = wm.widthPixels
        val h = wm.heightPixels
        val params = window?.attributes
        params?.width = w
        params?.height = h
        window?.attributes = params
        window?.attributes!!.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    /**
     * Does a linear scan on the localized title that showActionCfg passes in. It returns 0 when
     * nothing matches, so a module left out by initView's filtering (for example projection while
     * another app is in front) selects the first entry instead.
     */
    private fun getModuleIndex(title: String): Int {
        for (i in 0 until modules.size) {
            if (modules.get(i).title == title) {
                return i
            }
        }
        return 0
    }


    /**
     * Called on every onStart after the request flags are cleared. Observers from the previous
     * show were already dropped when dismiss marked the registry DESTROYED.
     */
    @SuppressLint("ResourceAsColor")
    private fun registerObserve() {

        // Handles one request per change, in this priority: background, exit, goBack, dismiss,
        // then page push. Each flag is cleared before it is acted on, so when LiveData delivers
        // the same value again to a new observer the request does not fire twice.
        vm.mainLiveData.observe(this, object : Observer<MainData> {
            override fun onChanged(data: MainData?) {
                if (data != null) {
                    if (data.backgroundResourceId != null) {
                        mainContainer.setBackgroundResource(data.backgroundResourceId!!)
                        // Clearing the id lets the next change reach the later branches. Any other
                        // flags set in this same value wait until then.
                        data.backgroundResourceId = null
                    } else if (data.exit) {
                        data.exit = false
                        // Exit counts as a back-key close, so the next onStart resets the page.
                        // The dismiss branch below uses HOMEKEY, which keeps the page as it was.
                        dissmissReason = DISSMISS_REASON_BACKKEY
                        this@LifecycleDialog.dismiss()
                    } else if (data.goBack) {
                        data.goBack = false
                        this@LifecycleDialog.onBackPressed()
                    } else if (data.dismiss) {
                        data.dismiss = false
                        dissmissReason = DISSMISS_REASON_HOMEKEY
                        this@LifecycleDialog.dismiss()
                    } else {
                        // Pushing a page hides the navigation column. The page view comes from the
                        // operation stored by setOperation.
                        if (data.mOperation != null) {
                            if (left.visibility == View.VISIBLE) {
                                hideLeftView()
                            }
                            thirdContainer.addPage(data.mOperation!!.view)
                        }
                        // shape_bg stays in place until onBackPressed restores main_bg_color and
                        // clears the flag.
                        if (data.isTransparent) {
                            mainContainer.setBackgroundResource(R.drawable.shape_bg)
                        }
                    }
                }
            }
        })

        // Forwards every PopData change to showPopupWindow, including the hide request that
        // dismiss sends.
        vm.popLiveData.observe(this, object : Observer<PopData> {
            override fun onChanged(data: PopData?) {
                if (data != null) {
                    showPopupWindow(data.show, data.type, data.childView, data.anchorView)
                }
            }

        })
    }

    /**
     * Created the first time a popup is shown and reused afterwards. The two margins are dimension
     * pixel offsets used by the position helpers.
     */
    private var mPopupWindow: PopupWindow? = null
    private val marginHeight = context.resources.getDimensionPixelOffset(R.dimen.pop_marginHeight)
    private val marginWidth = context.resources.getDimensionPixelOffset(R.dimen.pop_marginWidth)
    /**
     * Type 1 places the popup beside the anchor with a tip arrow; type 2 centres it above the
     * anchor. When show is true, any other type or a null view does nothing; when show is false,
     * the current popup is dismissed.
     */
    private fun showPopupWindow(show: Boolean, type: Int, childView: View?, anchorView: View?) {
        if (show) {
            if (type >= 1 && type <= 2 && childView != null && anchorView != null) {
                if (mPopupWindow == null) {
                    mPopupWindow =
                        PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

                    // A non-focusable popup leaves input focus with the dialog window, so key
                    // events keep reaching dispatchKeyEvent and resetting the timeout.
                    mPopupWindow?.isFocusable = false

                } else {
                    // A reused popup is dismissed first so its content can be replaced and it can
                    // be shown again at a new position.
                    mPopupWindow?.dismiss()
                }

                var root: View? = null
                // For type 2, childView is detached from any earlier parent and measured
                // unconstrained. The root then gets a fixed width equal to the child's natural
                // width.
                if (type != 1) {
                    root = LayoutInflater.from(context).inflate(R.layout.pop_root_layout_h, null)
                    (childView.parent as? ViewGroup)?.removeView(childView)
                    childView.measure(
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    )
                    (root as ViewGroup).addView(
                        childView, 0,
                        ViewGroup.LayoutParams(childView.measuredWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
                    )
                } else {
                    root = LayoutInflater.from(context).inflate(R.layout.pop_root_layout, null)
                    if (childView.parent != null) (childView.parent as ViewGroup).removeAllViews()
                    (root as ViewGroup).addView(childView)
                }


                // The position helpers measure root as the content, so it must be set before they
                // run.
                mPopupWindow?.contentView = root
                var pos: IntArray? = null
                if (type != 1) {
                    // Chosen by the same type test used to build root.
                    pos = calculatePopWindowPos2(anchorView, root)
                } else {
                    pos = calculatePopWindowPos(anchorView, root)
                }

                //显示PopupWindow
                mPopupWindow?.showAtLocation(anchorView, Gravity.TOP or Gravity.START, pos!![0], pos[1])

            }
        } else {
            mPopupWindow?.dismiss()
        }


    }

    /**
     * Places the popup to the right of the anchor, separated by marginWidth, with its top aligned
     * to the anchor. It moves the popup up if it would pass screenHeight, then shifts the tip so
     * its centre lines up with the anchor's centre. The content must contain a system_info_tip
     * ImageView whose parent is a LinearLayout, or the non-null type or the cast fails.
     */
    private fun calculatePopWindowPos(anchorView: View, contentView: View): IntArray {
        val windowPos = IntArray(2)
        val anchorLoc = IntArray(2)
        // 获取锚点View在屏幕上的左上角坐标位置
        anchorView.getLocationOnScreen(anchorLoc)
        val anchorHeight = anchorView.height
        // 获取屏幕的高宽
        val screenHeight = resources.displayMetrics.heightPixels - marginHeight
        // 计算contentView的高宽
        contentView.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        // Measured height with no constraints. A popup taller than screenHeight makes the clamp
        // below produce a negative y.
        val windowHeight = contentView.measuredHeight
        Log.d("LifecycleDialog","sssss   ${contentView.measuredWidth}  x ${contentView.measuredHeight} ")

        windowPos[0] = anchorLoc[0] + anchorView.width + marginWidth
        windowPos[1] = anchorLoc[1]

        if (windowPos[1] + windowHeight > screenHeight) {
            // Example: anchor top 500, popup height 400, screenHeight 720. Since 900 > 720, the
            // top becomes 320.
            windowPos[1] = screenHeight - windowHeight
        }

        var tip : ImageView =  contentView.findViewById<ImageView>(R.id.system_info_tip)
        val marginLayoutParams = tip.layoutParams as LinearLayout.LayoutParams
        // Continuing the example with anchor height 80 and tip height 20: the top margin is 500 +
        // 40 - 320 - 10 = 210, which keeps the tip level with the anchor's middle.
        marginLayoutParams.setMargins(0,  anchorLoc[1]+anchorHeight/2-windowPos[1]-(tip.measuredHeight/2), 0, 0)
        tip.layoutParams =  marginLayoutParams

        Log.d("LifecycleDialog","sssss   ${windowPos[0]}  x ${windowPos[1]} ")
        return windowPos
    }

    /**
     * Centres the popup horizontally over the anchor and places it above, separated by
     * marginWidth. The result is not clamped to the screen.
     */
    private fun calculatePopWindowPos2(anchorView: View, contentView: View): IntArray {
        val windowPos = IntArray(2)
        val anchorLoc = IntArray(2)
        // 获取锚点View在屏幕上的左上角坐标位置
        anchorView.getLocationOnScreen(anchorLoc)
        // 计算contentView的高宽
        contentView.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val windowHeight = contentView.measuredHeight
        val windowWidth = contentView.measuredWidth

        // Example: anchor x 300, width 100, popup width 200 gives 300 - (200 - 100) / 2 = 250.
        // Integer division drops half pixels.
        windowPos[0] = anchorLoc[0] - (windowWidth - anchorView.width)/2
        // marginWidth is also used here as the vertical gap between the popup bottom and the
        // anchor top.
        windowPos[1] = anchorLoc[1]-windowHeight - marginWidth

        return windowPos
    }

    /**
     * The ACTION_CLOSE_SYSTEM_DIALOGS broadcast asks other system dialogs to close before settings
     * appears. initView runs before the lifecycle reaches RESUMED, so the navigation list is ready
     * before observers receive data.
     */
    override fun onStart() {
        val i = Intent()
        i.putExtra("reason", "SETTINGS_SHOWING")
        i.action = Intent.ACTION_CLOSE_SYSTEM_DIALOGS
        context.sendBroadcast(i)


        initView()
        super.onStart()
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        mLifecycleRegistry.markState(Lifecycle.State.RESUMED)
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)

        // Counts seconds while the dialog is shown. The first run has no delay, so a show lasting
        // 2.5 s counts 3 (runs at 0, 1000 and 2000 ms). enterTime is written on the timer thread
        // and read in dismiss.
        timer = Timer()
        timerTask = object : TimerTask() {
            override fun run() {
                enterTime++
            }
        }
        timer?.schedule(
            timerTask, 0,
            1000
        )


        // Requests made while the dialog was closed are dropped; the observer would get them again now.
        vm.mainLiveData.data.dismiss = false
        vm.mainLiveData.data.exit = false
        vm.mainLiveData.data.goBack = false
        // Must come after the flag resets so the value delivered again on registration does not
        // close or go back.
        registerObserve()
        // Menu mode leaves the navigation column up. Any other action hides it and is routed
        // through showActionCfg.
        if (action == "android.intent.action.LONG_PRESS_MENU_KEY") {
            if (left.visibility == View.VISIBLE) {
                showLeftView()
            }
        } else {
            if (left.visibility == View.VISIBLE) {
                hideLeftView()
            }
            showActionCfg(action)
        }
        // Starts the one-minute inactivity dismissal, replacing any pending one.
        handler.removeMessages(MSG_DISSMISS_SETTINGS)
        handler.sendEmptyMessageDelayed(MSG_DISSMISS_SETTINGS, INOPERATION_TIME)
        Log.d("LifecycleDialog", "Life dialog onStart")
    }

    /**
     * Public and read by initView on the next onStart. Its default is BACKKEY, and the first
     * onStart rebuilds the list regardless because topType starts at -1.
     */
    var dissmissReason = DISSMISS_REASON_BACKKEY
    /**
     * Hides the popup and drops the current operation before closing. It then marks the lifecycle
     * DESTROYED, which removes the observers, cancels the pending timeout, and adds this session's
     * seconds to the stored use time.
     */
    override fun dismiss() {
        Log.d("LifecycleDialog", "Life dialog dismiss")
        vm.popLiveData.setPopData(false, 0, null, null)
        vm.mainLiveData.data.mOperation = null
        super.dismiss()
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        mLifecycleRegistry.markState(Lifecycle.State.DESTROYED)
        handler.removeMessages(MSG_DISSMISS_SETTINGS)
        context.sendBroadcast(Intent("action.com.jmgo.close.floatingWindow"))

        // MODE_WORLD_READABLE is only used below Android N; from N on the platform throws a
        // SecurityException for it in apps targeting N or later.
        val sp = context.getSharedPreferences("jmgo_settings",
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) android.content.Context.MODE_WORLD_READABLE else android.content.Context.MODE_PRIVATE)
        // A running total in seconds, since enterTime grows by one each second. Example: stored
        // 120 plus a 45-second session gives 165.
        var time = sp.getLong("use_time", 0)
        time =time + enterTime
        Log.d("LifecycleDialog", "Life dialog onDetachedFromWindow"+time)
        sp.edit().putLong("use_time", time).apply()
        sp.edit().commit()

        // The timer and task are cleared and the counter reset to zero, so the next onStart starts
        // a fresh count.
        timer?.cancel()
        timer = null
        timerTask?.cancel()
        timerTask = null
        enterTime = 0
    }

    private var enterTime = 0.toLong()
    private var timer: Timer? = null
    private var timerTask: TimerTask? = null

    /**
     * Treats the listed foreground packages as the native environment, which gives TOP_LAUNCHER.
     * For the first launcher package, this holds only when the displayed activity name lacks
     * JgPlayerAcivity. Outside the native environment, the result is TOP_HDMI when isSignalTop is
     * true and TOP_OTHER_APP otherwise.
     */
    private fun getTopTaskType(): Int {
        val currentPkg = JgUtils.getJgUtilsInstances(context).getCurrentPackage()
        var isNativeEnv = ("com.solreren.launcher" == (currentPkg)
                || "com.screeneo.app.Launcher" == (currentPkg)
                || "com.solreren.setting.x" == (currentPkg)
                || "com.solreren.browser" == (currentPkg)
                || "com.solreren.launcher.x" == (currentPkg) || "com.solreren.simple_launcher" == (currentPkg) || "com.alibaba.dingtalk.focus" == (currentPkg) || "com.thinewtec.launcher3" == (currentPkg)
                || "com.solreren.hotel"==(currentPkg))
        if ("com.solreren.launcher" == currentPkg) {
               val topActivity = JgUtils.getJgUtilsInstances(context).getDisplayActivity()
               isNativeEnv = !(topActivity.contains("JgPlayerAcivity"))
                Log.d("LifecycleDialog", "jdoe topActivity:" + JgUtils.getJgUtilsInstances(context).getDisplayActivity())
        }
        var topType = TOP_LAUNCHER//native
        if (!isNativeEnv) {
            topType = if (JgUtils.getJgUtilsInstances(context).isSignalTop()) {
                TOP_HDMI
            } else {
                TOP_OTHER_APP
            }

        }
        return topType
    }

    /**
     * -1 matches no type, so the first initView always builds the navigation list.
     */
    private var topType = -1

    /**
     * Rebuilds the module list, clears pages and resets the background only when the foreground
     * type differs from the last show. Otherwise it keeps the existing list, and a back-key close
     * only resets pages and selects the first module.
     */
    private fun initView() {
        val type = getTopTaskType()
        if (topType != type) {
            topType = type
            modules = ArrayList<ModuleBean>()
            val moduleList = parseModule()
            modules.clear()
            vm.mainLiveData.clearMainData()
            thirdContainer.removeAllViews()
            mainContainer.setBackgroundResource(R.drawable.main_bg_color)
            thirdContainer.visibility = View.GONE
            left.visibility = View.VISIBLE
            // Outside the native environment the individuation module is skipped, and bluetooth
            // and projection pass the extra checks below.
            if (topType == TOP_OTHER_APP || topType == TOP_HDMI) {
                for (i in 0 until moduleList.size) {
                    val key = moduleList.get(i)
                    // "inde" is left out here; "bt" and "prj" are only added under extra conditions
                    if ("inde" != key && "prj" != key && "bt" != key && moduleMap.get(key) != null) {
                        modules.add(moduleMap.get(key)!!)
                    } else if ("bt" == key) {
                        // When a signal source is in front, bluetooth also needs isHdmiBtEnable.
                        // With another app in front it is always added.
                        if (JgUtils.getJgUtilsInstances(context).isSignalTop()) {
                            if (isHdmiBtEnable() && moduleList.contains("bt")) {
                                modules.add(moduleMap.get("bt")!!)
                            }
                        } else if (moduleList.contains("bt")) {
                            modules.add(moduleMap.get("bt")!!)
                        }
                    } else if ("prj" == key) {
                        // Projection is left out when parseProjectionOnlyLauncher is true or the
                        // device name contains C72 or C730. The second check adds it only on a
                        // device named exactly C730 with a factory app on top. The first check
                        // already excludes C730, so the two never both add.
                        if (!parseProjectionOnlyLauncher() && Build.DEVICE.contains("C72") == false && Build.DEVICE.contains(
                                "C730"
                            ) == false
                        ) {
                            modules.add(moduleMap.get("prj")!!)

                        }
                        if (Build.DEVICE =="C730"&& isFactoryTop()){
                            modules.add(moduleMap.get("prj")!!)
                        }
                    }
                }
            } else {
                // The native environment shows every listed key that has a map entry, in list
                // order.
                for (i in 0 until moduleList.size) {
                    val key = moduleList.get(i)
                    if (moduleMap.get(key) != null ) {
                        Log.d("LifecycleDialog", "module  " + moduleMap.get(key))
                        modules.add(moduleMap.get(key)!!)
                    }
                }
            }

            val list_module = findViewById<Nav2>(R.id.list_module)
            // Selecting a navigation item replaces the whole content of secondContainer with that
            // module's view.
            list_module.setItemSelectorListener { view, bean ->
                secondContainer.removeAllViews()
                secondContainer.addView(bean.moduleView.view)
            }
            list_module.setData(modules.toTypedArray())
        }
        // A back-key close returns the next show to its start: no pages, default background,
        // navigation visible, first module selected.
        if (dissmissReason == DISSMISS_REASON_BACKKEY) {
            vm.mainLiveData.clearMainData()
            thirdContainer.removeAllViews()
            mainContainer.setBackgroundResource(R.drawable.main_bg_color)
            thirdContainer.visibility = View.GONE
            left.visibility = View.VISIBLE
            findViewById<Nav2>(R.id.list_module).setSelectorIndex(0)
        }
    }

    override fun onStop() {
        super.onStop()
        Log.d("LifecycleDialog", "Life dialog onStop")
    }

    /**
     * Uses only the first entry of getRunningTasks(1); an empty list means no factory app on top.
     */
    private fun isFactoryTop():Boolean{
         // Only the first entry of getRunningTasks(1) is checked.
         var activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
         var runningTaskInfos = activityManager.getRunningTasks(1)
         if (runningTaskInfos.isEmpty()) return false
         // Requires an exact match with one of the two factory package names.
         return runningTaskInfos.get(0).topActivity.getPackageName() == "com.solreren.factory"||runningTaskInfos.get(0).topActivity.getPackageName() == "com.solreren.factory.menu"

    }
    /**
     * The last requested action. The menu value means full menu mode; showSelectAction and
     * onBackPressed switch back to it.
     */
    var action = "android.intent.action.LONG_PRESS_MENU_KEY"
    /**
     * After a direct action the first back returns to menu mode, clears pages and lets Dialog
     * handle the back press. When thirdContainer.onBack returns false the dialog closes with the
     * BACKKEY reason. Otherwise, if the page container has ended up hidden, the background,
     * navigation and module focus are restored.
     */
    override fun onBackPressed() {
        if (action != "android.intent.action.LONG_PRESS_MENU_KEY") {
            action = "android.intent.action.LONG_PRESS_MENU_KEY"
            thirdContainer.removeAllViews()
            super.onBackPressed()

        }

        if (thirdContainer.onBack() == false) {
            dissmissReason = DISSMISS_REASON_BACKKEY
            super.onBackPressed()
        } else if (thirdContainer.visibility != View.VISIBLE) {
            // Undoes the transparent background that the observer set for the 3D page.
            if (vm.mainLiveData.data.isTransparent) {
                mainContainer.setBackgroundResource(R.drawable.main_bg_color)
                vm.mainLiveData.data.isTransparent = false
            }
            showLeftView()
            // mModuleItemId names the navigation item to refocus. A missing view is skipped by the
            // safe call.
            findViewById<View>(vm.mainLiveData.data.mModuleItemId)?.requestFocus()
        }
    }

    /**
     * Each key moves the inactivity deadline one minute ahead. Example: a key at 50 s moves the
     * close from 60 s to 110 s.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        handler.removeMessages(MSG_DISSMISS_SETTINGS)
        handler.sendEmptyMessageDelayed(MSG_DISSMISS_SETTINGS, INOPERATION_TIME)

        return super.dispatchKeyEvent(event)
    }

    /**
     * Touches reset the deadline in the same way as keys.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        handler.removeMessages(MSG_DISSMISS_SETTINGS)
        handler.sendEmptyMessageDelayed(MSG_DISSMISS_SETTINGS, INOPERATION_TIME)
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Returning false lets Handler's own handleMessage run as well. The reason is only read at the
     * next onStart, so setting it after dismiss still applies.
     */
    private val handler = Handler(object : Handler.Callback {
        override fun handleMessage(msg: Message?): Boolean {
            if (msg!!.what === MSG_DISSMISS_SETTINGS) {
                this@LifecycleDialog.dismiss()
                dissmissReason = DISSMISS_REASON_BACKKEY
            }
            return false;
        }
    })

    /**
     * Runs after the property initializers above it, so resources and the handler exist before the
     * modules are built.
     */
    init {
        initModuleMap()
        vm = SettingViewModel.getInstance(context)
    }

    /**
     * Some actions finish without showing the dialog: the file manager starts, or the source
     * switches to HDMI. Wi-Fi and Ethernet stop when the net options lack wlan or eth. 3D stops in
     * the native environment, when the video options lack thrD, or when isFastClick(3000) reports
     * a repeat. All other actions fall through to be shown.
     */
    fun show(action: String) {
        Log.d("LifecycleDialog", "show dialog action:" + action)

        when (action) {
            "android.media.FILE" -> {
                startFileManager()
                return
            }
            "android.intent.action.LONG_PRESS_MENU_KEY", "android.settings.SETTINGS" -> {
                this.action = "android.intent.action.LONG_PRESS_MENU_KEY"
                show()
                return
            }
            "android.settings.WIFI_SETTINGS" -> {
                if (!parseNetOption().contains("wlan")) {
                    return
                }
            }
            "android.settings.ETHERNET_SETTINGS" -> {
                if (!parseNetOption().contains("eth")) {
                    return
                }
            }
            "android.settings.SOURCE_SETTINGS" -> {
                vm.signalLiveData.setSource(JmGOTVManager.TV_SOURCE.HDMI)
                return
            }
            "android.intent.action.SETTINGS_3D", "android.intent.action.ONE_KEY_3D" -> {
                if (getTopTaskType() == TOP_LAUNCHER || !parseVideoOption().contains("thrD") || JgUtils.isFastClick(3000)) {
                    return
                }
            }
        }

        // When already showing, pages are cleared and the new action is routed at once. Menu mode
        // is kept if it was active, so back later returns to the menu rather than closing.
        if (isShowing) {
            thirdContainer.removeAllViews()
            showActionCfg(action)
            this.action = if (this.action == "android.intent.action.LONG_PRESS_MENU_KEY") "android.intent.action.LONG_PRESS_MENU_KEY" else action
        } else {
            // onStart reads this field, so it must be set before show().
            this.action = action
            show()
        }
    }

    /**
     * Module-level actions select a navigation entry by localized title. Page actions push an
     * operation through mainLiveData. Any other action only ensures the navigation column is
     * visible.
     */
    private fun showActionCfg(action: String) {
        when (action) {
            "android.settings.IMAGE" -> {
                val moduleName = context.getString(R.string.projection)
                showSelectAction(moduleName)
                return
            }
            "android.settings.SIGNAL_SOURCE" -> {
                val moduleName = context.getString(R.string.signal)
                showSelectAction(moduleName)
                return
            }
            "android.settings.SOUND_SETTINGS" -> {
                val moduleName = context.getString(R.string.audio)
                showSelectAction(moduleName)
                return
            }
            "android.settings.VIDEO_SETTINGS" -> {
                val moduleName = context.getString(R.string.video)
                showSelectAction(moduleName)
                return
            }
            "android.settings.WIRELESS_SETTINGS" -> {
                val moduleName = context.getString(R.string.net)
                showSelectAction(moduleName)
                return
            }
            "android.settings.ADVANCED_SETTING" -> {
                val moduleName = context.getString(R.string.advanced)
                showSelectAction(moduleName)
                return
            }
            "android.settings.SYSTEM_SETTING" -> {
                val moduleName = context.getString(R.string.system)
                showSelectAction(moduleName)
                return
            }
            "android.settings.STYLE_SETTING" -> {
                val moduleName = context.getString(R.string.individuation)
                showSelectAction(moduleName)
                return
            }
        }

        // Made visible before setOperation so the page the observer adds is shown.
        thirdContainer.visibility = View.VISIBLE
        when (action) {

            "android.settings.PROJECTION_MODE" -> {
                vm.mainLiveData.setOperation(ProjectionModelCfg(context))
            }
            "android.settings.MANUAL_TRAPEZOID" -> {
                vm.mainLiveData.setOperation(KeystoneCfg(context))
            }
            "android.settings.DIGITAL_ZOOM" -> {
                vm.mainLiveData.setOperation(DigitalZoomCfg(context))
            }
            "android.settings.DLP_LUMINANCE" -> {
                vm.mainLiveData.setOperation(LightCfg(context))
            }
            "android.settings.GRAPHIC_SETTINGS" -> {
                vm.mainLiveData.setOperation(PictureModeCfg(context))
            }
            "android.settings.ASPECT_RATIO" -> {
                vm.mainLiveData.setOperation(AspectRatioCfg(context))
            }
            "android.intent.action.SETTINGS_3D", "android.intent.action.ONE_KEY_3D" -> {
                // Set before setOperation so the observer sees the flag in the same change and
                // switches to the transparent background.
                vm.mainLiveData.data.isTransparent = true
                vm.mainLiveData.setOperation(ThreeDimensionCfg(context))
            }
            "android.settings.SIGNAL_START_UP" -> {
                vm.mainLiveData.setOperation(SignalStartupCfg(context))
            }
            "android.settings.START_UP" -> {
                vm.mainLiveData.setOperation(StartupCfg(context))
            }
            "android.settings.WIFI_SETTINGS" -> {
                vm.mainLiveData.setOperation(WifiListCfg(context))
            }
            "android.settings.BLUETOOTH_SETTINGS" -> {

                // Android P and later use the sdk90 bluetooth list; older versions use the
                // original one.
                val operation = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) BluetoothListCfg(context) else BluetoothListCfg90(context)
                vm.mainLiveData.setOperation(operation)
            }
            "android.settings.ETHERNET_SETTINGS" -> {
                vm.mainLiveData.setOperation(EthernetCfg(context))
            }
            "android.settings.SHUTDOWN" -> {
                vm.mainLiveData.setOperation(ShutdownDelayList(context))
            }
            "android.settings.LANGUAGE" -> {
                vm.mainLiveData.setOperation(LanguageCfg(context))
            }
            "android.settings.INPUT_METHOD_SETTINGS" -> {
                vm.mainLiveData.setOperation(IMECfg(context))
            }
            "android.settings.RECOVERY" -> {
                vm.mainLiveData.setOperation(RecoveryCfg(context))
            }
            "android.settings.ONE_TOUCH_OPTMIZE" -> {
                vm.mainLiveData.setOperation(CleanCfg(context))
            }
            "android.settings.DEVICE_INFO_SETTINGS" -> {
                vm.mainLiveData.setOperation(SystemInfoCfg(context))
            }
            "android.settings.SOUND_OUT" -> {
                vm.mainLiveData.setOperation(AudioOutCfg(context))
            }
            "android.settings.FAN" -> {
                // The same device test as the fan item of AdvancedModule.
                val fanT866 = Build.DEVICE.contains("J6") || Build.DEVICE.contains("1895") || Build.DEVICE == "H72H" || JgUtils.isContains("JmGO_Q6")
                vm.mainLiveData.setOperation(if (fanT866) FanCfgT866(context) else FanCfg(context))
            }
            "android.settings.AUXILIARY_FUNCTION" -> {
                vm.mainLiveData.setOperation(HelperFunctionCfg(context))
            }
            else -> {
                // An action that matches nothing here still shows the navigation column.
                if (left.visibility == View.GONE) {
                    showLeftView()
                }
            }
        }


    }


    /**
     * Closes any operation page, shows the navigation column and selects the module by title
     * (index 0 if it is not in the list). It also switches to menu mode so back behaves as in the
     * menu.
     */
    private fun showSelectAction(title: String) {
        if (thirdContainer.visibility == View.VISIBLE) {
            thirdContainer.removeAllViews()
            thirdContainer.visibility = View.GONE
        }
        if (left.visibility == View.GONE) {
            showLeftView()
        }
        findViewById<Nav2>(R.id.list_module).setSelectorIndex(getModuleIndex(title))
        action = "android.intent.action.LONG_PRESS_MENU_KEY"
    }

    /**
     * Launches the file browser as an explicit component. FLAG_ACTIVITY_NEW_TASK is needed because
     * the context may not be an Activity. Any launch failure is printed and ignored.
     */
    private fun startFileManager() {
        try {
            val intent = Intent()
            intent.component = ComponentName(
                "com.solreren.browser",
                "com.solreren.browser.DeviceActivity"
            )
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }





}
