package com.torrarel.appbase.Helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionHelper
{
    /**
     * True when the system reports an active network that is connected or connecting.
     */
    public static boolean ConnectedToInternet(Context c)
    {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();

        return network != null && network.isConnectedOrConnecting();
    }
}
