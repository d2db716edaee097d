/*
 * Shows a focusable list of time zones read from the timezone.xml asset and applies the one the
 * user clicks. onViewCreated fills nameList and map through getData, gives that same nameList
 * instance to TimeZoneAdapter, and sends each item click to the view model's changeTimeZone with a
 * display name and a zone id. onResume reloads the list in place and refreshes the adapter.
 * registerObserve keeps timePickerHelper in step with systemLiveData.
 */
package com.solreren.setting.module.system

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.content.Context
import android.util.Xml
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextClock
import android.widget.TextView

import com.solreren.setting.ModuleView
import com.solreren.setting.utils.Log
import com.solreren.setting.x.R
import com.owen.tvrecyclerview.widget.ListLayoutManager
import com.owen.tvrecyclerview.widget.TvRecyclerView

import java.io.InputStream

import org.xmlpull.v1.XmlPullParser

class TimeCfg(context: Context) : ModuleView(context) {
    companion object {
        const val GROUP = "timepicker"
    }

    var time_zone_view: TvRecyclerView? = null
    var clock: TextClock? = null
    var search: EditText? = null
    var nameList: ArrayList<String>? = null
    var adapter: TimeZoneAdapter? = null
    /**
     * Filled by getData and read on click only when isLocal is true, because nameList then holds
     * attribute-1 names rather than ids.
     */
    var map: HashMap<String, String>? = null
    private var timePickerHelper: TimePickerHelper? = null


    override fun onCreateView(inflater: LayoutInflater): View {
        return (inflater.inflate(
            R.layout.timepicker_layout,
            null
        ))
    }

    override fun onViewCreated(view: View) {
        nameList = ArrayList()
        map = HashMap()
        // Read once here, and registerObserve replaces it each time systemLiveData emits; it is
        // nullable until system data exists.
        timePickerHelper = settingViewModel.systemLiveData?.systemData?.timePickerHelper



        time_zone_view = view.findViewById<View>(R.id.time_zone_list) as TvRecyclerView
        val time_zone_title = view.findViewById<TextView>(R.id.third_item_title)
        time_zone_title.text = resources.getString(R.string.timepicker_title)

        // Fills nameList before it is handed to the adapter, so the first layout already has rows.
        getData()
        val currentPosition = nameList?.indexOf(timePickerHelper?.currentTimeZone)

        adapter = TimeZoneAdapter(mContext, nameList!!)
        adapter?.setOnItemClickListener {
            // Example: in a zh locale the row text is attribute 1, so the id is looked up in map;
            // otherwise the row text is already attribute 0 and is passed as both name and zone.
            val zone = if (isLocal()) {
                map?.get(nameList!![it])
            } else {
                nameList!![it]
            }
            settingViewModel.let { itvm ->
                itvm.systemLiveData.changeTimeZone(nameList!![it], zone!!)
            }
        }
        // The cast requires the layout to give time_zone_list a ListLayoutManager; any other
        // manager throws ClassCastException here.
        val lm = time_zone_view!!.layoutManager as ListLayoutManager
        lm.setItemPrefetchEnabled(false)
        adapter?.setHasStableIds(true)
        time_zone_view?.itemAnimator = (null);
        time_zone_view?.adapter = adapter
        val height = resources.getDimension(R.dimen.thirdly_item_height).toInt()
        time_zone_view?.setSelectedItemOffset(height, height)
        time_zone_view?.setHasFixedSize(true)
        time_zone_view?.requestFocus()
    }

    override fun onResume() {
        super.onResume()
        // The adapter holds this same nameList instance, so refilling it here shows up after
        // notifyDataSetChanged; a locale change between visits switches the rows between attribute
        // 1 and attribute 0.
        getData()
        adapter?.notifyDataSetChanged()
    }

    fun getData() {
        val isLocal =
            isLocal()
        try {
            // Both collections are emptied first so repeated calls do not duplicate entries; if
            // parsing throws, the catch keeps whatever was read up to that point.
            map?.clear();
            nameList?.clear();
            var parser: XmlPullParser = Xml.newPullParser();
            parser?.setInput(getAssetsStream("timezone.xml"), "utf-8");
            while (parser.eventType != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType == XmlPullParser.START_TAG && parser.name.equals("timezone")) {
                    // map: localized name (attribute 1) -> time zone id (attribute 0)
                    map?.put(parser.getAttributeValue(1).toString(), parser.getAttributeValue(0).toString())
                    if (isLocal) {
                        nameList?.add(parser.getAttributeValue(1))
                    } else {
                        nameList?.add(parser.getAttributeValue(0))
                    }
                }
                parser.next()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // True when the current locale language is Chinese
    fun isLocal(): Boolean {
        val language = mContext.resources.configuration.locale.language
        Log.d("dbg language= "+language)
        return language.contains("zh")
    }

    fun getAssetsStream(file: String): InputStream? {
        var inputStream: InputStream? = null
        try {
            inputStream = mContext.getAssets().open(file)
            return inputStream
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return inputStream
    }

    override fun registerObserve(view: LifecycleOwner) {
        settingViewModel.systemLiveData.observe(view, Observer {
            timePickerHelper = it?.timePickerHelper
        })
    }


}
