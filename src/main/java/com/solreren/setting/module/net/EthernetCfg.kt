/*
 * Shows and edits the device's Ethernet settings: an on/off switch, a static-IP switch, and rows
 * for address, mask, gateway and DNS. After onViewCreated binds the views and takes the
 * EthernetManagerImpl from settingViewModel's wifi LiveData, refresh reads the current values from
 * that manager into the rows. It also caches those values so that saveClick can tell unchanged
 * input apart. refresh runs on connectivity broadcasts (registered in onStart, unregistered in
 * onDestroy), on ethernet-type updates from the observed LiveData, on the restore button, and two
 * seconds after a toggle through the handler. The static switch decides whether the address rows
 * can be edited and whether save and restore are shown.
 */
package com.solreren.setting.module.net

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Build
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.solreren.android90library.EthernetManagerImpl
import com.solreren.setting.ModuleView
import com.solreren.setting.module.net.ethernet.EthernetUtils
import com.solreren.setting.utils.Log
import com.solreren.setting.widget.ConfigItem
import com.solreren.setting.widget.ConfigScrollView
import com.solreren.setting.x.R

class EthernetCfg(context: Context) : ModuleView(context) {


    /**
     * Editable address rows; refresh writes them, and getInputContent reads them back in the same
     * order: address, mask, gateway, DNS.
     */
    private var ethernetIpAdress: ConfigItem? = null
    private var ethernetSubnetMask: ConfigItem? = null
    private var ethernetGateway: ConfigItem? = null
    private var ethernetDNS: ConfigItem? = null


    /**
     * Checked means static IP, since it starts as the inverse of DHCP mode; its state gates
     * whether the address rows are editable.
     */
    private var ethernetAutoEnable: ConfigItem? = null
    private var ethernetEnable: ConfigItem? = null


    private var listGroup: ConfigScrollView? = null
    private var saveButton: Button? = null
    private var restoreButton: Button? = null

    /**
     * Set in onViewCreated. refresh and setEthernetInfoFocusable apply !! to calls made through
     * it, so it must be non-null before they run.
     */
    private var mEthernetManager: EthernetManagerImpl? = null

    /**
     * Values that refresh last showed; saveClick compares the input against them to skip a save
     * that would change nothing.
     */
    private var ethernetIpAdressStr: String? = null
    private var ethernetSubnetMaskStr: String? = null
    private var ethernetGatewayStr: String? = null
    private var ethernetDNSStr: String? = null
    /**
     * Every message, whatever its contents, causes a refresh; the toggles use it to re-read state
     * two seconds after they act.
     */
    private val handler = Handler(Handler.Callback {
        refresh()
        true
    })


    override fun onCreateView(inflater: LayoutInflater): View = inflater.inflate(R.layout.ethernet_cfg, null)

    override fun registerObserve(view: LifecycleOwner) {
        // Only updates whose connection type is Ethernet cause a refresh; other connection types
        // are ignored.
        settingViewModel.wifiLiveData.observe(view, Observer {
            if (it != null) {
                var type = it?.connectInfo?.type
                if (type == ConnectivityManager.TYPE_ETHERNET) {
                    Log.d("TYPE_ETHERNET refresh--------:" + it?.connectInfo)
                    refresh()
                }
            }
        })

    }

