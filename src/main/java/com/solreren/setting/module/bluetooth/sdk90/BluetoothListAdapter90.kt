/*
 * Renders a Bluetooth settings screen from a flat list of BluetoothListItem90 entries, where each
 * entry's itemType picks the row's layout and view holder. onCreateViewHolder inflates a layout
 * for each type. onBindViewHolder then wires each row to shared state in BluetoothLiveData90 or
 * BluetoothEnabler90, and sends row clicks to the single listener set through
 * setOnItemClickListener. Device rows keep a CachedBluetoothDevice and register as its callback,
 * so their name, summary, icon and enabled state redraw when the device reports changes. Item ids
 * are plain positions, and the list must be set before the RecyclerView asks for counts or types.
 */
package com.solreren.setting.module.bluetooth.sdk90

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

import com.solreren.android90library.bluetooth.CachedBluetoothDevice
import com.solreren.setting.module.bluetooth.sdk90.BluetoothListItem90.Companion.ITEM_AVAILABLE_SUB_TITLE
import com.solreren.setting.module.bluetooth.sdk90.BluetoothListItem90.Companion.ITEM_BLUETOOTH_DEVICE
import com.solreren.setting.module.bluetooth.sdk90.BluetoothListItem90.Companion.ITEM_DISCOVERY_ENABLE
import com.solreren.setting.module.bluetooth.sdk90.BluetoothListItem90.Companion.ITEM_EMPTY_VIEW
import com.solreren.setting.module.bluetooth.sdk90.BluetoothListItem90.Companion.ITEM_ENABLE
import com.solreren.setting.module.bluetooth.sdk90.BluetoothListItem90.Companion.ITEM_LINE
import com.solreren.setting.module.bluetooth.sdk90.BluetoothListItem90.Companion.ITEM_NAME
import com.solreren.setting.module.bluetooth.sdk90.BluetoothListItem90.Companion.ITEM_PAIRED_SUB_TITLE
import com.solreren.setting.module.bluetooth.sdk90.BluetoothListItem90.Companion.ITEM_REFRESH
import com.solreren.setting.module.bluetooth.sdk90.BluetoothListItem90.Companion.ITEM_RESET
import com.solreren.android90library.bluetooth.HidProfile
import com.solreren.setting.widget.ConfigItem
import com.solreren.setting.x.R

/**
 * The list backs every count, type and device lookup, and those lookups dereference it with !!, so
 * it must be non-null while the adapter is attached; context is read for inflation and strings,
 * and a null context leaves titles unset.
 */
