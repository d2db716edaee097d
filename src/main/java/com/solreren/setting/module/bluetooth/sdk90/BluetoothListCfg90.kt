/*
 * Builds and maintains the Bluetooth settings list on a TV recycler view, with rows for the local
 * name, reset, paired devices, available devices, rescan and an empty state. onCreate registers
 * this object as a BluetoothCallback with the view model's Bluetooth live data, and onDestroy
 * stops scanning and unregisters it. onViewCreated creates the adapter and the fixed rows.
 * updateContent then rebuilds the row list from the adapter state, on resume and on state or bond
 * changes. The device callbacks add or remove single rows between rebuilds, with
 * devicePreferenceMap preventing the same device from being appended twice.
 */
package com.solreren.setting.module.bluetooth.sdk90

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.solreren.android90library.bluetooth.BluetoothCallback
import com.solreren.android90library.bluetooth.BluetoothDeviceFilter
import com.solreren.android90library.bluetooth.CachedBluetoothDevice
import com.solreren.android90library.bluetooth.LocalBluetoothManager
import com.solreren.setting.ModuleView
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
import com.solreren.setting.utils.Log
import com.solreren.setting.vm.MainLiveData
import com.solreren.setting.x.R
import com.owen.tvrecyclerview.widget.ListLayoutManager
import com.owen.tvrecyclerview.widget.TvRecyclerView

import java.util.WeakHashMap

/**
 * Also the BluetoothCallback for the view model, so the callbacks below run only between onCreate
 * and onDestroy.
 */
class BluetoothListCfg90(context: Context) : ModuleView(context), BluetoothCallback {
    private val TAG = "BluetoothListCfg"

    private var recyclerView: TvRecyclerView? = null
    private var bluetoothAdapter: BluetoothListAdapter90? = null
    private var bluetoothEnabler: BluetoothEnabler90? = null
    private var bluetoothItemList: MutableList<BluetoothListItem90>? = null
    private var enableItem: BluetoothListItem90? = null
    private var discoveryEnableItem: BluetoothListItem90? = null
    private var nameItem: BluetoothListItem90? = null

    private var lineItem: BluetoothListItem90? = null
    private var pairedSubTitleItem: BluetoothListItem90? = null
    private var availableSubTitleItem: BluetoothListItem90? = null
    private var refreshItem: BluetoothListItem90? = null
    private var emptyItem: BluetoothListItem90? = null
    private var resetItem: BluetoothListItem90? = null


    /**
     * Mirrors the last scanning state reported to onScanningStateChanged.
     */
    private var started = true

    /**
     * Decides whether a STATE_ON rebuild re-adds cached, non-bonded devices. startScanning and the
     * reset row set it true, and STATE_OFF and STATE_TURNING_OFF set it false.
     */
    private var initialScanStarted = true
    /**
     * Used only by the rescan row while the list adapter reports scanning started: true means the
     * next click starts a scan, false means it stops one.
     */
    private var isNeedScan = true

    /**
     * Maps a device to its row for the duplicate check in onDeviceAdded. Keys are weakly held, and
     * the map is cleared whenever updateContent clears the rows.
     */
    private val devicePreferenceMap: WeakHashMap<CachedBluetoothDevice?, BluetoothListItem90> =
            WeakHashMap()

