package com.mivenix.android.network.connectivity_change;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import java.net.HttpURLConnection;

/**
 * Tests connectivity by opening an HTTP(S) connection to a fixed host (the system property
 * "mivenix.online.probe" can point it elsewhere). Nothing is cached, so every
 * call goes over the network.
 */
class NetworkUtil {
    private static final String TAG = NetworkUtil.class.getSimpleName();
    private static final String ONLINE_LOCATION = System.getProperty("mivenix.online.probe", "https://google.com");

    /**
     * Check if there is any connectivity
     *
     * @return boolean
     */
    static boolean hasInternetConnection() {
        boolean isConnected;
        try {
            URL url = new URL(ONLINE_LOCATION);
            HttpURLConnection urlConnection = (HttpURLConnection) url
                    .openConnection();
            try {
                // Getting the response stream counts as connected. The body itself is not read.
                InputStream inputstream = urlConnection.getInputStream();
                inputstream.close();
                isConnected = true;
            } finally {
                urlConnection.disconnect();
            }
        } catch (IOException ex) {
            Log.e(TAG, "IOException " + ex.getMessage());
            isConnected = false;
        }
        return isConnected;
    }
}