    private val mFilter: IntentFilter = IntentFilter()
    private val mReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            refresh()
        }
    }

    override fun onStart() {
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        // Once registered, every connectivity change triggers refresh until onDestroy unregisters
        // the receiver.
        mContext.registerReceiver(mReceiver, mFilter)
        super.onStart()
    }

    override fun onDestroy() {
        mContext.unregisterReceiver(mReceiver)
        super.onDestroy()
    }


    private fun refresh() {
        mEthernetManager?.refreshDatas()
        // When ethernet is not open, all four rows show 0.0.0.0. These are nullable because the
        // manager's getters may hand back null.
        var localIpAddress: String? = "0.0.0.0"
        var localNetmask: String? = "0.0.0.0"
        var localGateway: String? = "0.0.0.0"
        var localDns: String? = "0.0.0.0"

        if (mEthernetManager?.isEthStateOpen()!!) {
            //如果true，有活动的以太网连接，false无活动的以太网连接
            if (mEthernetManager?.isDhcpModel()!!) {
                //如果true，DCHP模式，以太网连接由DHCP分配IP，false静态IP分配
                localIpAddress = mEthernetManager?.getDhcpIpAddress()
                localNetmask = mEthernetManager?.getDhcpNetmask()
                localGateway = mEthernetManager?.getDhcpGateway()
                localDns = mEthernetManager?.getDhcpDns1()
            } else {
                localIpAddress = mEthernetManager?.getStaticIpAddress()
                localNetmask = mEthernetManager?.getStaticNetmask()
                localGateway = mEthernetManager?.getStaticGateway()
                localDns = mEthernetManager?.getStaticDns()

            }
        }

        ethernetIpAdress?.editString = localIpAddress
        ethernetSubnetMask?.editString = localNetmask
        ethernetGateway?.editString = localGateway
        ethernetDNS?.editString = localDns

        // Cached to match exactly what was just written to the rows, so an unedited save is
        // recognised as unchanged.
        ethernetIpAdressStr = localIpAddress
        ethernetSubnetMaskStr = localNetmask
        ethernetGatewayStr = localGateway
        ethernetDNSStr = localDns

        ethernetEnable?.checked = mEthernetManager?.isEthStateOpen()!!
        // Editability follows the static switch as it currently stands, not the manager's DHCP
        // mode.
        setEthernetInfoFocusable(ethernetAutoEnable?.checked)

        // On this device supportView hides the enable row, so focus goes to the static switch
        // instead.
        if (Build.DEVICE == "m7642_JmGO_H760") {
            ethernetAutoEnable?.requestFocus()
        }

    }

    /**
     * The static switch can take focus only while ethernet is open. A null argument leaves the
     * rows, buttons and margin untouched. true makes the rows focusable, shows save and restore,
     * and enlarges the scroll area's bottom margin to leave room for them; false hides the buttons
     * and uses the smaller margin.
     */
    private fun setEthernetInfoFocusable(focusable: Boolean?) {
        ethernetAutoEnable?.setFocusable(mEthernetManager?.isEthStateOpen()!!)
        if (focusable != null) {
            ethernetIpAdress?.setFocusable(focusable)
            ethernetSubnetMask?.setFocusable(focusable)
            ethernetGateway?.setFocusable(focusable)
            ethernetDNS?.setFocusable(focusable)

            if (focusable) {
                saveButton?.setVisibility(View.VISIBLE)
                restoreButton?.setVisibility(View.VISIBLE)

                layoutGroup(
                        mContext!!.getResources()
                                .getDimensionPixelSize(R.dimen.main_content_with_button_marginBottom)
                )
            } else {
                saveButton?.setVisibility(View.GONE)
                restoreButton?.setVisibility(View.GONE)

                layoutGroup(
                        mContext!!.getResources()
                                .getDimensionPixelSize(R.dimen.btn_marginBottom)
                )
            }
        }
    }

    private fun layoutGroup(margin: Int) {
        // Only RelativeLayout params get the new bottom margin. Setting them back on the view
        // makes the layout apply it.
        val params = listGroup?.getLayoutParams() as? RelativeLayout.LayoutParams
        params?.bottomMargin = margin
        listGroup?.setLayoutParams(params)
    }

    private fun isAML968(): Boolean {
        // True only on API levels 21 and 22.
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP

    }

    override fun onViewCreated(view: View) {
        ethernetIpAdress = view.findViewById<View>(R.id.ethernet_ip_adress) as ConfigItem
        ethernetSubnetMask = view.findViewById<View>(R.id.ethernet_subnet_mask) as ConfigItem
        ethernetGateway = view.findViewById<View>(R.id.ethernet_netword_car) as ConfigItem
        ethernetDNS = view.findViewById<View>(R.id.ethernet_dns) as ConfigItem

        ethernetEnable = view.findViewById<View>(R.id.ethernet_enable) as ConfigItem
        ethernetAutoEnable = view.findViewById<View>(R.id.ethernet_auto_enable) as ConfigItem
        listGroup = view.findViewById<View>(R.id.scroll) as ConfigScrollView
        view.findViewById<View>(R.id.content_layout)?.requestFocus()

        saveButton = view.findViewById<View>(R.id.ethernet_save) as Button
        restoreButton = view.findViewById<View>(R.id.ethernet_restore) as Button

        val title = view.findViewById<View>(R.id.third_item_title) as TextView
        title.text = resources.getString(R.string.ethernet)

        // Taken from the wifi LiveData's data rather than created here.
        mEthernetManager = settingViewModel.wifiLiveData.wifiData.ethernetManager
        mEthernetManager?.refreshDatas()
        // Sets the static switch from DHCP mode before refresh runs, because refresh passes the
        // switch's state to setEthernetInfoFocusable.
        ethernetAutoEnable?.checked = !mEthernetManager?.isDhcpModel()!!

        supportView()
        refresh()
        ethernetAutoEnable?.requestFocus()

        saveButton?.setOnClickListener(View.OnClickListener {

            if (EthernetUtils.isFastDoubleClick(2000)) {
                return@OnClickListener
            }
            saveClick()
        })

        restoreButton?.setOnClickListener(View.OnClickListener {

            // Restore throws away unsaved edits by reloading the manager's current values into the
            // rows.
            refresh()
        })

        ethernetEnable?.setOnToggleChanged { v, checked ->
            if (EthernetUtils.isFastDoubleClick(1000)) {
                return@setOnToggleChanged
            }
            if (checked) {
                mEthernetManager?.openEthernet()
            } else {
                mEthernetManager?.closeEthernet()
            }
            // State is re-read through the handler two seconds later rather than right after open
            // or close.
            handler.sendEmptyMessageDelayed(0, 2000)
        }

        ethernetAutoEnable?.setOnToggleChanged { v, checked ->

            if (!checked) {
                mEthernetManager?.setStaticIpConfig(null, checked)
                handler.sendEmptyMessageDelayed(0, 2000)
            } else {
                refresh()
            }
        }
    }

    private fun supportView() {
        if (Build.DEVICE == "m7642_JmGO_H760") {
            ethernetEnable?.setVisibility(View.GONE)
            ethernetAutoEnable?.requestFocus()
        }

    }

    private fun saveClick() {
        val inputContent = getInputContent()
        val length = inputContent.size
        var hasInvalidEntry = false
        for (i in 0 until length) {
            val ip = inputContent[i]
            if (!EthernetUtils.isValidIpAddress(ip) || "0.0.0.0" == ip) {
                Toast.makeText(mContext, R.string.ip_check_err, Toast.LENGTH_SHORT).show()
                hasInvalidEntry = true
                // Stops at the first bad entry, so at most one error toast appears.
                break
            }
        }
        if (inputContent[0] == ethernetIpAdressStr
                && inputContent[1] == ethernetSubnetMaskStr
                && inputContent[2] == ethernetGatewayStr
                && inputContent[3] == ethernetDNSStr) {
            Toast.makeText(mContext, R.string.ip_change_tip, Toast.LENGTH_SHORT).show()
            return
        }

        if (!hasInvalidEntry) {
            // Runs only when every entry passed; the array keeps getInputContent's order.
            mEthernetManager?.setStaticIpConfig(inputContent, true)
            Toast.makeText(mContext, R.string.modify_success, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Index 0 to 3 holds address, mask, gateway and DNS; an entry is null if its row was never
     * bound.
     */
    private fun getInputContent(): Array<String?> {
        val inputStrValues = arrayOfNulls<String>(4)
        inputStrValues[0] = ethernetIpAdress?.editString
        inputStrValues[1] = ethernetSubnetMask?.editString
        inputStrValues[2] = ethernetGateway?.editString
        inputStrValues[3] = ethernetDNS?.editString
        return inputStrValues
    }


}
