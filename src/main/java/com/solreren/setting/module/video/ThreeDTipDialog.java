/*
 * Shows a full-screen confirm/cancel prompt with a caller-supplied message and button labels,
 * raised as a system alert window. Button taps go to the ClickListenerInterface given to
 * setClicklistener. show() registers a receiver for close-system-dialog broadcasts. Pressing Home
 * or opening recent apps cancels the dialog, and cancelling also unregisters that receiver.
 */
package com.solreren.setting.module.video;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.solreren.setting.x.R;

public class ThreeDTipDialog extends Dialog {

	private Context context;
	private String msg;
	private String confirmButtonText;
	private String cacelButtonText;
	Button tvConfirm;
	Button tvCancel;
	TextView tvTitle;
	TextView tvMsg;
	/**
	 * Must be set with setClicklistener before the user taps a button, since onClick calls it
	 * without a null check.
	 */
	private ClickListenerInterface clickListenerInterface;
	private InnerRecevier innerReceiver;

	public interface ClickListenerInterface {

		public void doConfirm();

		public void doCancel();
	}

	public ThreeDTipDialog(Context context, String msg,
			String confirmButtonText, String cacelButtonText) {
		super(context, R.style.AppTheme);
		this.context = context;
		this.msg = msg;
		this.confirmButtonText = confirmButtonText;
		this.cacelButtonText = cacelButtonText;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	/**
	 * Runs from onCreate, so the views are bound when the dialog is created, using the message and
	 * labels stored by the constructor.
	 */
	public void init() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.threed_tip_dialog, null);
		setContentView(view);

		tvTitle = view.findViewById(R.id.title);
		tvMsg = view.findViewById(R.id.msg);
		tvConfirm = view.findViewById(R.id.confirm);
		tvCancel = view.findViewById(R.id.cancel);
		tvMsg.setText(msg);
		tvConfirm.setText(confirmButtonText);
		tvCancel.setText(cacelButtonText);
		tvConfirm.setOnClickListener(new clickListener());
		tvCancel.setOnClickListener(new clickListener());

		Window window = getWindow();
		// The system alert type lets the dialog appear above other applications' windows.
		window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		window.setAttributes(window.getAttributes());
	}

	private class clickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Both buttons share this listener and are told apart by view id.
			switch (v.getId()) {
				case R.id.confirm:
					clickListenerInterface.doConfirm();
					break;
				case R.id.cancel:
					clickListenerInterface.doCancel();
					break;
			}
		}

	}

	public void setClicklistener(ClickListenerInterface clickListenerInterface) {
		this.clickListenerInterface = clickListenerInterface;
	}

	@Override
	public void show() {
		super.show();
		// A new receiver is made on each show and replaces the field, so cancel unregisters the
		// most recent one.
		innerReceiver = new InnerRecevier();
		IntentFilter intentFilter = new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		context.registerReceiver(innerReceiver, intentFilter);
	}

	@Override
	public void cancel() {
		super.cancel();
		context.unregisterReceiver(innerReceiver);
	}

	/**
	 * 监听Home键
	 */
	class InnerRecevier extends BroadcastReceiver {

		final String SYSTEM_DIALOG_REASON_KEY = "reason";

		final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

		final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// 关闭系统Dialog事件
			if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				if (reason != null) {
					// 监听Home键
					if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
						// Calls the enclosing dialog's cancel, which dismisses it and unregisters
						// this receiver.
						cancel();
					} else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
						cancel();
						// 监听最近任务
					}
				}
			}
		}
	}
}
