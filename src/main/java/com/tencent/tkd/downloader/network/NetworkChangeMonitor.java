/*
 * Tracks the device's connection type and tells registered listeners when it changes. The
 * constructor reads the starting type into currentType and registers a receiver for connectivity
 * broadcasts. On each broadcast the type is read again from ConnectivityManager. Only if it
 * differs from currentType is every listener called, under the listeners lock, and currentType is
 * updated after that. getNetworkKey builds a string from the cached currentType plus details from
 * NetworkUtils.
 */
package com.tencent.tkd.downloader.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class NetworkChangeMonitor implements NetworkMonitor {

	/**
	 * Guarded by synchronizing on the list itself, both when adding and when notifying.
	 */
	final List<NetworkMonitor.Listener> listeners = new ArrayList<NetworkMonitor.Listener>();

	private ConnectivityManager connectivityManager;
	/**
	 * Updated only after all listeners have run, so a listener that calls getNetworkKey still sees
	 * the previous type.
	 */
	NetworkType currentType;
	private final Context context;

	public NetworkChangeMonitor(Context context) {
		this.context = context;
		this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		this.currentType = this.getNetworkType();
		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

			@Override
			public final void onReceive(Context context, Intent intent) {
				if (intent != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
					NetworkType type = NetworkChangeMonitor.this.getNetworkType();
					// Repeated broadcasts for the same type, e.g. two WIFI events in a row, notify
					// nobody.
					if (type != NetworkChangeMonitor.this.currentType) {
						synchronized (NetworkChangeMonitor.this.listeners) {
							Iterator<Listener> iterator = NetworkChangeMonitor.this.listeners.iterator();

							while (iterator.hasNext()) {
								iterator.next().onNetworkChanged(type);
							}
						}
						NetworkChangeMonitor.this.currentType = type;
					}

				}

			}
		};
		this.context.registerReceiver(broadcastReceiver, intentFilter);

	}

	@Override
	public final NetworkType getNetworkType() {

		// A missing connectivity service or any exception from the query gives UNKNOWN. Only
		// TYPE_WIFI maps to WIFI; every other connected type counts as MOBILE.
		if (connectivityManager == null) {
			return NetworkType.UNKNOWN;
		} else {
			try {
				NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
				if (networkInfo != null && networkInfo.isConnected()) {
					if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
						return NetworkType.WIFI;
					} else {
						return NetworkType.MOBILE;
					}
				} else {
					return NetworkType.NO_NETWORK;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return NetworkType.UNKNOWN;
		}
	}

	@Override
	public final void addListener(Listener listener) {
		synchronized (this.listeners) {
			// A listener already in the list (by equals) is not added again, so it is notified
			// once per change.
			if (!this.listeners.contains(listener)) {
				this.listeners.add(listener);
			}

		}
	}

	@Override
	public final String getNetworkKey() {
		String net_info = "UNKNOW";
		if (this.currentType == NetworkType.WIFI) {
			net_info = NetworkUtils.getWifiSsid(context);
		} else {
			NetworkInfo networkInfo = NetworkUtils.getActiveNetworkInfo(context);
			if (null != networkInfo) {
				// The checks run in order and the first substring match wins: "CMNET" gives
				// "cmnet", and an unmatched value is used lowercased as it is. With empty
				// extraInfo or no active network, the "UNKNOW" default stays.
				String extraInfo = networkInfo.getExtraInfo();
				if (!TextUtils.isEmpty(extraInfo)) {
					if (extraInfo.toLowerCase().contains("cmwap")) {
						net_info = "cmwap";
					} else if (extraInfo.toLowerCase().contains("uniwap")) {
						net_info = "uniwap";
					} else if (extraInfo.toLowerCase().contains("3gwap")) {
						net_info = "3gwap";
					} else if (extraInfo.toLowerCase().contains("ctwap")) {
						net_info = "ctwap";
					} else if (extraInfo.toLowerCase().contains("cmnet")) {
						net_info = "cmnet";
					} else if (extraInfo.toLowerCase().contains("uninet")) {
						net_info = "uninet";
					} else if (extraInfo.toLowerCase().contains("3gnet")) {
						net_info = "3gnet";
					} else if (extraInfo.toLowerCase().contains("ctnet")) {
						net_info = "ctnet";
					} else if (extraInfo.toLowerCase().contains("ctlte")) {
						net_info = "ctlte";
					} else {
						net_info = extraInfo.toLowerCase();
					}

				}

			}

		}
		// Example shape: a WIFI type gives the type's string form, then "_", the SSID, "_", the
		// operator code, "_", the app version, ending with "#".
		return this.currentType + "_" + net_info + "_" + NetworkUtils.getOperatorCode(context) + "_"
				+ NetworkUtils.getAppVersion(context) + "#";
	}

};
