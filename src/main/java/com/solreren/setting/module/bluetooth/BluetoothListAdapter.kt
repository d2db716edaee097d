/*
 * Drives a RecyclerView of Bluetooth settings rows from a list of BluetoothListItem. Each item's
 * itemType picks both the layout inflated in onCreateViewHolder and the branch that fills it in
 * onBindViewHolder. Switch rows read and write the shared bluetoothLiveData state or hand their
 * switch to bluetoothEnabler. Refresh, name and device rows report clicks to the one listener
 * given to setOnItemClickListener, passing position, view type and whether DPAD_RIGHT fired it.
 * Device rows hold a CachedBluetoothDevice and register as its callback, so attribute changes
 * redraw the row in place.
 */
package com.solreren.setting.module.bluetooth

import android.animation.ObjectAnimator
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.solreren.setting.module.bluetooth.util.CachedBluetoothDevice
import com.solreren.setting.module.bluetooth.BluetoothListItem.Companion.ITEM_AVAILABLE_SUB_TITLE
import com.solreren.setting.module.bluetooth.BluetoothListItem.Companion.ITEM_BLUETOOTH_DEVICE
import com.solreren.setting.module.bluetooth.BluetoothListItem.Companion.ITEM_DISCOVERY_ENABLE
import com.solreren.setting.module.bluetooth.BluetoothListItem.Companion.ITEM_EMPTY_VIEW
import com.solreren.setting.module.bluetooth.BluetoothListItem.Companion.ITEM_ENABLE
import com.solreren.setting.module.bluetooth.BluetoothListItem.Companion.ITEM_LINE
import com.solreren.setting.module.bluetooth.BluetoothListItem.Companion.ITEM_NAME
import com.solreren.setting.module.bluetooth.BluetoothListItem.Companion.ITEM_PAIRED_SUB_TITLE
import com.solreren.setting.module.bluetooth.BluetoothListItem.Companion.ITEM_REFRESH
import com.solreren.android90library.bluetooth.HidProfile
import com.solreren.setting.widget.ConfigItem
import com.solreren.setting.x.R

/**
 * list is read by index for every count, type and device lookup, so it must be non-null before the
 * RecyclerView asks for counts or types; a null list throws in getItemCount and getItemViewType.
 */
