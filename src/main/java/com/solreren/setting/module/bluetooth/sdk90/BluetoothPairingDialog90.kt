/*
 * Shows a full-screen system-alert dialog that answers a Bluetooth pairing request carried by an
 * Intent. The constructor reads the device and the pairing variant. onCreate registers a receiver,
 * builds one of three layouts for the variant (code entry, confirm/consent, or displayed code) and
 * sizes the window. OK clicks go through onPair, which sends the reply that fits mType to the
 * BluetoothDevice. Cancel and Back go through onCancel. The receiver closes the dialog when
 * bonding ends or is cancelled, and onStop unregisters it.
 */
package com.solreren.setting.module.bluetooth.sdk90

import android.app.Dialog
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Parcelable
import android.os.SystemProperties
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView

import com.solreren.android90library.bluetooth.CachedBluetoothDeviceManager
import com.solreren.android90library.bluetooth.LocalBluetoothManager
import com.solreren.setting.utils.Log
import com.solreren.setting.x.R

import java.util.Locale

class BluetoothPairingDialog90 constructor(context: Context, intent: Intent) : Dialog(context, R.style.BluetoothPairingDialog), CompoundButton.OnCheckedChangeListener, TextWatcher {
    private var intent: Intent? = null
    private val TAG = "BluetoothPairingDialog"
    /**
     * Limits for the entry field's LengthFilter. A PIN may hold up to 16 characters, a numeric
     * passkey up to 6 digits.
     */
    private val BLUETOOTH_PIN_MAX_LENGTH = 16
    private val BLUETOOTH_PASSKEY_MAX_LENGTH = 6

    private var mBluetoothManager: LocalBluetoothManager? = null
    private var mCachedDeviceManager: CachedBluetoothDeviceManager? = null
    private var mPairingView: EditText? = null
    private var mDevice: BluetoothDevice? = null
    /**
     * The pairing variant from EXTRA_PAIRING_VARIANT. It picks the layout in onCreate, the labels
     * and length limit in the view builders, and the reply sent in onPair.
     */
    private var mType: Int = 0
    /**
     * The code shown to the user, zero-padded in onCreate. Only the confirmation and display
     * variants set it.
     */
    private var mPairingKey: String? = null

