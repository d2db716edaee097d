/*
 * Builds a list of aspect-ratio choices from a comma-separated mode string and keeps it in step
 * with the projection live data in both directions. onCreateView splits the string and inflates
 * one item per entry into the ratio group. onViewCreated wires check events so that picking an
 * item sends 0, 1 or 2 to changeRatio. registerObserve checks the item that matches the current
 * ratio, using ratioGroup, which is only assigned in onViewCreated, so onViewCreated must run
 * before any value is delivered.
 */
package com.solreren.setting.module.projection

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.solreren.setting.ModuleView
import com.solreren.setting.parseAspectMode
import com.solreren.setting.widget.ConfigItem
import com.solreren.setting.widget.ConfigLinearLayout
import com.solreren.setting.x.R

class AspectRatioCfg(context: Context) : ModuleView(context) {

    private lateinit var aspectData: List<String>
    private lateinit var ratioGroup : ConfigLinearLayout

    override fun onCreateView(inflater: LayoutInflater): View {
        // For example, "RATIO_16_9,RATIO_4_3" yields two entries, in that order.
        aspectData = parseAspectMode().split(",")
        var layout = inflater.inflate(R.layout.projection_ratio_cfg, null, false)
        var ratioLayout = layout.findViewById<LinearLayout>(R.id.projection_ratio_group)
        // A start index of 0 puts the generated items ahead of any children the layout already
        // has.
        addAspectItems(aspectData, ratioLayout, 0)
        return layout
    }

    override fun onViewCreated(view: View) {
        view.findViewById<TextView>(R.id.third_item_title).text = resources.getString(R.string.projection_aspect_ratio)
        ratioGroup = view.findViewById(R.id.projection_ratio_group)
        // The index argument is not used; the ratio code comes from the item's view id, so the
        // mapping stays fixed whatever order the modes were listed in.
        ratioGroup.setOnRadioCheckListener { groupName, viewId, index ->
            when(groupName) {
                GROUP -> {
                    when(viewId) {
                        R.id.projection_ratio_16_10->settingViewModel.projectionLiveData.changeRatio(0)
                        R.id.projection_ratio_16_9->settingViewModel.projectionLiveData.changeRatio(1)
                        R.id.projection_ratio_4_3->settingViewModel.projectionLiveData.changeRatio(2)
                    }
                }
            }
        }
    }

    override fun registerObserve(view: LifecycleOwner) {
        settingViewModel.projectionLiveData.observe(view, Observer<ProjectionData>{
            it?.apply {
                // Any ratio other than 0 or 2 selects 16:9, which matches the 1 that the listener
                // sends for that item.
                ratioGroup.setGroupChecked(GROUP, when(it!!.ratio) {
                    0 -> R.id.projection_ratio_16_10
                    2 -> R.id.projection_ratio_4_3
                    else -> R.id.projection_ratio_16_9
                })
            }
        })
    }

    /**
     * Every item gets the shared group name and the same full-width, fixed-height params, and is
     * inserted at startIndex + index; with startIndex 0 and three modes, the items fill positions
     * 0, 1 and 2. A mode other than the three known names still adds an item, but without a title
     * or id.
     */
    private fun addAspectItems(data: List<String>, root: LinearLayout, startIndex: Int){
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, resources
                .getDimensionPixelSize(R.dimen.thirdly_item_height))
        for ((index, mode) in data.withIndex()){
            val item = View.inflate(mContext, R.layout.signal_item_layout, null) as ConfigItem
            item.group = GROUP
            when(mode){
                "RATIO_16_10" -> {
                    item.mTitleString = "16:10"
                    item.setId(R.id.projection_ratio_16_10)
                }
                "RATIO_16_9" -> {
                    item.mTitleString = "16:9"
                    item.setId(R.id.projection_ratio_16_9)
                }
                "RATIO_4_3" -> {
                    item.mTitleString = "4:3"
                    item.setId(R.id.projection_ratio_4_3)
                }
            }
            // Throws if mContext or its resources are null instead of leaving the size unset.
            item.titleTextSize = (mContext?.resources?.getDimensionPixelSize(R.dimen.thirdly_title_textSize)?:throw NullPointerException())
            root.addView(item, startIndex + index, params)
        }
    }

    companion object {
        /**
         * The group name given to every created item, and checked by both the radio listener and
         * the observer.
         */
        const val GROUP = "ratio"
    }
}
