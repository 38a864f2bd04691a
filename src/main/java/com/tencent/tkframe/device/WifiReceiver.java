/*
 * Clears WifiCache.BSSID when a Wi-Fi network-state broadcast reports that Wi-Fi is disconnected
 * or that the reported network is of another type; other actions are only logged.
 */
package com.tencent.tkframe.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

public class WifiReceiver extends BroadcastReceiver { 
	 
     @Override 
     public void onReceive(Context context, Intent intent) { 
             String action = intent.getAction(); 
 
             Log.i("WifiReceiver", "onReceive action:" +action);
             // This action carries the NetworkInfo under EXTRA_NETWORK_INFO; a broadcast without
             // it changes nothing.
             if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) { 
                     NetworkInfo info = intent 
                                     .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                     if (info != null) { 
                             switch (info.getType()) { 
                             case ConnectivityManager.TYPE_WIFI:
                            	 // A connected Wi-Fi state leaves BSSID untouched; only
                            	 // disconnection clears it.
                            	 if (!info.isConnected()) { 
                            		 WifiCache.BSSID = "";
                                     Log.i("WifiReceiver", "WiFi disConnected"); 
                              }
                                     break; 
                             // Any non-Wi-Fi type also clears it.
                             default: 
                            	 WifiCache.BSSID = "";
                          	   
                                     Log.i("WifiReceiver", "WiFi not use"); 
                             } 
                     }
                    
             }
     } 
}
