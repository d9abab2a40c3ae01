/*
 * Holds a shared instance and a ConnectivityManager field; no behaviour is defined here.
 */
package app.web.util;

import android.net.ConnectivityManager;

public class NetworkMonitor {

    public static NetworkMonitor instance;

    public ConnectivityManager cm;
}
