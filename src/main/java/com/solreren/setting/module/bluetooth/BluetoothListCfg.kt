/*
 * Shows the Bluetooth list on a TV settings screen and keeps it in step with the view model's
 * bluetoothLiveData, to which this object is registered as a BluetoothCallback. onViewCreated
 * builds the adapter over one mutable list of rows, creates the fixed header and placeholder rows,
 * and installs the click handler. updateContent rebuilds the list for each adapter state, and the
 * device callbacks then add or remove single rows. devicePreferenceMap records which devices
 * already have a row, so repeated add events do not create duplicates. updateContent dereferences
 * the placeholder rows with !!, so onViewCreated must run before it.
 */
package com.solreren.setting.module.bluetooth

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.solreren.setting.ModuleView
import com.solreren.setting.module.bluetooth.BluetoothListItem.Companion.ITEM_AVAILABLE_SUB_TITLE
import com.solreren.setting.module.bluetooth.BluetoothListItem.Companion.ITEM_BLUETOOTH_DEVICE
import com.solreren.setting.module.bluetooth.BluetoothListItem.Companion.ITEM_DISCOVERY_ENABLE
import com.solreren.setting.module.bluetooth.BluetoothListItem.Companion.ITEM_EMPTY_VIEW
import com.solreren.setting.module.bluetooth.BluetoothListItem.Companion.ITEM_ENABLE
import com.solreren.setting.module.bluetooth.BluetoothListItem.Companion.ITEM_LINE
import com.solreren.setting.module.bluetooth.BluetoothListItem.Companion.ITEM_NAME
import com.solreren.setting.module.bluetooth.BluetoothListItem.Companion.ITEM_PAIRED_SUB_TITLE
import com.solreren.setting.module.bluetooth.BluetoothListItem.Companion.ITEM_REFRESH
import com.solreren.setting.module.bluetooth.util.BluetoothCallback
import com.solreren.android90library.bluetooth.BluetoothDeviceFilter
import com.solreren.setting.module.bluetooth.util.CachedBluetoothDevice
import com.solreren.setting.utils.Log
import com.solreren.setting.vm.MainLiveData
import com.solreren.setting.x.R
import com.owen.tvrecyclerview.widget.ListLayoutManager
import com.owen.tvrecyclerview.widget.TvRecyclerView

import java.util.WeakHashMap

class BluetoothListCfg(context: Context): ModuleView(context), BluetoothCallback {
    private var bluetoothAdapter: BluetoothListAdapter? = null
    private var recyclerView: TvRecyclerView? = null
    private var bluetoothEnabler: BluetoothEnabler? = null

    /**
     * The same list instance is handed to BluetoothListAdapter, so each change made here must be
     * followed by a notify call on the adapter.
     */
    private var bluetoothItemList: MutableList<BluetoothListItem>? = null
    private var enableItem: BluetoothListItem? = null
    private var discoveryEnableItem: BluetoothListItem? = null
    private var refreshItem: BluetoothListItem? = null
    private var nameItem:BluetoothListItem? =null
    private var lineItem:BluetoothListItem? =null
    private var pairedSubTitleItem:BluetoothListItem? =null
    private var availableSubTitleItem:BluetoothListItem? =null
    private var emptyItem:BluetoothListItem? =null

    private var started:Boolean = true
    /**
     * Decides whether a STATE_ON rebuild re-adds the cached devices. It starts true, is cleared
     * when the adapter goes off, and is set again by startScanning.
     */
    private var initialScanStarted:Boolean = true
    /**
     * Lets the refresh row alternate between starting and stopping a scan while the adapter
     * reports scanning.
     */
    private var isNeedScan = true
    /**
     * Weak keys let entries drop out once a device object is no longer referenced elsewhere; the
     * map is cleared on each rebuild.
     */
    private val devicePreferenceMap = WeakHashMap<CachedBluetoothDevice, BluetoothListItem>()
    private var mFilter: BluetoothDeviceFilter.Filter = BluetoothDeviceFilter.BONDED_DEVICE_FILTER