class BluetoothListAdapter90(
    private var context: Context?,
    private var list: MutableList<BluetoothListItem90>?,
    private var bluetoothEnabler: BluetoothEnabler90?,
    private val bluetoothLiveData90: BluetoothLiveData90
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var hasRefreshName: Boolean = false

    /**
     * The one click sink for all rows; while it is null, clicks and right-key presses do nothing.
     * The third argument is true only for a D-pad right press on a device row.
     */
    private var onItemClick: ((position: Int, itemType: Int, isRightKey: Boolean) -> Unit)? = null


    /**
     * Read only when the refresh row is bound, so a change shows only after that row is rebound.
     */
    var started: Boolean = false

    init {
        // Ids come from getItemId, which returns the position, so an entry that moves to another
        // index also gets another id.
        setHasStableIds(true)
    }

    /**
     * ITEM_ENABLE and ITEM_DISCOVERY_ENABLE share the same layout and holder and differ only in
     * binding; the paired and available subtitles use different layouts but the same
     * SubTitleViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            ITEM_ENABLE -> {
                val view =
                    LayoutInflater.from(context).inflate(R.layout.enable, parent, false)
                return EnableViewHolder(view)
            }
            ITEM_DISCOVERY_ENABLE -> {
                val view =
                    LayoutInflater.from(context).inflate(R.layout.enable, parent, false)
                return EnableViewHolder(view)
            }
            ITEM_REFRESH -> {
                val view =
                    LayoutInflater.from(context).inflate(R.layout.refresh, parent, false)
                return RefreshViewHolder(view, context)
            }
            ITEM_NAME -> {
                val view =
                    LayoutInflater.from(context).inflate(R.layout.name, parent, false)
                return NameViewHolder(view)
            }
            ITEM_LINE -> {
                val view = LayoutInflater.from(context).inflate(R.layout.line, parent, false)
                return LineViewHolder(view)
            }
            ITEM_PAIRED_SUB_TITLE -> {
                val view =
                    LayoutInflater.from(context).inflate(R.layout.sub_title, parent, false)
                return SubTitleViewHolder(view)
            }
            ITEM_AVAILABLE_SUB_TITLE -> {
                val view =
                    LayoutInflater.from(context).inflate(R.layout.available_sub_title, parent, false)
                return SubTitleViewHolder(view)
            }
            ITEM_BLUETOOTH_DEVICE -> {
                val view =
                    LayoutInflater.from(context).inflate(R.layout.bluetooth_item, parent, false)
                return BluetoothDeviceViewHolder(view)
            }
            ITEM_EMPTY_VIEW -> {
                val view =
                    LayoutInflater.from(context).inflate(R.layout.empty_layout, parent, false)
                return EmptyViewHolder(view)
            }
            ITEM_RESET -> {
                val view =
                    LayoutInflater.from(context).inflate(R.layout.pub_config_item_reset, parent, false)
                return ResetViewHolder(view)
            }
            else -> {
                // Any itemType without a case here fails, so a new type needs a branch here and a
                // matching branch in onBindViewHolder.
                throw Exception("not support viewType")
            }
        }
    }

    /**
     * Each branch casts the holder to the class that onCreateViewHolder made for the same type, so
     * the two switches must agree; ITEM_LINE has no branch because its row has nothing to bind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemViewType = getItemViewType(position)
        when (itemViewType) {
            ITEM_ENABLE -> {
                val enableViewHolder = holder as EnableViewHolder
                enableViewHolder.switchBar?.mTitleString = context?.resources?.getString(R.string.bluetooth)
                // The title is set first, and then the enabler takes over the switch's state and
                // toggle handling.
                bluetoothEnabler?.setupSwitchBar(context, enableViewHolder.switchBar)
            }
            ITEM_DISCOVERY_ENABLE -> {
                val enableViewHolder = holder as EnableViewHolder
                enableViewHolder.switchBar
                    ?.mTitleString = context?.resources?.getString(R.string.bluetooth_discovery)
                // The switch shows the current isDiscoverable value, and each toggle writes
                // straight back to the same field, so the shared data holds the state rather than
                // the view.
                enableViewHolder.switchBar
                    ?.checked = bluetoothLiveData90.bluetoothData90.isDiscoverable
                enableViewHolder.switchBar
                    ?.setOnToggleChanged { _, value ->
                        bluetoothLiveData90.bluetoothData90.isDiscoverable = value
                    }
            }
            ITEM_REFRESH -> {
                val refreshViewHolder = holder as RefreshViewHolder
                // Shows the refreshing state from started, for example true while a scan runs.
                refreshViewHolder.refresh?.isRefresh = started
                // The position captured here is the one from bind time, so it goes stale if items
                // shift without a rebind.
                refreshViewHolder.refresh?.setOnClickAction { onItemClick?.let { it(position, itemViewType, false) } }
            }
            ITEM_NAME -> {
                val nameViewHolder = holder as NameViewHolder
                nameViewHolder.name
                    ?.valueString = bluetoothLiveData90.bluetoothData90.bluetoothName
                nameViewHolder.name
                    ?.setOnClickAction { onItemClick?.let { it(position, itemViewType, false) } }
            }
            ITEM_PAIRED_SUB_TITLE -> {
                val subTitleViewHolder = holder as SubTitleViewHolder
                subTitleViewHolder
                    .subTitle?.text =
                    context?.getString(R.string.paired_device_group_title)
            }
            ITEM_AVAILABLE_SUB_TITLE -> {
                val subTitleViewHolder = holder as SubTitleViewHolder
                subTitleViewHolder
                    .subTitle?.text =
                    context?.getString(R.string.available_device_group_title)
            }
            ITEM_BLUETOOTH_DEVICE -> {
                val bluetoothDeviceViewHolder =
                    holder as BluetoothDeviceViewHolder
                // Assigning the device through the holder's setter registers the holder for
                // updates and draws the row at once.
                bluetoothDeviceViewHolder.bluetoothDevice = this.list?.get(position)?.bluetoothDevice
                bluetoothDeviceViewHolder.arrow
                    ?.setVisibility(if (this.list == null || this.list?.get(position) == null || this.list?.get(position)?.bluetoothDevice?.bondState != BluetoothDevice.BOND_BONDED) View.GONE else View.VISIBLE)
                holder.itemView.setOnClickListener {
                    onItemClick?.let { it(position, itemViewType, false) }
                }
                // D-pad right reports the item with isRightKey = true, once per press (on key down)
                holder.itemView.setOnKeyListener { _, _, event ->
                    if (event.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.action == KeyEvent.ACTION_DOWN) {
                        // The type is read again when the key is pressed, not taken from the
                        // bind-time value.
                        onItemClick?.let { itemClick -> itemClick(position, getItemViewType(position), true) }
                        // Returning true consumes the key-down so focus does not move right; every
                        // other key returns false and keeps default navigation.
                        true
                    } else {
                        false
                    }
                }
            }
            ITEM_EMPTY_VIEW -> {
                val emptyViewHolder =
                    holder as EmptyViewHolder
                // A fixed placeholder icon and message, shown when the list has no devices to
                // display.
                emptyViewHolder.icon?.setImageResource(R.drawable.icon_bluetooth_empty)
                emptyViewHolder.text
                    ?.setText(context?.getString(R.string.bluetooth_list_empty))
            }
            ITEM_RESET -> {
                val resetViewHolder = holder as ResetViewHolder
                resetViewHolder.reset
                    ?.mTitleString = context?.getString(R.string.bluetooth_reset)
                resetViewHolder.reset
                    ?.setOnClickAction {
                        onItemClick?.let { it(position, itemViewType, false) }
                    }
            }
        }
    }

    override fun getItemCount(): Int {
        // Throws if list is null; an empty list gives 0 rows.
        return list!!.size
    }

    override fun getItemViewType(position: Int): Int {
        // Every entry must carry a non-null itemType, because it is unwrapped here.
        return list!![position].itemType!!
    }

    /**
     * Scans in order and returns the first ITEM_NAME index; if no name row exists it returns 0,
     * which looks the same as a name row at index 0.
     */
    fun getNameTypePosition(): Int {
        for (i in list!!.indices) {
            if (getItemViewType(i) == ITEM_NAME) {
                return i
            }
        }
        return 0
    }

    private fun refreshNames(switchBar: ConfigItem?) {
        val array = context?.resources?.getStringArray(R.array.bluetooth_names)
        val list = ArrayList<String>()
        val bluetoothName = bluetoothLiveData90.bluetoothData90.bluetoothName!!
        list.add(bluetoothName)
        if (array != null) {
            for (string in array) {
                if (string != bluetoothName) {
                    list.add(string)
                }
            }
        }
        switchBar?.selectionArray = list.toTypedArray()
        switchBar?.index = 0
        switchBar?.setOnSelectionListener { _, index ->
            bluetoothLiveData90.setDeviceName(switchBar.selectionArray!![index])
        }
    }

    /**
     * Replaces any earlier listener, and rows already bound use the new one, because their lambdas
     * read onItemClick only when the click happens.
     */
    fun setOnItemClickListener(l: (position: Int, itemType: Int, isRightKey: Boolean) -> Unit) {
        onItemClick = l
    }

    override fun getItemId(position: Int): Long {
        // Position-based stable ids pair with setHasStableIds(true) in init.
        return position.toLong()
    }

    /**
     * Serves both the Bluetooth switch row and the discovery switch row; its ConfigItem is found
     * once, when the holder is created.
     */
    class EnableViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var switchBar: ConfigItem? = null

        init {
            switchBar = view.findViewById<View>(R.id.enable) as ConfigItem
        }
    }


    /**
     * The refreshing title is set once here, at creation, not on each bind; binding changes only
     * the isRefresh flag and the click action.
     */
    class RefreshViewHolder(view: View, context: Context?) : RecyclerView.ViewHolder(view) {
        var refresh: ConfigItem? = null

        init {
            refresh = view.findViewById<View>(R.id.refresh) as ConfigItem
            refresh?.mTitleString = context?.resources?.getString(R.string.bluetooth_refreshing)
        }
    }

    class NameViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var name: ConfigItem? = null

        init {
            name = view.findViewById<View>(R.id.name) as ConfigItem
        }
    }

    class ResetViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var reset: ConfigItem? = null

        init {
            reset = view.findViewById<View>(R.id.reset) as ConfigItem
        }
    }

    /**
     * Holds a divider row with no views to look up or bind.
     */
    class LineViewHolder : RecyclerView.ViewHolder {
        constructor(itemView: View) : super(itemView)
    }

    /**
     * One holder for both subtitle layouts, so each layout needs a TextView with the sub_title id.
     */
    class SubTitleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var subTitle: TextView? = null

        init {
            subTitle = view.findViewById<View>(R.id.sub_title) as TextView
        }
    }

    /**
     * Holds the placeholder row's icon and message, found once by id when the holder is created.
     */
    class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var icon: ImageView? = null
        var text: TextView? = null

        init {
            icon = view.findViewById<View>(R.id.icon) as ImageView
            text = view.findViewById<View>(R.id.text) as TextView
        }
    }

    /**
     * Acts as the device's change callback, so the row redraws itself whenever the
     * CachedBluetoothDevice reports new attributes.
     */
    class BluetoothDeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        CachedBluetoothDevice.Callback {
        var bluetoothDevice: CachedBluetoothDevice? = null
            set(cachedBluetoothDevice) {
                // The field is stored before registering and redrawing, because
                // onDeviceAttributesChanged reads bluetoothDevice.
                field = cachedBluetoothDevice
                cachedBluetoothDevice?.registerCallback(this)
                onDeviceAttributesChanged()
            }
        var btName: TextView? = null
        var btSummary: TextView? = null
        var btIcon: ImageView? = null
        var arrow: ImageView? = null

        init {
            btName = itemView.findViewById<View>(R.id.bt_name) as TextView
            btSummary = itemView.findViewById<View>(R.id.bt_summary) as TextView
            btIcon = itemView.findViewById<View>(R.id.bt_icon) as ImageView
            arrow = itemView.findViewById<View>(R.id.arrow) as ImageView
        }

        private var animator: ObjectAnimator? = null
        /**
         * Redraws the whole row from the current device each time it is called, whether from the
         * setter or from the device callback.
         */
        override fun onDeviceAttributesChanged() {
            btName?.setText(bluetoothDevice?.name)
            val connectionSummary = bluetoothDevice?.getConnectionSummary()
            // The summary line takes space only when the device has a summary; a null summary
            // collapses it with GONE.
            if (connectionSummary != null) {
                btSummary?.setVisibility(View.VISIBLE)
                btSummary?.text = connectionSummary
            } else {
                btSummary?.setVisibility(View.GONE)
            }
            // The value is 0 only when no device is set, and then the icon keeps whatever image
            // the recycled view last showed.
            val btClassDrawable = bluetoothDevice?.let { getBtClassDrawable(it) } ?: 0
            if (btClassDrawable != 0) {
                // A device whose name contains this literal gets the HID misc icon, whatever its
                // class would give.
                if (bluetoothDevice?.name.toString().contains("JmGO_R6")) {
                    btIcon?.setImageResource(R.drawable.ic_bt_misc_hid)
                } else {
                    btIcon?.setImageResource(btClassDrawable)
                }
            }
            // The row is disabled while the device reports busy; a null device or a non-busy one
            // leaves it enabled.
            itemView.isEnabled = bluetoothDevice?.isBusy != true
            itemView.requestLayout()
        }

        fun onBondingStateChanged(bondState: Int) {}
        /**
         * Picks an icon in stages. First it checks the major class for computer, phone, peripheral
         * (through HidProfile) or imaging. Next it takes the first profile that returns a non-zero
         * drawable. Then it checks the class for A2DP or headset, and otherwise falls back to a
         * generic icon. For example, an audio device whose profiles give no drawable but whose
         * class matches A2DP gets the headphones icon.
         */
        private fun getBtClassDrawable(cachedDevice: CachedBluetoothDevice): Int {
            val btClass = cachedDevice.btClass
            if (btClass != null) {
                when (btClass.majorDeviceClass) {
                    BluetoothClass.Device.Major.COMPUTER -> return R.drawable.icon_bluetooth_computer
                    BluetoothClass.Device.Major.PHONE -> return R.drawable.icon_bluetooth_phone
                    BluetoothClass.Device.Major.PERIPHERAL -> return HidProfile.getHidClassDrawable(
                        btClass
                    )
                    BluetoothClass.Device.Major.IMAGING -> return R.drawable.icon_bluetooth_imaging
                }
            }
            // The profiles get btClass even when it is null; a null class skips both class-based
            // stages.
            for (profile in cachedDevice.profiles) {
                val resId = profile.getDrawableResource(btClass)
                if (resId != 0) {
                    return resId
                }
            }
            if (btClass != null) {
                if (btClass.doesClassMatch(BluetoothClass.PROFILE_A2DP)) {
                    return R.drawable.ic_bt_headphones_a2dp
                }
                if (btClass.doesClassMatch(BluetoothClass.PROFILE_HEADSET)) {
                    return R.drawable.ic_bt_headset_hfp
                }
            }
            // Reached only when no earlier stage matched, so the lookup still ends with a
            // drawable.
            return R.drawable.icon_bluetooth_device
        }
    }
}