class BluetoothListAdapter(private var context: Context?, private var list: List<BluetoothListItem>?, private var bluetoothEnabler: BluetoothEnabler?, private val bluetoothLiveData: BluetoothLiveData) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Read only when a refresh row is bound, so a changed value shows up only after that row is
     * bound again.
     */
    var started = false

    private var hasRefreshName = false

    init {
        // getItemId returns the position itself, so an id stays with a row only while rows keep
        // their places in the list.
        setHasStableIds(true)
    }

    /**
     * Shared by every clickable row; while it is null, clicks and right-key presses are dropped by
     * the safe calls.
     */
    private var onItemClick: ((position: Int, itemType: Int, isRightKey: Boolean) -> Unit)? = null

    /**
     * ITEM_ENABLE and ITEM_DISCOVERY_ENABLE share one layout and holder, and the two subtitle
     * types share SubTitleViewHolder with different layouts; any type not listed throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
        return when (type) {
            ITEM_ENABLE -> {
                EnableViewHolder(LayoutInflater.from(context).inflate(R.layout.enable, parent, false))
            }
            ITEM_DISCOVERY_ENABLE -> {
                EnableViewHolder(LayoutInflater.from(context).inflate(R.layout.enable, parent, false))
            }
            ITEM_REFRESH -> {
                RefreshViewHolder(LayoutInflater.from(context).inflate(R.layout.refresh, parent, false), context)
            }
            ITEM_NAME -> {
                NameViewHolder(LayoutInflater.from(context).inflate(R.layout.name, parent, false))
            }
            ITEM_LINE -> {
                LineViewHolder(LayoutInflater.from(context).inflate(R.layout.line, parent, false))
            }
            ITEM_PAIRED_SUB_TITLE -> {
                SubTitleViewHolder(LayoutInflater.from(context).inflate(R.layout.sub_title, parent, false))
            }
            ITEM_AVAILABLE_SUB_TITLE -> {
                SubTitleViewHolder(LayoutInflater.from(context).inflate(R.layout.available_sub_title, parent, false))
            }
            ITEM_BLUETOOTH_DEVICE -> {
                BluetoothDeviceViewHolder(LayoutInflater.from(context).inflate(R.layout.bluetooth_item, parent, false))
            }
            ITEM_EMPTY_VIEW -> {
                EmptyViewHolder(LayoutInflater.from(context).inflate(R.layout.empty_layout, parent, false))
            }
            else -> {
                throw Exception("not support viewType")
            }
        }
    }

    /**
     * Holders are recycled between positions of the same type, so each branch sets text, state and
     * listeners again on every bind rather than keeping them from a previous one.
     */
    override fun onBindViewHolder(vh: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        when (viewType) {
            ITEM_DISCOVERY_ENABLE -> {
                val holder = vh as EnableViewHolder
                holder.switchBar?.mTitleString = context?.resources?.getString(R.string.bluetooth_discovery)
                // The switch starts from the stored discoverable flag, and each toggle writes the
                // new value straight back to that same flag.
                holder.switchBar?.checked = bluetoothLiveData.bluetoothData.isDiscoverable
                holder.switchBar?.setOnToggleChanged { view, on ->
                    bluetoothLiveData.bluetoothData.isDiscoverable = on
                }
            }
            ITEM_ENABLE -> {
                val holder = vh as EnableViewHolder
                holder?.switchBar?.mTitleString = context?.resources?.getString(R.string.bluetooth)
                // For the main Bluetooth switch only the title is set here; its checked state and
                // toggle handling are left to bluetoothEnabler.
                bluetoothEnabler?.setupSwitchBar(context, holder.switchBar)
            }
            ITEM_REFRESH -> {

                val holder = vh as RefreshViewHolder
                // When started is true the row is shown in its refreshing state; a click is
                // reported with isRightKey false.
                holder.refresh?.isRefresh = started
                holder.refresh?.setOnClickAction {
                    onItemClick?.invoke(position, viewType, false)
                }
            }
            ITEM_PAIRED_SUB_TITLE -> {
                val holder = vh as SubTitleViewHolder
                holder.subTitle?.text = context?.getString(R.string.paired_device_group_title)
            }
            ITEM_AVAILABLE_SUB_TITLE -> {
                val holder = vh as SubTitleViewHolder
                holder.subTitle?.text = context?.getString(R.string.available_device_group_title)

            }
            ITEM_NAME -> {
                val holder = vh as NameViewHolder
                // Shows the current device name from the shared data; a click is reported so the
                // caller can handle renaming.
                holder.name?.valueString = bluetoothLiveData.bluetoothData.bluetoothName
                holder.name?.setOnClickAction {
                    onItemClick?.invoke(position, viewType, false)
                }
            }
            ITEM_BLUETOOTH_DEVICE -> {
                val holder = vh as BluetoothDeviceViewHolder
                // Assigning the device runs the setter in BluetoothDeviceViewHolder, which
                // registers the holder as a callback and redraws name, summary and icon at once.
                holder.bluetoothDevice = list?.get(position)?.bluetoothDevice
                // The arrow appears only for bonded devices: BOND_BONDED shows it, while
                // BOND_NONE, BOND_BONDING or a missing device hide it.
                holder.arrow?.visibility =  if (list?.get(position)?.bluetoothDevice?.bondState == BluetoothDevice.BOND_BONDED) View.VISIBLE else View.GONE
                vh.itemView.setOnClickListener {
                    onItemClick?.invoke(position, viewType, false)
                }
                // Only DPAD_RIGHT is consumed and reported (on key down) with isRightKey = true. Other keys
                // return false so normal focus navigation still works.
                vh.itemView.setOnKeyListener { view, i, keyEvent ->
                    if (keyEvent.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && keyEvent.action == KeyEvent.ACTION_DOWN) {
                        onItemClick?.invoke(position, getItemViewType(position), true)
                        true
                    } else {
                        false
                    }
                }
            }
            // Divider rows have nothing to bind.
            ITEM_LINE -> {

            }
            ITEM_EMPTY_VIEW -> {
                val holder = vh as EmptyViewHolder
                holder?.icon?.setImageResource(R.drawable.icon_bluetooth_empty)
                holder?.text?.text = context?.getString(R.string.bluetooth_list_empty)
            }
        }
    }

    override fun getItemCount(): Int {
        // The row count is exactly the list size; every row, including titles and dividers, is an
        // entry in the list.
        return list!!.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        // itemType is forced non-null, so an item without a type throws here; a type unknown to
        // onCreateViewHolder throws later when its holder is created.
        return list!![position].itemType!!
    }

    /**
     * Returns the first index whose type is ITEM_NAME. If there is none it returns 0, which cannot be told
     * apart from a name row at index 0.
     */
    fun getNameTypePosition(): Int {
        list!!.forEachIndexed { index, bluetoothListItem ->
            if (getItemViewType(index) == ITEM_NAME) {
                return index
            }
        }
        return 0
    }


    /**
     * Replaces any earlier listener. The arguments are position, view type and whether the right
     * key triggered it.
     */
    fun setOnItemClickListener(l: (Int, Int, Boolean) -> Unit) {
        onItemClick = l
    }

    private fun refreshNames(switchBar: ConfigItem?) {
        val names = context?.resources?.getStringArray(R.array.bluetooth_names)
        val nameList = arrayListOf<String>()
        nameList.add(bluetoothLiveData.bluetoothData.bluetoothName!!)
        if (names != null) {
            for (i in names) {
                if (i == bluetoothLiveData.bluetoothData.bluetoothName!!) {
                    continue
                }
                nameList.add(i)
            }
        }
        switchBar?.selectionArray = nameList.toTypedArray()
        switchBar?.index = 0
        switchBar?.setOnSelectionListener { view, i ->
            bluetoothLiveData.setDeviceName(switchBar?.selectionArray!![i])
        }
    }

    class SubTitleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var subTitle: TextView? = null

        init {
            subTitle = view.findViewById<View>(R.id.sub_title) as TextView
        }
    }

    class EnableViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var switchBar: ConfigItem? = null

        init {
            switchBar = view.findViewById<View>(R.id.enable) as ConfigItem
        }
    }

    class LineViewHolder(view: View) : RecyclerView.ViewHolder(view)

    class NameViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        var name: ConfigItem? = null

        init {
            name = view.findViewById<View>(R.id.name) as ConfigItem
        }
    }

    /**
     * The refreshing title is set once when the holder is created, because no bind changes it.
     */
    class RefreshViewHolder(view: View, context: Context?) : RecyclerView.ViewHolder(view) {

        var refresh: ConfigItem? = null

        init {
            refresh = view.findViewById<View>(R.id.refresh) as ConfigItem
            refresh?.mTitleString = context?.resources?.getString(R.string.bluetooth_refreshing)
        }
    }

    class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        var icon: ImageView? = null
        var text: TextView? = null
        init {
            icon = view.findViewById<View>(R.id.icon) as ImageView
            text = view.findViewById<View>(R.id.text) as TextView
        }
    }

    /**
     * Serves as the callback of the device it shows, so the device can ask it to redraw; it refers
     * to whichever device was assigned last.
     */
    class BluetoothDeviceViewHolder(view: View) : RecyclerView.ViewHolder(view), CachedBluetoothDevice.Callback {

        var btName: TextView? = null
        var btSummary: TextView? = null
        var btIcon: ImageView? = null
        var arrow : ImageView? = null

        private var animator : ObjectAnimator? = null

        init {
            btName = view.findViewById<View>(R.id.bt_name) as TextView
            btSummary = view.findViewById<View>(R.id.bt_summary) as TextView
            btIcon = view.findViewById<View>(R.id.bt_icon) as ImageView
            arrow = view.findViewById<View>(R.id.arrow) as ImageView
        }

        /**
         * Picks an icon in three steps. First, the major class handles computer, phone, peripheral
         * (through HidProfile) and imaging. Next, the first profile whose getDrawableResource is
         * nonzero wins. Last, the class is checked for A2DP, then headset, and the generic icon is
         * the fallback. For example, an audio device with no profile icon whose class matches A2DP
         * gets ic_bt_headphones_a2dp. With a null class, only the profile loop can beat the
         * generic icon.
         */
        private fun getBtClassDrawable(cachedDevice: CachedBluetoothDevice): Int {
            val btClass = cachedDevice.btClass
            if (btClass != null) {
                when (btClass.majorDeviceClass) {
                    BluetoothClass.Device.Major.COMPUTER -> return R.drawable.icon_bluetooth_computer
                    BluetoothClass.Device.Major.PHONE -> return R.drawable.icon_bluetooth_phone
                    BluetoothClass.Device.Major.PERIPHERAL -> return HidProfile.getHidClassDrawable(btClass)
                    BluetoothClass.Device.Major.IMAGING -> return R.drawable.icon_bluetooth_imaging
                }
            }
            val profiles = cachedDevice.profiles
            for (profile in profiles) {
                val resId = profile.getDrawableResource(btClass)
                if (resId != 0) {
                    return resId
                }
            }
            return if (btClass != null) {
                if (btClass.doesClassMatch(BluetoothClass.PROFILE_A2DP)) {
                    R.drawable.ic_bt_headphones_a2dp
                } else if (btClass.doesClassMatch(BluetoothClass.PROFILE_HEADSET)) {
                    R.drawable.ic_bt_headset_hfp
                } else {
                    R.drawable.icon_bluetooth_device
                }
            } else {
                R.drawable.icon_bluetooth_device
            }
        }

        override fun onBondingStateChanged(bondState: Int) {
        }

        /**
         * Redraws every field from the current device. It is called by the device through the
         * callback and by the setter on each bind.
         */
        override fun onDeviceAttributesChanged() {
            // Update name
            btName?.text = bluetoothDevice?.name
            // Update summary
            val summary = bluetoothDevice?.connectionSummary
            // No summary, or a summary of 0, means there is no string resource to show, so the view is hidden
            // instead.
            if ((summary ?: 0) != 0) {
                btSummary?.visibility = View.VISIBLE
                btSummary?.setText(summary!!)
            } else {
                btSummary?.visibility = View.GONE
            }

            // Update icon
            val iconId = bluetoothDevice?.let { getBtClassDrawable(it) } ?: 0
            if (iconId != 0) {
                // A device whose name contains this fixed text gets the HID icon instead of the
                // one looked up.
                if(bluetoothDevice?.name.toString().contains("JmGO_R6")){
                    btIcon?.setImageResource(R.drawable.ic_bt_misc_hid)
                } else {
                    btIcon?.setImageResource(iconId)
                }
            }
            // The row is disabled while the device reports busy; a missing device is not counted
            // as busy, so the row stays enabled.
            itemView.setEnabled(bluetoothDevice?.isBusy != true)
            // Showing or hiding the summary can change the row's height, so a new layout pass is
            // requested.
            itemView.requestLayout()
        }

        var bluetoothDevice: CachedBluetoothDevice? = null
            set(value) {
                // Registering first and then refreshing at once keeps the row in step from the
                // first bind.
                field = value
                field?.registerCallback(this)
                onDeviceAttributesChanged()
            }
    }
}