    /**
     * Used only in onDeviceAdded to skip devices already shown in the paired section.
     */
    private var mFilter: BluetoothDeviceFilter.Filter = BluetoothDeviceFilter.BONDED_DEVICE_FILTER

    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.bluetooth_setting_cfg, null)
    }


    override fun registerObserve(view: LifecycleOwner) {
        // Each change in the Bluetooth data redraws every row. It does not rebuild the row list
        // itself.
        settingViewModel.bluetoothLiveData90.observe(view, object : Observer<BluetoothData90> {
            override fun onChanged(t: BluetoothData90?) {
                bluetoothAdapter?.notifyDataSetChanged()
            }
        })
    }

    override fun onCreate() {
        super.onCreate()
        settingViewModel.bluetoothLiveData90.registerCallback(this)
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, " onResume --------->>>>>>>>")
        // Rebuilding here means the rows match the adapter state whenever the screen comes back.
        updateContent(settingViewModel.bluetoothLiveData90.bluetoothData90.bluetoothState)

    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, " onDestroy-------->>>>>>>>")
        // Scanning is stopped before unregistering, so no scan started from this screen keeps
        // running with no listener.
        settingViewModel.bluetoothLiveData90.stopScan()
        settingViewModel.bluetoothLiveData90.unregisterCallback(this)
    }

    override fun onViewCreated(view: View) {
        val thirdTitle = view.findViewById<View>(R.id.third_item_title) as TextView
        thirdTitle.text = resources.getString(R.string.bluetooth)

        recyclerView = view.findViewById<View>(R.id.bluetooth_list) as TvRecyclerView
        // The row list is handed to the adapter. This class then mutates it and issues the
        // matching notify calls.
        bluetoothEnabler = BluetoothEnabler90(mContext)
        bluetoothItemList = ArrayList<BluetoothListItem90>()
        bluetoothAdapter =
            BluetoothListAdapter90(
                mContext,
                bluetoothItemList,
                bluetoothEnabler,
                settingViewModel.bluetoothLiveData90
            )

        val listLayoutManager = recyclerView?.layoutManager as ListLayoutManager
        listLayoutManager?.isItemPrefetchEnabled = false
        // RecyclerView rejects setHasStableIds once an adapter with observers is attached, so this
        // must come before the adapter is set below.
        bluetoothAdapter?.setHasStableIds(true)
        // Without an item animator, the single-row inserts and removes below appear at once.
        recyclerView?.itemAnimator = null;
        recyclerView?.adapter = bluetoothAdapter

        val selectX = resources.getDimension(R.dimen.thirdly_item_height).toInt()
        recyclerView?.setSelectedItemOffset(selectX, selectX)
        recyclerView?.setSpacingWithMargins(2, 0)
        recyclerView?.setHasFixedSize(true)
        recyclerView?.requestFocus()
        // Only ITEM_BLUETOOTH_DEVICE rows carry a device.
        enableItem = BluetoothListItem90(ITEM_ENABLE, null)
        discoveryEnableItem = BluetoothListItem90(
            ITEM_DISCOVERY_ENABLE,
            null
        )
        nameItem = BluetoothListItem90(ITEM_NAME, null)
        lineItem = BluetoothListItem90(ITEM_LINE, null)
        pairedSubTitleItem = BluetoothListItem90(
            ITEM_PAIRED_SUB_TITLE,
            null
        )
        availableSubTitleItem = BluetoothListItem90(
            ITEM_AVAILABLE_SUB_TITLE,
            null
        )
        refreshItem = BluetoothListItem90(ITEM_REFRESH, null)
        emptyItem = BluetoothListItem90(ITEM_EMPTY_VIEW, null)
        resetItem = BluetoothListItem90(ITEM_RESET, null)

        bluetoothAdapter?.setOnItemClickListener { position, itemType, isRightKey ->
            when (itemType) {
                // device name item: open the name list
                ITEM_NAME -> {
                    MainLiveData.instance.setOperation(BluetoothNameList90(mContext))
                }
                // rescan item: toggles scanning
                ITEM_REFRESH -> {
                    // Example trace: with scanning off, a click starts a scan and sets isNeedScan
                    // false. A second click while the adapter still reports started stops the scan
                    // and sets it true. A third click starts a scan again.
                    if (!bluetoothAdapter?.started!!) {
                        startScanning()
                        // startScanning has just set initialScanStarted, so a STATE_ON rebuild
                        // here also re-adds the cached devices.
                        updateContent(settingViewModel.bluetoothLiveData90.bluetoothData90.bluetoothState)
                        isNeedScan = false
                    } else {
                        if (isNeedScan) {
                            startScanning()
                            updateContent(settingViewModel.bluetoothLiveData90.bluetoothData90.bluetoothState)
                            isNeedScan = false
                        } else {
                            settingViewModel.bluetoothLiveData90.stopScan()
                            isNeedScan = true
                        }
                    }
                }
                // bluetooth device item
                ITEM_BLUETOOTH_DEVICE -> {

                    // The click position indexes bluetoothItemList directly, so rows and adapter
                    // positions must stay in step.
                    val cachedBluetoothDevice = bluetoothItemList?.get(position)?.bluetoothDevice
                    val bondState = cachedBluetoothDevice?.bondState
                    // A missing device or a bonding-in-progress state reaches no branch, and the
                    // click only logs.
                    if (bondState != null) {
                        when (bondState) {
                            BluetoothDevice.BOND_NONE -> {
                                // Only a failed pairing request gives feedback, a toast with the
                                // device name put into the string's format placeholder. A
                                // successful request only logs, and the rows change later through
                                // onDeviceBondStateChanged.
                                if (!cachedBluetoothDevice!!.startPairing()) {
                                    val message = mContext.getString(
                                        R.string.bluetooth_pairing_error_message
                                    )
                                    Toast.makeText(
                                        mContext,
                                        java.lang.String.format(message, cachedBluetoothDevice.name),
                                        Toast.LENGTH_SHORT
                                    )
                                        .show()
                                } else {
                                    Log.d(TAG, "bondState=" + cachedBluetoothDevice?.bondState)
                                }
                            }
                            // The selection is recorded before the info page opens on a right-key
                            // press. Any other press toggles the connection instead.
                            BluetoothDevice.BOND_BONDED -> {

                                settingViewModel.bluetoothLiveData90.changeSelectBluetoothDevice(
                                    cachedBluetoothDevice
                                )
                                if (isRightKey) {
                                    MainLiveData.instance.setOperation(BluetoothInfoCfg90(mContext))
                                } else {
                                    if (cachedBluetoothDevice!!.isConnected) {
                                        cachedBluetoothDevice?.disconnect()
                                    } else {
                                        cachedBluetoothDevice?.connect(true)
                                    }
                                }
                            }
                        }
                    }



                    Log.d(
                        TAG,
                        "->>>>>>>>ITEM_BLUETOOTH_DEVICE:" + cachedBluetoothDevice?.name
                    )

                }

                // reset item: turns Bluetooth off and on again
                ITEM_RESET -> {
                    // This local shadows the list adapter field. It is the platform adapter
                    // wrapper, which is why the list adapter is reached through this below.
                    val localBluetoothManager =
                        LocalBluetoothManager.getInstance(mContext, null)
                    val bluetoothAdapter = localBluetoothManager.bluetoothAdapter
                    bluetoothAdapter.setBluetoothEnabled(false)
                    // Blocks the click's thread for 500 ms between turning Bluetooth off and on.
                    Thread.sleep(500)
                    // Marks scanning as stopped and sets initialScanStarted, so the STATE_ON
                    // rebuild after re-enabling re-adds cached devices.
                    this.bluetoothAdapter?.started = false
                    initialScanStarted = true
                    bluetoothAdapter.setBluetoothEnabled(true)
                }

                else -> {
                }
            }

        }

    }

    /**
     * Rebuilds the rows for the given adapter state. A null or unlisted state changes nothing.
     * Example for STATE_ON with two bonded devices and one new cached device: name, reset, line,
     * paired subtitle, two device rows, available subtitle and refresh make eight rows, then
     * onDeviceAdded appends the ninth.
     */
    private fun updateContent(bluetoothState: Int?) {
        Log.d(TAG, "updateContent bluetoothState:" + bluetoothState)
        when (bluetoothState) {
            BluetoothAdapter.STATE_ON -> {
                // Clearing the map with the rows keeps onDeviceAdded's duplicate check in step
                // with what is shown.
                devicePreferenceMap.clear()
                bluetoothItemList?.clear()
                bluetoothItemList?.add(nameItem!!)
                bluetoothItemList?.add(resetItem!!)
                bluetoothItemList?.add(lineItem!!)
                refreshPairedList()
                bluetoothItemList?.add(availableSubTitleItem!!)
                bluetoothItemList?.add(refreshItem!!)
                // The full refresh comes before devices are appended, because onDeviceAdded
                // reports each row as a single insert at the end.
                bluetoothAdapter?.notifyDataSetChanged()

                if (initialScanStarted) {
                    val cachedDevices = settingViewModel.bluetoothLiveData90.getCachedDevices()
                    val sortedDevices = cachedDevices?.toMutableList()
                    // Sorting uses the natural ordering of CachedBluetoothDevice. It sorts a copy,
                    // leaving the view model's collection untouched.
                    sortedDevices?.sort()
                    if (sortedDevices != null) {
                        for (cachedBluetoothDevice: CachedBluetoothDevice? in sortedDevices) {
                            Log.i(TAG, "updateContent==== $cachedBluetoothDevice  ")
                            onDeviceAdded(cachedBluetoothDevice)
                        }
                    }
                }
            }
            // While Bluetooth turns on, only the name and divider rows are shown.
            BluetoothAdapter.STATE_TURNING_ON -> {
                devicePreferenceMap.clear()
                bluetoothItemList?.clear()
                bluetoothItemList?.add(
                    nameItem!!
                )
                bluetoothItemList?.add(
                    lineItem!!
                )
                bluetoothAdapter?.notifyDataSetChanged()
            }
            // The off state shows only the divider and empty rows. Clearing initialScanStarted
            // stops the next STATE_ON rebuild from re-adding cached devices until a scan is
            // started.
            BluetoothAdapter.STATE_OFF -> {
                devicePreferenceMap.clear()
                bluetoothItemList?.clear()
                bluetoothItemList?.add(
                    lineItem!!
                )
                bluetoothItemList?.add(
                    emptyItem!!
                )
                bluetoothAdapter?.started = false
                bluetoothAdapter?.notifyDataSetChanged()
                initialScanStarted = false
            }
            BluetoothAdapter.STATE_TURNING_OFF -> {
                // Turning off leaves the rows as they are and only clears the flag.
                initialScanStarted = false
            }
        }
    }

    /**
     * The flag is set before the scan request, so a rebuild triggered by the scan already includes
     * cached devices.
     */
    private fun startScanning() {
        initialScanStarted = true
        Log.d(TAG, "startScanning============")
        settingViewModel.bluetoothLiveData90.startScanning()

    }

    /**
     * Appends the paired subtitle and one row per bonded device, in the order the view model
     * returns them. With none, not even the subtitle is added. These rows are not entered in
     * devicePreferenceMap.
     */
    private fun refreshPairedList() {
        val bondedDevices = settingViewModel.bluetoothLiveData90.getBondedDevices()
        if (bondedDevices == null || bondedDevices.isEmpty()) {
            return
        }
        bluetoothItemList?.add(pairedSubTitleItem!!)
        for (cachedBluetoothDevice in bondedDevices) {
            bluetoothItemList?.add(
                BluetoothListItem90(
                    ITEM_BLUETOOTH_DEVICE,
                    cachedBluetoothDevice
                )
            )
        }
    }

    override fun onBluetoothStateChanged(bluetoothState: Int) {
        updateContent(bluetoothState)
    }

    /**
     * Copies the scanning state into the list adapter's started flag, which the rescan click
     * reads, then redraws all rows.
     */
    override fun onScanningStateChanged(started: Boolean) {
        bluetoothAdapter?.started = started
        bluetoothAdapter?.notifyDataSetChanged()
        this.started = started
    }

    /**
     * Removes the first row holding this device, paired or available. forEachIndexed is inline, so
     * return leaves this method right after the removal and iteration stops on the changed list.
     */
    override fun onDeviceDeleted(cachedDevice: CachedBluetoothDevice?) {
        bluetoothItemList?.forEachIndexed { index, item ->

            if (item.bluetoothDevice == cachedDevice) {
                bluetoothItemList?.removeAt(index)
                bluetoothAdapter?.notifyItemRemoved(index)
                devicePreferenceMap.remove(cachedDevice)

                return
            }
        }
    }

    /**
     * A bond change rebuilds the whole list, so a newly bonded device moves into the paired
     * section. The check below only logs.
     */
    override fun onDeviceBondStateChanged(cachedDevice: CachedBluetoothDevice?, bondState: Int) {
        bluetoothEnabler?.doExec("sync")
        updateContent(settingViewModel.bluetoothLiveData90.bluetoothData90.bluetoothState)
        when (bondState) {
            BluetoothDevice.BOND_BONDED -> {
                Log.d(TAG, "BluetoothSetting:bondState" + bondState)
            }
        }
    }

    /**
     * A connection change only calls the enabler. The rows are not rebuilt here.
     */
    override fun onConnectionStateChanged(cachedDevice: CachedBluetoothDevice?, state: Int) {
        bluetoothEnabler?.doExec("sync")
    }

    /**
     * Reached from the scan callbacks and from the STATE_ON loop in updateContent. A device
     * already in the map, or one matching the bonded filter, adds nothing.
     */
    override fun onDeviceAdded(cachedDevice: CachedBluetoothDevice?) {

        Log.d(TAG, "onDeviceAdded:" + cachedDevice?.name)
        if (devicePreferenceMap.get(cachedDevice) != null) {
            return
        }
        // bonded devices are listed by refreshPairedList()
        if (mFilter.matches(cachedDevice?.device)) {
            return
        }
        // If the row list is null, nothing is added or recorded in the map.
        bluetoothItemList?.apply {

            val bluetoothListItem =
                BluetoothListItem90(ITEM_BLUETOOTH_DEVICE, cachedDevice)

            add(
                bluetoothListItem
            )

            if (bluetoothListItem.bluetoothDevice?.getName().equals("RemoteControl")) {
                bluetoothAdapter?.notifyItemInserted(size - 1)

            } else {
                bluetoothAdapter?.notifyItemInserted(size - 1)
            }
            // Recording the row after the insert notification lets later duplicate callbacks for
            // this device return early. Example: nine rows, then a new device goes in at index 9
            // and size becomes ten.
            devicePreferenceMap.put(cachedDevice, bluetoothListItem)
            return
        }

    }

    /**
     * These three callbacks leave the list unchanged.
     */
    override fun onActiveDeviceChanged(
        cachedDevice: CachedBluetoothDevice?,
        bluetoothProfile: Int
    ) {
    }


    override fun onProfileConnectionStateChanged(
        cachedDevice: CachedBluetoothDevice?,
        state: Int,
        bluetoothProfile: Int
    ) {

    }

    override fun onAudioModeChanged() {

    }
}
