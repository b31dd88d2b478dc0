/*
 * A process-wide wrapper around WifiManager. getInstance builds one instance from the first
 * context it is given and takes the system service from that context's application context, so no
 * activity is held. Networks are saved with quoted SSIDs, and removeNetwork matches on the same
 * quoted form.
 */
package com.landeria.student.mdm;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

/** Adds, removes and restarts Wi-Fi networks for the MDM commands. */
public class WifiConfigurator {

    private static WifiConfigurator instance;
    private final WifiManager wifiManager;

    private WifiConfigurator(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static synchronized WifiConfigurator getInstance(Context context) {
        if (instance == null) {
            instance = new WifiConfigurator(context);
        }
        return instance;
    }

    /** securityType: "WPA", "WEP", or anything else for an open network. */
    public boolean addNetwork(String ssid, String password, String securityType) {
        WifiConfiguration config = new WifiConfiguration();
        // Plain-text SSIDs and keys go in double quotes. Example: School is stored as "School".
        config.SSID = "\"" + ssid + "\"";
        if ("WPA".equalsIgnoreCase(securityType)) {
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else if ("WEP".equalsIgnoreCase(securityType)) {
            // A quoted WEP key is read as ASCII text. It goes in slot 0, with shared-key
            // authentication.
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        int netId = wifiManager.addNetwork(config);
        // -1 means the configuration was refused. Otherwise the network is enabled with
        // disableOthers set, so the device moves to it.
        return netId != -1 && wifiManager.enableNetwork(netId, true);
    }

    /** False when no saved network has that SSID. */
    public boolean removeNetwork(String ssid) {
        List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
        // Null when Wi-Fi is off or the list cannot be read.
        if (networks == null) return false;
        for (WifiConfiguration network : networks) {
            if (("\"" + ssid + "\"").equals(network.SSID)) {
                // Only the first match is removed; a second network with the same SSID stays.
                return wifiManager.removeNetwork(network.networkId);
            }
        }
        return false;
    }

    public void reStart() {
        // Wi-Fi is turned off and then on in two calls. The second call does not wait for the
        // first to complete.
        wifiManager.setWifiEnabled(false);
        wifiManager.setWifiEnabled(true);
    }
}
