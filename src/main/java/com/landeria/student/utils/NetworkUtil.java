package com.landeria.student.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.landeria.student.App;

import java.math.BigInteger;
import java.security.MessageDigest;

public class NetworkUtil {

    /** Lowercase hex MD5 of the text's bytes, "" when MD5 is unavailable. */
    public static String md5(String text) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("md5").digest(text.getBytes())));
        } catch (Exception e) {
            return "";
        }
    }

    /** "Wifi enabled", "Mobile data enabled" or "Not connected to Internet"; keeps App.connected. */
    public static String getConnectivityStatusString(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        App.connected = network != null && network.isConnected();
        if (!App.connected) {
            return "Not connected to Internet";
        }
        return network.getType() == ConnectivityManager.TYPE_WIFI ? "Wifi enabled" : "Mobile data enabled";
    }
}