    /**
     * The observer only redraws the current rows; the rows themselves change through the callback
     * methods below.
     */
    override fun registerObserve(view: LifecycleOwner) {
        settingViewModel.bluetoothLiveData.observe(view, Observer {
            //update state
            bluetoothAdapter?.notifyDataSetChanged()
        })
    }

    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.bluetooth_setting_cfg, null)
    }

    override fun onCreate() {
        super.onCreate()
        // Paired with unregisterCallback in onDestroy, where the scan is also stopped first.
        settingViewModel.bluetoothLiveData.registerCallback(this)
    }

    override fun onResume() {
        super.onResume()
        Log.d("BluetoothListCfg"," onResume --------->>>>>>>>")
        // Rebuilds the list from the current adapter state each time the screen resumes.
        updateContent(settingViewModel.bluetoothLiveData.bluetoothData.bluetoothState)
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d("BluetoothListCfg"," onDestroy-------->>>>>>>>")
        settingViewModel.bluetoothLiveData.stopScan()
        settingViewModel.bluetoothLiveData.unregisterCallback(this)
    }

    override fun onViewCreated(view: View) {
        val third_item_title: TextView = view.findViewById<View>(R.id.third_item_title) as TextView
        third_item_title.text = resources.getString(R.string.bluetooth)
        recyclerView = view.findViewById<View>(R.id.bluetooth_list) as TvRecyclerView
        bluetoothEnabler = BluetoothEnabler(mContext)
        bluetoothItemList = ArrayList()
        bluetoothAdapter =
                BluetoothListAdapter(mContext, bluetoothItemList, bluetoothEnabler, settingViewModel.bluetoothLiveData)
        // Throws ClassCastException if the layout's manager is not a ListLayoutManager.
        var manager = recyclerView?.getLayoutManager() as ListLayoutManager
        manager.setItemPrefetchEnabled(false)
        bluetoothAdapter?.setHasStableIds(true)
        recyclerView?.setItemAnimator(null)
        recyclerView?.setAdapter(bluetoothAdapter)
        // Keeps one item height of space above and below the focused row.
        val marginTop =
                resources.getDimension(R.dimen.thirdly_item_height).toInt()
        recyclerView?.setSelectedItemOffset(marginTop, marginTop)
        recyclerView?.setSpacingWithMargins(2, 0)
        recyclerView?.setHasFixedSize(true)
        recyclerView?.requestFocus()
        // Placeholder rows carry no device; the same instances are reused on every rebuild.
        enableItem = BluetoothListItem(ITEM_ENABLE, null)
        discoveryEnableItem = BluetoothListItem(ITEM_DISCOVERY_ENABLE, null)
        nameItem = BluetoothListItem(ITEM_NAME, null)
        lineItem = BluetoothListItem(ITEM_LINE, null)
        pairedSubTitleItem = BluetoothListItem(ITEM_PAIRED_SUB_TITLE, null)
        availableSubTitleItem = BluetoothListItem(ITEM_AVAILABLE_SUB_TITLE, null)
        refreshItem = BluetoothListItem(ITEM_REFRESH, null)
        emptyItem = BluetoothListItem(ITEM_EMPTY_VIEW, null)
        // pos indexes bluetoothItemList, type is the row's itemType, and isRightKey tells a
        // right-key press apart from other clicks.
        bluetoothAdapter?.setOnItemClickListener { pos:Int, type:Int, isRightKey:Boolean ->
            when (type) {
                ITEM_REFRESH -> {
                    // Example: the adapter is not scanning, so the first click starts a scan and
                    // sets isNeedScan to false. A second click while the scan runs stops it and
                    // sets isNeedScan back to true. startScanning runs before updateContent, so
                    // initialScanStarted is true and the cached devices are re-listed.
                    if (!(bluetoothAdapter?.started!!)) {
                        startScanning()
                        updateContent(settingViewModel.bluetoothLiveData.bluetoothData.bluetoothState)
                        isNeedScan = false
                    } else if (isNeedScan) {
                        startScanning()
                        updateContent(settingViewModel.bluetoothLiveData.bluetoothData.bluetoothState)
                        isNeedScan = false
                    } else {
                        settingViewModel.bluetoothLiveData.stopScan()
                        isNeedScan = true
                    }
                }
                ITEM_NAME->{
                    MainLiveData.instance.setOperation(BluetoothNameList(mContext));
                }
                ITEM_BLUETOOTH_DEVICE -> {
                    bluetoothItemList?.let {
                        // Assumes pos is still a valid index into the list.
                        val cachedDevice = it[pos].bluetoothDevice
                        when (cachedDevice?.getBondState()) {
                            BluetoothDevice.BOND_NONE -> {
                                // On failure, the device name fills the placeholder of the error
                                // string that is shown in the toast.
                                if (!cachedDevice!!.startPairing()) {
                                    var msg =
                                            mContext.getString(R.string.bluetooth_pairing_error_message)
                                    msg=String.format(msg,cachedDevice.getName())
                                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show()
                                } else {
                                    Log.d("BluetoothListCfg",  "bondState=" + cachedDevice.getBondState())
                                }
                            }
                            BluetoothDevice.BOND_BONDED -> {
                                // Select the bonded device, then open its details or toggle its connection
                                settingViewModel.bluetoothLiveData.changeSelectBluetoothDevice(cachedDevice)
                                // A right-key press opens the details page. Any other click
                                // toggles the connection.
                                if(isRightKey){
                                    MainLiveData.instance.setOperation(BluetoothInfoCfg(mContext));
                                }else{
                                    if (cachedDevice!!.isConnected) {
                                        // disconnect
                                        cachedDevice!!.disconnect()
                                    }else{
                                        // connect
                                        cachedDevice!!.connect(true)
                                    }
                                }
                            }
                        }
                        Log.d("BluetoothListCfg",  "->>>>>>>>ITEM_BLUETOOTH_DEVICE:" + cachedDevice?.name)
                    }
                }
            }
        }
    }

    /**
     * Example for STATE_ON with two bonded devices: name, line, paired title, device, device,
     * available title, refresh. Unbonded cached devices are then appended after refresh through
     * onDeviceAdded. A null or unknown state changes nothing.
     */
    private fun updateContent(bluetoothState:Int?) {
        Log.d("BluetoothListCfg", "updateContent bluetoothState:" +bluetoothState)
        when (bluetoothState) {

            BluetoothAdapter.STATE_ON -> {
                // Without this, onDeviceAdded would skip devices whose rows the clear below has
                // just removed.
                devicePreferenceMap.clear()
                bluetoothItemList?.let{
                    it.clear()
                    it.add(nameItem!!)
                    it.add(lineItem!!)
                    // Appends to the same list, so the paired section sits between the line row
                    // and the available title.
                    refreshPairedList()
                    it.add(availableSubTitleItem!!)
                    it.add(refreshItem!!)
                    // The full refresh covers the fixed rows; each cached device added afterwards
                    // is reported through its own notifyItemInserted.
                    bluetoothAdapter?.notifyDataSetChanged()
                }
                if (initialScanStarted) {
                    var bluetoothDevices = settingViewModel.bluetoothLiveData.getCachedDevices()
                    if (bluetoothDevices != null) {
                        for (device in bluetoothDevices) {
                            Log.i("BluetoothListCfg", "updateContent====" +" "+device+"  ")
                            onDeviceAdded(device)
                        }
                    }
                }
            }
            // While the adapter turns on, only the name and line rows are shown.
            BluetoothAdapter.STATE_TURNING_ON -> {
                devicePreferenceMap.clear()
                bluetoothItemList?.let {
                    it.clear()
                    it.add(nameItem!!)
                    it.add(lineItem!!)
                    bluetoothAdapter?.notifyDataSetChanged()
                }
            }
            BluetoothAdapter.STATE_OFF -> {
                devicePreferenceMap.clear()
                bluetoothItemList?.let {
                    it.clear()
                    it.add(lineItem!!)
                    it.add(emptyItem!!)
                    // Marking the adapter as not scanning means the next refresh click starts a
                    // scan.
                    bluetoothAdapter?.started = false
                    bluetoothAdapter?.notifyDataSetChanged()
                }
                // After Bluetooth goes off, a later STATE_ON does not re-list cached devices until
                // a scan has been started.
                initialScanStarted = false
            }
            // The rows stay as they are; only the flag is cleared.
            BluetoothAdapter.STATE_TURNING_OFF -> {
                initialScanStarted = false
            }
        }
    }

    private fun startScanning() {
        initialScanStarted = true
        Log.d("BluetoothListCfg", "startScanning============")
        settingViewModel.bluetoothLiveData.startScanning()

    }

    /**
     * With no bonded devices, nothing is added, not even the paired title.
     */
    private fun refreshPairedList() {
        var cachedDevices = settingViewModel.bluetoothLiveData.getBondedDevices()
        if (cachedDevices == null || cachedDevices.isEmpty())
            return
        bluetoothItemList?.let{
            it.add(pairedSubTitleItem!!)
            for(cachedDevice in cachedDevices){
                it.add(BluetoothListItem(ITEM_BLUETOOTH_DEVICE,cachedDevice))
            }
        }
    }

    override fun onBluetoothStateChanged(bluetoothState: Int) {
        updateContent(bluetoothState)
    }

    /**
     * adapter.started is the value the refresh click handler branches on.
     */
    override fun onScanningStateChanged(started: Boolean) {
        bluetoothAdapter?.started = started
        bluetoothAdapter?.notifyDataSetChanged()
        this.started =started
    }

    /**
     * Rows are compared by device equality, and only the first match is removed. The break is
     * needed because removing shifts later indices, and the size captured before the loop would
     * then run past the end.
     */
    override fun onDeviceDeleted(cachedDevice: CachedBluetoothDevice?) {
        bluetoothItemList?.let{
            var size =it.size
            for(index in 0 until size ){
                if(it.get(index).bluetoothDevice==cachedDevice){
                    it.removeAt(index)
                    bluetoothAdapter?.notifyItemRemoved(index);
                    devicePreferenceMap.remove(cachedDevice)
                    break;
                }
            }
        }
    }

    /**
     * A bond change rebuilds the whole list, so the device moves between the paired section and
     * the available section.
     */
    override fun onDeviceBondStateChanged(
        cachedDevice: CachedBluetoothDevice?,
        bondState: Int
    ) {
        bluetoothEnabler?.doExec("sync")
        updateContent(settingViewModel.bluetoothLiveData.bluetoothData.bluetoothState)
        if(bondState==BluetoothDevice.BOND_BONDED){
            Log.d("BluetoothListCfg",   "BluetoothSetting:bondState"+bondState);
        }
    }

    override fun onConnectionStateChanged(
        cachedDevice: CachedBluetoothDevice?,
        state: Int
    ) {
        bluetoothEnabler?.doExec("sync")
    }

    /**
     * The device is compared as a map key, and WeakHashMap also accepts a null key.
     */
    override fun onDeviceAdded(cachedDevice: CachedBluetoothDevice?) {
        Log.d("BluetoothListCfg",   "onDeviceAdded:"+cachedDevice?.name);
        if (devicePreferenceMap.get(cachedDevice) != null) {
            return ;
        }

        // Bonded devices are listed in the paired section, so they are not added here
        if (!mFilter.matches(cachedDevice?.device)) {
            bluetoothItemList?.let{
                var item =BluetoothListItem(ITEM_BLUETOOTH_DEVICE,cachedDevice)
                it.add(item)
                // New rows are appended at the end, after the refresh row, so the inserted index
                // is the last position.
                bluetoothAdapter?.notifyItemInserted(it.size-1)
                devicePreferenceMap.put(cachedDevice, item);
            }
        }
    }
}