    /**
     * Closes the dialog when the pairing outcome is known elsewhere, so a stale prompt is not left
     * on screen.
     */
    private val mReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            Log.d(TAG, "action:$action")
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED == action) {
                val state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR)

                // Bond-state changes are not checked against mDevice, so any device reaching
                // BONDED or NONE closes this dialog.
                if (state == BluetoothDevice.BOND_BONDED || state == BluetoothDevice.BOND_NONE) {
                    this@BluetoothPairingDialog90.dismiss()
                }
            } else if (BluetoothDevice.ACTION_PAIRING_CANCEL == action) {
                val device = intent.getParcelableExtra<Parcelable>(BluetoothDevice.EXTRA_DEVICE) as? BluetoothDevice
                // A cancel without a device extra is treated as applying to this dialog.
                if (device == null || device == this@BluetoothPairingDialog90.mDevice) {
                    this@BluetoothPairingDialog90.dismiss()
                }
            }
        }
    }

    /**
     * All intent extras are read here once; onCreate later rereads only EXTRA_PAIRING_KEY from the
     * stored intent.
     */
    init {
        this.intent = intent
        this.mBluetoothManager = LocalBluetoothManager.getInstance(context, null)
        if (this.mBluetoothManager == null) {
            Log.e(TAG, "Error: BluetoothAdapter not supported by system")
            this.dismiss()
        } else {
            this.mCachedDeviceManager = this.mBluetoothManager!!.cachedDeviceManager
            mDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
            mType = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, BluetoothDevice.ERROR)
            Log.d(TAG, "mType:$mType")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Both actions go to the same receiver, which tells them apart by action string.
        this.context.registerReceiver(this.mReceiver, IntentFilter(BluetoothDevice.ACTION_PAIRING_CANCEL))
        this.context.registerReceiver(this.mReceiver, IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED))

        // Each branch sets the content view. The unknown-type branch and the invalid-key early
        // returns leave the dialog with no content and skip the window sizing below.
        when (this.mType) {
            BluetoothDevice.PAIRING_VARIANT_PIN, BluetoothDevice.PAIRING_VARIANT_PASSKEY -> this.createUserEntryDialog()
            BluetoothDevice.PAIRING_VARIANT_PASSKEY_CONFIRMATION -> {
                val pairingKey = this.intent?.getIntExtra(BluetoothDevice.EXTRA_PAIRING_KEY, BluetoothDevice.ERROR)
                if (pairingKey == BluetoothDevice.ERROR) {
                    Log.e(TAG, "Invalid Confirmation Passkey received, not showing any dialog")
                    return
                }
                // pairingKey 1234 becomes "001234". Locale.US keeps the digits ASCII whatever the
                // device locale is.
                mPairingKey = java.lang.String.format(Locale.US, "%06d", pairingKey)
                this.createConfirmationDialog()
            }
            BluetoothDevice.PAIRING_VARIANT_CONSENT, BluetoothDevice.PAIRING_VARIANT_OOB_CONSENT -> this.createConsentDialog()
            BluetoothDevice.PAIRING_VARIANT_DISPLAY_PASSKEY, BluetoothDevice.PAIRING_VARIANT_DISPLAY_PIN -> {
                val pairingKey = this.intent?.getIntExtra(BluetoothDevice.EXTRA_PAIRING_KEY, BluetoothDevice.ERROR)
                if (pairingKey == BluetoothDevice.ERROR) {
                    Log.e(TAG, "Invalid Confirmation Passkey or PIN received, not showing any dialog")
                    return
                }
                // Passkeys are shown as six digits and PINs as four, so 42 becomes "000042" or
                // "0042".
                mPairingKey = if (mType == BluetoothDevice.PAIRING_VARIANT_DISPLAY_PASSKEY)
                    String.format("%06d", pairingKey)
                else
                    String.format("%04d", pairingKey)
                this.createDisplayPasskeyOrPinDialog()
            }
            else -> {
                Log.e(TAG, "Incorrect pairing type received, not showing any dialog")
            }
        }

        val resources = this.context.resources
        val dm = resources.displayMetrics
        // The dialog is stretched to the full display size, for example 1920 by 1080 pixels.
        val window = this.window
        val lp = window!!.attributes
        lp.width = dm.widthPixels
        lp.height = dm.heightPixels
        window.attributes = lp
        window.attributes.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
        // When the device acts as an A2DP sink, accept pairing without user interaction
        val a2dpsinkflag = SystemProperties.getInt("jmgo.bt.a2dpsink", 0)
        Log.d(TAG, "devtag a2dpsink:" + a2dpsinkflag)
        // onPair(null) only answers for the confirmation and consent variants. For PIN and passkey
        // entry a null value sends nothing, and the display variants were already answered when
        // their view was built.
        if (a2dpsinkflag == 1) {
            this.onPair(null)
            this.dismiss()
        }


    }

    private fun createUserEntryDialog() {

        this.setContentView(this.createPinEntryView())
        // OK starts disabled; afterTextChanged enables it once the field holds at least one
        // character.
        if (mOkButton != null) {
            mOkButton!!.isEnabled = false
        }

    }

    private fun createConfirmationDialog() {
        this.setContentView(this.createView())
    }

    private fun createConsentDialog() {
        this.setContentView(this.createView())
    }

    /**
     * For the display variants the reply goes out as soon as the code is shown, which is why
     * onPair does nothing for them. A passkey is confirmed, and a PIN is sent as the same string
     * shown to the user.
     */
    private fun createDisplayPasskeyOrPinDialog() {
        this.setContentView(createView())
        if (mType == BluetoothDevice.PAIRING_VARIANT_DISPLAY_PASSKEY) {
            mDevice?.setPairingConfirmation(true)
        } else if (mType == BluetoothDevice.PAIRING_VARIANT_DISPLAY_PIN) {
            val pinBytes = BluetoothDevice.convertPinToBytes(mPairingKey)
            mDevice?.setPin(pinBytes)
        }

    }


    /**
     * Set by createPinEntryView and read by the text watcher. It stays null for the layouts built
     * by createView.
     */
    private var mOkButton: Button? = null

    /**
     * Inflates the entry layout, wires this dialog as text watcher and checkbox listener, and
     * configures the field for the PIN or passkey variant. Listeners are attached before the type
     * check, so they exist even when the method returns null.
     */
    private fun createPinEntryView(): View? {
        val view = layoutInflater.inflate(R.layout.bluetooth_pin_entry, null)
        val messageView = view.findViewById(R.id.third_item_title) as TextView
        messageView.text = context.getString(R.string.bluetooth_pairing_request)
        val messageCaption = view.findViewById(R.id.message_caption) as TextView
        val passkeyLabel = view.findViewById(R.id.message_subhead) as TextView
        val messageBelowPin = view.findViewById(R.id.message_below_pin) as TextView
        val alphanumericPin = view.findViewById(R.id.alphanumeric_pin) as CheckBox
        this.mPairingView = view.findViewById(skin.support.R.id.text) as EditText
        if (mPairingView != null) {
            mPairingView!!.addTextChangedListener(this)
        }
        alphanumericPin.setOnCheckedChangeListener(this)
        this.mOkButton = view.findViewById(R.id.ok) as Button
        if (mOkButton != null) {
            mOkButton!!.requestFocus()
        }
        val cancel = view.findViewById(R.id.cancel) as Button
        // Cancel asks for focus after OK, so Cancel is the one left focused.
        cancel.requestFocus()
        if (mOkButton != null) {
            mOkButton!!.setOnClickListener(object : View.OnClickListener {

                override fun onClick(v: View?) {
                    if (mPairingView != null) {
                        // Sends the raw field text; onPair converts it for the variant in use.
                        onPair(mPairingView?.text.toString())
                    } else {
                        onPair(null)
                    }

                    this@BluetoothPairingDialog90.dismiss()
                }
            })
        }
        if (cancel != null) {
            cancel.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // This does not dismiss the dialog. It closes only through the receiver, on a
                    // bond state of NONE or BONDED or a matching cancel broadcast.
                    onCancel()

                }

            })
        }

        var messageId: Int
        var maxLength: Int
        when (this.mType) {
            BluetoothDevice.PAIRING_VARIANT_PIN -> {
                messageId = R.string.bluetooth_enter_pin_other_device
                maxLength = BLUETOOTH_PIN_MAX_LENGTH
            }
            BluetoothDevice.PAIRING_VARIANT_PASSKEY -> {
                messageId = R.string.bluetooth_enter_passkey_other_device
                maxLength = BLUETOOTH_PASSKEY_MAX_LENGTH
                // Passkeys are numeric only, so the alphanumeric toggle is hidden.
                alphanumericPin.visibility = View.GONE
            }
            else -> {
                Log.e(TAG, "Incorrect pairing type for createPinEntryView: " + this.mType)
                return null
            }
        }

        messageCaption.setText(R.string.bluetooth_enter_pin_msg)
        passkeyLabel.text = if (this.mCachedDeviceManager != null) this.mCachedDeviceManager!!.getName(this.mDevice) else null
        messageBelowPin.setText(messageId)
        if (mPairingView != null) {
            // Numeric input is the default; onCheckedChanged switches to text when the
            // alphanumeric box is ticked.
            mPairingView!!.inputType = InputType.TYPE_CLASS_NUMBER
        }

        if (mPairingView != null) {
            // Replaces any existing filters, so the field accepts at most maxLength characters,
            // for example 6 for a passkey.
            mPairingView!!.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
        }


        return view
    }

    /**
     * Builds the shared layout for the confirmation, consent and display variants. OK accepts with
     * onPair(null), because none of these needs typed input.
     */
    private fun createView(): View? {
        val view = this.layoutInflater.inflate(R.layout.bluetooth_pin_confirm_layout, null)
        val name = if (this.mCachedDeviceManager != null) this.mCachedDeviceManager!!.getName(this.mDevice) else null
        val messageViewTitle = view.findViewById(R.id.third_item_title) as TextView
        messageViewTitle.text = context.getString(R.string.bluetooth_pairing_request)
        // Optional views use safe casts, so a layout lacking one of them is skipped below instead
        // of throwing.
        var messageCaption = view.findViewById(R.id.message_caption) as? TextView?
        var messageSubhead = view.findViewById(R.id.message_subhead) as? TextView?
        var bluetoothPairingContent = view.findViewById(R.id.bluetooth_pairing_content) as? TextView?
        var passkeyView = view.findViewById(R.id.bluetooth_pairing_key) as? TextView?
        var pairingCodeMessage = view.findViewById(R.id.pairing_code_message) as? TextView?

        val ok = view.findViewById(R.id.ok) as Button
        ok.requestFocus()
        val cancel = view.findViewById(R.id.cancel) as Button
        if (ok != null) {
            ok.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    onPair(null)
                    this@BluetoothPairingDialog90.dismiss()
                }
            })
        }
        if (cancel != null) {
            cancel.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    onCancel()
                }
            })
        }
        // Every variant gets the same caption string. The code text is filled in only for the
        // display and confirmation variants, and the pairing-code message is made visible only for
        // the display variants.
        var messageTitle: String?
        var passkey: String? = null
        when (this.mType) {
            BluetoothDevice.PAIRING_VARIANT_CONSENT -> {
                messageTitle = context.getString(R.string.bluetooth_enter_pin_msg)
            }
            BluetoothDevice.PAIRING_VARIANT_DISPLAY_PASSKEY, BluetoothDevice.PAIRING_VARIANT_DISPLAY_PIN -> {

                pairingCodeMessage?.visibility = View.VISIBLE
                messageTitle = context.getString(R.string.bluetooth_enter_pin_msg)
                passkey = this.mPairingKey
            }
            BluetoothDevice.PAIRING_VARIANT_PASSKEY_CONFIRMATION -> {
                messageTitle = context.getString(R.string.bluetooth_enter_pin_msg)
                passkey = this.mPairingKey
            }
            BluetoothDevice.PAIRING_VARIANT_OOB_CONSENT -> {
                messageTitle = context.getString(R.string.bluetooth_enter_pin_msg)
            }
            else -> {
                Log.e(TAG, "Incorrect pairing type received, not creating view")
                return null
            }
        }

        // The subhead gets the device name only when the caption view also exists.
        if (messageCaption != null) {
            messageCaption?.text = messageTitle
            if (messageSubhead != null) {
                messageSubhead?.text = name
            }
        }
        if (bluetoothPairingContent != null) {
            bluetoothPairingContent?.text = name + context.getString(R.string.bluetooth_pairing_content)
        }
        if (passkeyView != null) {
            passkeyView?.text = passkey
        }
        return view

    }

    /**
     * Turns the user's answer into the call that suits mType. For PIN, convertPinToBytes returns
     * null for input it cannot convert, such as an empty string, and nothing is sent then.
     */
    private fun onPair(value: String?) {
        when (this.mType) {
            BluetoothDevice.PAIRING_VARIANT_PIN -> {
                val pin = BluetoothDevice.convertPinToBytes(value)
                if (pin == null) {
                    return
                }
                mDevice?.setPin(pin)
            }
            BluetoothDevice.PAIRING_VARIANT_PASSKEY -> {
                // A null value returns without replying. Text such as "000123" is parsed to 123.
                val passkey = Integer.parseInt(value ?: return)
                // setPasskey is gone from API 35; it is reached on the devices that still have it.
                try {
                    BluetoothDevice::class.java.getMethod("setPasskey", Int::class.javaPrimitiveType).invoke(mDevice, passkey)
                } catch (e: Exception) {
                    Log.e(TAG, "setPasskey: $e")
                }

            }
            BluetoothDevice.PAIRING_VARIANT_PASSKEY_CONFIRMATION, BluetoothDevice.PAIRING_VARIANT_CONSENT -> mDevice?.setPairingConfirmation(true)
            BluetoothDevice.PAIRING_VARIANT_DISPLAY_PASSKEY, BluetoothDevice.PAIRING_VARIANT_DISPLAY_PIN -> {
            }
            // The OOB method is looked up by reflection; if it is missing or fails, the exception
            // is only logged.
            BluetoothDevice.PAIRING_VARIANT_OOB_CONSENT -> try {
                BluetoothDevice::class.java.getMethod("setRemoteOutOfBandData").invoke(mDevice)
            } catch (e: Exception) {
                Log.e(TAG, "setRemoteOutOfBandData: $e")
            }
            else -> Log.e(TAG, "Incorrect pairing type received")
        }
    }

    /**
     * Tells the stack the user declined, through a reflective call whose failure is only logged.
     * It does not close the dialog itself.
     */
    private fun onCancel() {
        if (mDevice != null) {
            try {
                BluetoothDevice::class.java.getMethod("cancelPairingUserInput").invoke(mDevice)
            } catch (e: Exception) {
                Log.e(TAG, "cancelPairingUserInput: $e")
            }
        }
    }

    /**
     * Back first cancels the pairing, then lets the base Dialog handle the key as usual.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            this.onCancel()
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Only the input type changes; the length filter set in createPinEntryView stays in force.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked) {
            if (mPairingView != null) {
                mPairingView!!.inputType = InputType.TYPE_CLASS_TEXT
            }
        } else {
            if (mPairingView != null) {
                mPairingView!!.inputType = InputType.TYPE_CLASS_NUMBER
            }

        }


    }


    /**
     * One unregister call is made for the receiver that onCreate registered for both actions.
     */
    override fun onStop() {
        super.onStop()
        context.unregisterReceiver(this.mReceiver)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    /**
     * An empty field (length 0) disables OK, so a PIN or passkey is never sent empty from the
     * entry view.
     */
    override fun afterTextChanged(s: Editable) {
        if (mOkButton != null) {
            mOkButton!!.isEnabled = s.length > 0
        }
    }


}
