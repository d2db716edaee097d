/*
 * Turns the current video settings into what the settings screen shows for each video item: a
 * label, a checked state or focusability. refresh starts one async job per value on
 * Dispatchers.Default, which maps enum and int codes to string resources or to entries of the
 * module's level tables. It then awaits the jobs in a fixed order and assigns each result to a
 * nullable item of observer.module, skipping items that are null. After those writes, the 3D mode
 * decides whether the left/right switch can take focus and, where JgUtils.isContains("H760")
 * holds, whether picture mode can. Each job reads its VideoData property when it runs, so the
 * values are not taken as one snapshot.
 */
package com.solreren.setting.module.video

import android.util.Log
import com.solreren.middleware.tv.JmGOPictureManager
import com.solreren.middleware.tv.JmGOTVManager
import com.solreren.setting.parsePictureMode
import com.solreren.setting.utils.JgUtils
import com.solreren.setting.x.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/**
 * Reads from two VideoData sources. data supplies 3D, picture mode, dnlp, left/right switch
 * and delay. videoData supplies mcdi, hdr, nr, color temperature, compatible and pc mode.
 */
internal class VideoRefresh(private val videoData: VideoData, private val observer: VideoModuleObserver, private val data: VideoData)
{
    /**
     * Computes every display value concurrently in scope, then suspends until all are written to
     * the module items.
     */
    suspend fun refresh(scope: CoroutineScope)
    {
        // Captured once; every job and every write below goes through this same module.
        val module = observer.module

        val dnlp = scope.async(Dispatchers.Default) {
            data.dnlp
        }
        Log.i("ViedoModule","data.threeDimensionType = ${data.threeDimensionType}")

        // Any 3D mode not listed falls to else and shows the closed label, the same as NONE.
        val threeDimString: Deferred<String> = scope.async(Dispatchers.Default)   {
            when(data.threeDimensionType){
                JmGOTVManager.ENUM_3D_MODE.NONE ->{
                    module.resources.getString(R.string.three_dimension_close)
                }
                JmGOTVManager.ENUM_3D_MODE.SIDE_BY_SIDE ->{
                    module.resources.getString(R.string.three_dimension_leftRight)
                }

                JmGOTVManager.ENUM_3D_MODE.TOP_BUTTOM ->{
                    module.resources.getString(R.string.three_dimension_upDown)
                }

                JmGOTVManager.ENUM_3D_MODE.AUTO ->{
                    module.resources.getString(R.string.three_dimension_auto)
                }
                else ->{
                    module.resources.getString(R.string.three_dimension_close)
                }
            }
        }

        val pictureModeString:Deferred<String> =  scope.async(Dispatchers.Default)  {
            when(data.pictureMode){
                JmGOPictureManager.PICTURE_MODE.STANDARD ->{
                    module.resources.getString(R.string.picture_mode_standard)
                }
                JmGOPictureManager.PICTURE_MODE.DYNAMIC ->{
                    module.resources.getString(R.string.picture_mode_dynamic)
                }
                JmGOPictureManager.PICTURE_MODE.SOFT ->{
                    module.resources.getString(R.string.picture_mode_soft)
                }
                JmGOPictureManager.PICTURE_MODE.VIVID ->{
                    module.resources.getString(R.string.picture_mode_vivid)
                }
                JmGOPictureManager.PICTURE_MODE.GAME ->{
                    module.resources.getString(R.string.picture_mode_game)
                }

                JmGOPictureManager.PICTURE_MODE.NATURAL ->{
                    module.resources.getString(R.string.picture_mode_natural)
                }
                JmGOPictureManager.PICTURE_MODE.SPORTS ->{
                    module.resources.getString(R.string.picture_mode_sports)
                }
                JmGOPictureManager.PICTURE_MODE.PC ->{
                    module.resources.getString(R.string.picture_mode_pc)
                }
                JmGOPictureManager.PICTURE_MODE.AUTO ->{
                    module.resources.getString(R.string.picture_mode_auto)
                }
                // USER shows the user1 label when the parsePictureMode() result contains "user1",
                // and the plain user label otherwise; USER1 is shown with the user2 string.
                JmGOPictureManager.PICTURE_MODE.USER ->{
                    if (parsePictureMode().contains("user1")) {
                        module.resources.getString(R.string.picture_mode_user1)
                    } else {
                        module.resources.getString(R.string.picture_mode_user)
                    }
                }
                JmGOPictureManager.PICTURE_MODE.USER1 ->{
                    module.resources.getString(R.string.picture_mode_user2)
                }
                else ->{
                    ""
                }
            }
        }

        val leftRightString =  scope.async(Dispatchers.Default)   {
            when(data.leftRightSwitch){
                // Only 1 shows the switch as open; 0 and any other value, such as -1, show it as
                // closed.
                0-> module.resources.getString(R.string.three_dimension_leftRight_switch_close)

                1->module.resources.getString(R.string.three_dimension_leftRight_switch_open)

                else->module.resources.getString(R.string.three_dimension_leftRight_switch_close)
            }
        }

        val mcdiString = scope.async(Dispatchers.Default)   {
            // The raw mcdi value is used as the key into module.mfcLevels with no range check; hdr
            // and nr below do the same with their own tables.
            module.mfcLevels[videoData.mcdi]
        }

        val hdrString = scope.async(Dispatchers.Default){
            module.hdrLevels[videoData.hdr]
        }

        val compatible =scope.async(Dispatchers.Default)   {
            videoData.compatible
        }
        val pcMode = scope.async(Dispatchers.Default)   {
            videoData.pcMode
        }
        val nrString =scope.async(Dispatchers.Default)   {
            module.nrLevels[videoData.nr]
        }

        val colorTempString =  scope.async(Dispatchers.Default)   {
            // Code 3 is shown with the picture_mode_user label, and codes outside 0..3 fall back
            // to nature, the same as 1.
            when(videoData.colorTemp){
                0 -> {
                    module.resources.getString(R.string.color_temp_cool)
                }
                1 -> {
                    module.resources.getString(R.string.color_temp_nature)
                }
                2 -> {
                    module.resources.getString(R.string.color_temp_warm)
                }
                3 -> {
                    module.resources.getString(R.string.picture_mode_user)
                }
                else -> {
                    module.resources.getString(R.string.color_temp_nature)
                }
            }
        }

        // These items can only be focused while low delay is off
        val threeDimFocus = scope.async(Dispatchers.Default)   {
            !data.delay
        }

        val nrFocus =scope.async(Dispatchers.Default)   {
            !data.delay
        }

        val mcdiFocus =scope.async(Dispatchers.Default)   {
            !data.delay
        }

        // This item shows the flag without negation, so with a steady delay value a checked low
        // delay item goes with 3D, nr and mcdi losing focus.
        val lowDelay =scope.async(Dispatchers.Default)   {
            data.delay
        }

        // The writes run in this order in the caller's context, each after its own job finishes;
        // if a job failed, its exception is thrown at its await and the items after it are not
        // written.
        module.item_video_dnlp?.checked = dnlp.await()
        module.item_video_3d?.valueString = threeDimString.await()
        module.item_video_picture_mode?.valueString = pictureModeString.await()
        module.item_video_3d_leftRight_switch?.valueString = leftRightString.await()
        module.item_video_mcdi?.valueString = mcdiString.await()
        module.item_video_hdr?.valueString = hdrString.await()
        module.item_video_3d_compatible?.checked = compatible.await()
        module.item_video_pc_mode?.checked = pcMode.await()
        module.item_video_nr?.valueString = nrString.await()
        module.item_video_color_temp?.valueString = colorTempString.await()
        module.item_video_3d?.setFocusable(threeDimFocus.await())
        module.item_video_nr?.setFocusable(nrFocus.await())
        module.item_video_mcdi?.setFocusable(mcdiFocus.await())
        module.item_video_low_delay?.checked = lowDelay.await()


        // The left/right switch is only focusable while a 3D mode is active
        when(data.threeDimensionType){
            // With no 3D mode the left/right switch cannot take focus, while on H760 devices
            // picture mode can, so the two are inverted; on other devices picture mode focus is
            // not changed here.
            JmGOTVManager.ENUM_3D_MODE.NONE ->{
                 module.item_video_3d_leftRight_switch?.setFocusable(false)
                if(JgUtils.isContains("H760")){
                    module.item_video_picture_mode?.setFocusable(true) }
            }
            else ->{
                // Every 3D mode other than NONE, including AUTO and unlisted values, makes the
                // switch focusable and, on H760 devices, takes focus away from picture mode.
                module.item_video_3d_leftRight_switch?.setFocusable(true)
                if(JgUtils.isContains("H760")){
                    module.item_video_picture_mode?.setFocusable(false) }
            }
        }

    }

}
