/*
 * Builds a picture-mode selection screen where each mode is a radio-style ConfigItem inside one
 * ConfigLinearLayout group. onViewCreated binds the items, hides modes the device does not list,
 * and turns a checked item into a setPictureMode call on the shared video live data.
 * registerObserve works the other way, checking the item that matches the current pictureMode
 * whenever that data changes. Choosing either user mode also pushes a PictureAdjustCfg screen
 * through the main live data. Separate helpers switch a projector low-blue-light value off and
 * save a numeric code for a mode in shared preferences.
 */
package com.solreren.setting.module.video

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast

import com.solreren.middleware.projector.JmGODlpManager
import com.solreren.middleware.tv.JmGOPictureManager
import com.solreren.setting.ModuleView
import com.solreren.setting.parsePictureMode
import com.solreren.setting.parseProjectionOption
import com.solreren.setting.utils.JgUtils
import com.solreren.setting.widget.ConfigItem
import com.solreren.setting.widget.ConfigLinearLayout
import com.solreren.setting.x.R

class PictureModeCfg(context: Context) : ModuleView(context) {
    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.picture_mode_cfg, null, false)
    }

    /**
     * These lateinit items are assigned only in onViewCreated. checkSupport, the radio listener
     * and the observer all read them, so they must run after binding or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var standard: ConfigItem
    private lateinit var dynamic: ConfigItem
    private lateinit var soft: ConfigItem
    private lateinit var vivid: ConfigItem
    private lateinit var office: ConfigItem
    private lateinit var game: ConfigItem
    private lateinit var natural: ConfigItem
    private lateinit var sports: ConfigItem
    private lateinit var user1: ConfigItem
    private lateinit var user2: ConfigItem
    private lateinit var pc: ConfigItem
    private lateinit var auto: ConfigItem
    private lateinit var pictureModeGroup: ConfigLinearLayout

    /**
     * Hides each item whose key is missing from what parsePictureMode() returns. Keys are short
     * substrings such as "dyn", "stand" or "natu". Apart from pc, nothing here sets an item back
     * to VISIBLE.
     */
    private fun checkSupport() {
        val parsePictureMode = parsePictureMode()
        if (!parsePictureMode.contains("dyn")) {
            dynamic.visibility = View.GONE
        }
        if (!parsePictureMode.contains("stand")) {
            standard.visibility = View.GONE
        }
        if (!parsePictureMode.contains("soft")) {
            soft.visibility = View.GONE
        }
        if (!parsePictureMode.contains("game")) {
            game.visibility = View.GONE
        }
        if (!parsePictureMode.contains("auto")) {
            auto.visibility = View.GONE
        }
        if (!parsePictureMode.contains("pc")) {
            pc.visibility = View.GONE
        } else {
            // pc stays visible only when it is listed among the supported modes and isSignalTop is
            // true on the JgUtils instance; otherwise it is GONE.
            val instances = JgUtils.getJgUtilsInstances(mContext)
            if (!instances.isSignalTop) {
                pc.visibility = View.GONE
            } else {
                pc.visibility = View.VISIBLE
            }
        }
        if (!parsePictureMode.contains("vivid")) {
            vivid.visibility = View.GONE
        }
        if (!parsePictureMode.contains("office")) {
            office.visibility = View.GONE
        }
        if (!parsePictureMode.contains("natu")) {
            natural.visibility = View.GONE
        }
        if (!parsePictureMode.contains("spr")) {
            sports.visibility = View.GONE
        }
        if (!parsePictureMode.contains("user")) {
            user1.visibility = View.GONE
        }
        // The "user1" key decides the pair. Without it, user2 is hidden. With it, user1 and user2
        // get the picture_mode_user1 and picture_mode_user2 strings as titles.
        if (!parsePictureMode.contains("user1")) {
            user2.visibility = View.GONE
        } else {
            user1.mTitleString = mContext.resources.getString(R.string.picture_mode_user1)
            user2.mTitleString = mContext.resources.getString(R.string.picture_mode_user2)
        }
    }

    override fun onViewCreated(view: View) {
        standard = view.findViewById(R.id.item_video_picture_mode_standard)
        auto = view.findViewById(R.id.item_video_picture_mode_auto)
        pc = view.findViewById(R.id.item_video_picture_mode_pc)
        dynamic = view.findViewById(R.id.item_video_picture_mode_dynamic)
        soft = view.findViewById(R.id.item_video_picture_mode_soft)
        vivid = view.findViewById(R.id.item_video_picture_mode_vivid)
        office = view.findViewById(R.id.item_video_picture_mode_office)
        game = view.findViewById(R.id.item_video_picture_mode_game)
        natural = view.findViewById(R.id.item_video_picture_mode_natural)
        sports = view.findViewById(R.id.item_video_picture_mode_sports)
        user1 = view.findViewById(R.id.item_video_picture_mode_user1)
        user2 = view.findViewById(R.id.item_video_picture_mode_user2)
        pictureModeGroup = view.findViewById(R.id.item_video_picture_mode_group)
        // checkSupport runs only after every item is bound and before the listener is attached.
        checkSupport()
        // Callbacks for any group other than GROUP are ignored. Each known id maps to one
        // PICTURE_MODE, and an id not listed does nothing.
        pictureModeGroup.setOnRadioCheckListener { group, checkedId, _ ->
            if (group == GROUP) {
                when (checkedId) {
                    R.id.item_video_picture_mode_standard -> settingViewModel.videoLiveData.setPictureMode(JmGOPictureManager.PICTURE_MODE.STANDARD)
                    R.id.item_video_picture_mode_auto -> settingViewModel.videoLiveData.setPictureMode(JmGOPictureManager.PICTURE_MODE.AUTO)
                    R.id.item_video_picture_mode_dynamic -> settingViewModel.videoLiveData.setPictureMode(JmGOPictureManager.PICTURE_MODE.DYNAMIC)
                    R.id.item_video_picture_mode_soft -> settingViewModel.videoLiveData.setPictureMode(JmGOPictureManager.PICTURE_MODE.SOFT)
                    R.id.item_video_picture_mode_vivid -> settingViewModel.videoLiveData.setPictureMode(JmGOPictureManager.PICTURE_MODE.VIVID)
                    R.id.item_video_picture_mode_natural -> settingViewModel.videoLiveData.setPictureMode(JmGOPictureManager.PICTURE_MODE.NATURAL)
                    R.id.item_video_picture_mode_pc -> settingViewModel.videoLiveData.setPictureMode(JmGOPictureManager.PICTURE_MODE.PC)
                    R.id.item_video_picture_mode_game -> settingViewModel.videoLiveData.setPictureMode(JmGOPictureManager.PICTURE_MODE.GAME)
                    R.id.item_video_picture_mode_sports -> settingViewModel.videoLiveData.setPictureMode(JmGOPictureManager.PICTURE_MODE.SPORTS)
                    // The user1 item maps to PICTURE_MODE.USER and user2 to USER1, matching the
                    // reverse mapping in the observer. Both then open PictureAdjustCfg through the
                    // main live data.
                    R.id.item_video_picture_mode_user1 -> {
                        settingViewModel.videoLiveData.setPictureMode(JmGOPictureManager.PICTURE_MODE.USER)
                        settingViewModel.mainLiveData.setOperation(PictureAdjustCfg(mContext))
                    }
                    R.id.item_video_picture_mode_user2 -> {
                        settingViewModel.videoLiveData.setPictureMode(JmGOPictureManager.PICTURE_MODE.USER1)
                        settingViewModel.mainLiveData.setOperation(PictureAdjustCfg(mContext))
                    }
                    R.id.item_video_picture_mode_office -> {
                        // An exception while setting OFFICE is printed and swallowed, so the
                        // listener keeps handling later checks.
                        try {
                            settingViewModel.videoLiveData.setPictureMode(JmGOPictureManager.PICTURE_MODE.OFFICE)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
        // Only the key-down of this code closes the settings via exit(true). Key-up events and
        // other keys reach this handler but do nothing.
        setOnKeyCodeListener {
            if (it.action == KeyEvent.ACTION_DOWN) {
                // vendor-specific key code
                if (it.keyCode == 608) {
                    settingViewModel.mainLiveData.exit(true)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // 显示透明 Dialog
        settingViewModel.mainLiveData.data.isTransparent = true
    }

    override fun onPause() {
        super.onPause()
        // Each time the screen pauses, initData is called on the video live data.
        settingViewModel.videoLiveData.initData()
    }

    companion object {
        /**
         * The radio listener filter and setGroupChecked both use this string, so they must share
         * it to act on the same group.
         */
        const val GROUP = "picture_mode"
    }

    override fun registerObserve(view: LifecycleOwner) {
        // Runs whenever videoLiveData delivers a VideoData to this owner.
        settingViewModel.videoLiveData.observe(view, Observer<VideoData> {
            // If the owner passed in is itself a ConfigLinearLayout that is not VISIBLE, the
            // update is skipped and no item is rechecked.
            if (view is ConfigLinearLayout && view.visibility != View.VISIBLE) {
                return@Observer
            }

            // A null VideoData is skipped by the safe call, leaving the current check unchanged.
            it?.run {
                // Standard is the fallback. For example, if the mode is OFFICE but "office" is not
                // supported, the id stays at standard, so the standard item is checked.
                var id = R.id.item_video_picture_mode_standard
                when (pictureMode) {
                    JmGOPictureManager.PICTURE_MODE.STANDARD -> id = R.id.item_video_picture_mode_standard
                    JmGOPictureManager.PICTURE_MODE.DYNAMIC -> id = R.id.item_video_picture_mode_dynamic
                    JmGOPictureManager.PICTURE_MODE.SOFT -> id = R.id.item_video_picture_mode_soft
                    JmGOPictureManager.PICTURE_MODE.VIVID -> id = R.id.item_video_picture_mode_vivid
                    JmGOPictureManager.PICTURE_MODE.NATURAL -> id = R.id.item_video_picture_mode_natural
                    JmGOPictureManager.PICTURE_MODE.PC -> id = R.id.item_video_picture_mode_pc
                    JmGOPictureManager.PICTURE_MODE.GAME -> id = R.id.item_video_picture_mode_game
                    JmGOPictureManager.PICTURE_MODE.SPORTS -> id = R.id.item_video_picture_mode_sports
                    JmGOPictureManager.PICTURE_MODE.AUTO -> id = R.id.item_video_picture_mode_auto
                    JmGOPictureManager.PICTURE_MODE.OFFICE -> {
                        try {
                            if (parsePictureMode().contains("office")) {
                                if (pictureMode == JmGOPictureManager.PICTURE_MODE.OFFICE) {
                                    id = R.id.item_video_picture_mode_office
                                }
                            }
                        } catch (e: Exception) {
                        }
                    }
                    JmGOPictureManager.PICTURE_MODE.USER -> id = R.id.item_video_picture_mode_user1
                    JmGOPictureManager.PICTURE_MODE.USER1 -> id = R.id.item_video_picture_mode_user2
                }
                // The chosen id is applied within GROUP, so only the picture-mode items are
                // affected.
                pictureModeGroup.setGroupChecked(GROUP, id)
            }
        })
    }

    /**
     * Reads projector value 217 through JmGODlpManager. Only when it equals 1 and the projection
     * options list "lowBlueLight" does this ask projectionLiveData to set it to 0 and show the tip
     * toast. Any other value leaves everything as it was.
     */
    fun turnOffBlueLight() {
        val projectionOption = parseProjectionOption()
        val iProjector = JmGODlpManager.getInstance(mContext)
        val lowBlueLight = iProjector.get(217)
        if (projectionOption.contains("lowBlueLight") && lowBlueLight == 1) {
            settingViewModel.projectionLiveData.changLowBlueLight(0)
            Toast.makeText(
                mContext, resources.getString(R.string.projection_lbl_off_tip),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Stores a code under "last_picture_mode" in the private "picture_mode" preferences. This
     * happens only when the projection options include "lowBlueLight" and Build.DEVICE contains
     * "H760". PC maps to 2, VIVID to 3, GAME to 4 and USER to 5; anything else maps to 1, so both
     * SOFT and USER1 store 1.
     */
    fun storePictureMode(mode: JmGOPictureManager.PICTURE_MODE) {
        val parseProjectionOption = parseProjectionOption()
        if (parseProjectionOption.contains("lowBlueLight")) {
            if (Build.DEVICE.contains("H760")) {
                val prefs = mContext.getSharedPreferences("picture_mode", Context.MODE_PRIVATE)
                val editor: SharedPreferences.Editor = prefs.edit()
                val targetPictureMode: Int = when (mode) {
                    JmGOPictureManager.PICTURE_MODE.PC -> 2
                    JmGOPictureManager.PICTURE_MODE.VIVID -> 3
                    JmGOPictureManager.PICTURE_MODE.GAME -> 4
                    JmGOPictureManager.PICTURE_MODE.USER -> 5
                    else -> 1
                }
                editor.putInt("last_picture_mode", targetPictureMode)
                // commit writes synchronously on the calling thread and returns whether it
                // succeeded; that result is not checked here.
                editor.commit()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // When this screen is destroyed, the floating window held by the VideoFloatingWindow
        // instance for this context is removed.
        VideoFloatingWindow.getInstance(mContext).removeFloatingWindow()
    }
}
