/*
 * Shows four radio items for the projection model and stores the chosen one as 0 to 3 through
 * changeModel. After each choice the other three items lose focus, and a delayed handler message
 * gives focus back to all four a second later. When the view is built, the item matching the
 * stored model is checked. changeModel does not publish, so onPause asks both live data objects to
 * republish.
 */
package com.solreren.setting.module.projection

import android.arch.lifecycle.LifecycleOwner
import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import com.solreren.setting.ModuleView
import com.solreren.setting.widget.ConfigItem
import com.solreren.setting.widget.ConfigLinearLayout
import com.solreren.setting.x.R

class ProjectionModelCfg(context: Context) : ModuleView(context) {

    companion object {
        const val GROUP = "model"
    }

    private lateinit var modelGroup: ConfigLinearLayout
    private lateinit var front: ConfigItem
    private lateinit var rear: ConfigItem
    private lateinit var front_ceiling: ConfigItem
    private lateinit var rear_ceiling: ConfigItem

    /**
     * Handler() binds to the looper of the thread that builds this view; the callback makes all
     * four items focusable again and returns false so default handling still runs.
     */
    val handler = Handler(Handler.Callback {
        front.isFocusable = true
        rear.isFocusable = true
        front_ceiling.isFocusable = true
        rear_ceiling.isFocusable = true
        false
    })


    override fun onCreateView(inflater: LayoutInflater): View {

        return inflater.inflate(R.layout.projection_model_cfg, null, false)
    }

    override fun onViewCreated(view: View) {
        modelGroup = view.findViewById(R.id.projection_model_group)

        // Front stays checked when the stored model is outside 0 to 3.
        var checkedItemId = R.id.projection_model_front

        front = view.findViewById(R.id.projection_model_front)
        rear = view.findViewById(R.id.projection_model_rear)
        front_ceiling = view.findViewById(R.id.projection_model_front_ceiling)
        rear_ceiling = view.findViewById(R.id.projection_model_rear_ceiling)

        // Only the "model" group is handled, and index is not used.
        modelGroup.setOnRadioCheckListener { group, itemId, index ->
            when (group) {
                GROUP -> {
                    when (itemId) {
                        R.id.projection_model_front -> {
                            // Front is 0, rear 1, front ceiling 2 and rear ceiling 3; this only
                            // writes the field and posts nothing.
                            settingViewModel.projectionLiveData.changeModel(0)

                            // The other three items cannot take focus until the handler message
                            // runs.
                            rear.isFocusable = false
                            front_ceiling.isFocusable = false
                            rear_ceiling.isFocusable = false
                        }
                        R.id.projection_model_rear -> {
                            settingViewModel.projectionLiveData.changeModel(1)

                            front.isFocusable = false
                            front_ceiling.isFocusable = false
                            rear_ceiling.isFocusable = false
                        }
                        R.id.projection_model_front_ceiling -> {
                            settingViewModel.projectionLiveData.changeModel(2)

                            front.isFocusable = false
                            rear.isFocusable = false
                            rear_ceiling.isFocusable = false
                        }
                        R.id.projection_model_rear_ceiling -> {
                            settingViewModel.projectionLiveData.changeModel(3)

                            front.isFocusable = false
                            rear.isFocusable = false
                            front_ceiling.isFocusable = false
                        }
                    }
                    // A later choice drops an earlier choice's message, so focus comes back a
                    // second after the last choice.
                    handler.removeMessages(0)
                    handler.sendEmptyMessageDelayed(0, 1000)

                }
            }
        }

        // Maps the stored number back to an item, so model 2 checks front ceiling.
        when (settingViewModel.projectionLiveData.projectionData.model) {
            0 -> {
                checkedItemId = R.id.projection_model_front
            }
            1 -> {
                checkedItemId = R.id.projection_model_rear
            }
            2 -> {
                checkedItemId = R.id.projection_model_front_ceiling
            }
            3 -> {
                checkedItemId = R.id.projection_model_rear_ceiling
            }
        }

        modelGroup.setGroupChecked(GROUP, checkedItemId)

    }

    override fun registerObserve(view: LifecycleOwner) {
        // The observer body is empty, so this only registers this owner.
        settingViewModel.projectionLiveData.observe(view) {

        }
    }

    override fun onPause() {
        super.onPause()
        // Republishes here so observers see the model written by changeModel, which never posted.
        settingViewModel.projectionLiveData.updateUI()
        settingViewModel.advancedLiveData.updateView()
    }


}
