/*
 * Static helpers for the ethernet settings screen: a click debounce whose single timestamp is
 * shared by all callers, conversion of an int address to dotted text, and a format check for IPv4
 * strings.
 */
package com.solreren.setting.module.net.ethernet;

import android.net.NetworkUtils;

import java.net.InetAddress;

public class EthernetUtils {
	/**
	 * 快速点击
	 */
	private static long lastClickTime;

	public static boolean isFastDoubleClick(long interval) {
		long time = System.currentTimeMillis();
		long elapsed = time - lastClickTime;
		// The first call is never fast because lastClickTime starts at 0, and a rejected click
		// leaves the timestamp unchanged; with interval 500, clicks 300 ms and 600 ms after an
		// accepted one are rejected and accepted.
		if (0 < lastClickTime && elapsed < interval) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
	/**
	 * Convert an int address to an IP string.
	 */
	public static String getAddress(int address) {
		InetAddress inetAddress = NetworkUtils.intToInetAddress(address);
		return inetAddress.getHostAddress();
	}


	/**
	 * Validate the format of an IPv4 address.
	 */
	public static boolean isValidIpAddress(String value) {
		int start = 0;
		int end = value.indexOf('.');
		if (value.endsWith(".")) {
			return false;
		}
		int numBlocks = 0;
		// Each dot-separated block must parse to 0..255 and exactly four blocks are required; an
		// empty block such as in "1..2.3" fails parsing.
		while (start < value.length()) {
			if (end == -1) {
				end = value.length();
			}
			try {
				int block = Integer.parseInt(value.substring(start, end));
				if ((block > 255) || (block < 0)) {
					return false;
				}
			} catch (NumberFormatException e) {
				return false;
			}
			numBlocks++;
			start = end + 1;
			end = value.indexOf('.', start);
		}
		return (numBlocks == 4);
	}



}
