/*
 * Holds one process-wide BSSID string, which WifiReceiver resets to empty.
 */
package com.tencent.tkframe.device;

public class WifiCache {
	public static String BSSID =  "";
};
