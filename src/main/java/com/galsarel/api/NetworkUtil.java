/*
 * Returns true only when the connectivity service exists and reports an active network that is
 * available, and false otherwise.
 */
package com.galsarel.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil
{
    public static boolean isNetworkAvailable( Context context )
    {
        ConnectivityManager connectivity = ( ConnectivityManager ) context
                .getApplicationContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE );
        if ( connectivity == null )
        {
            return false;
        }
        else
        {
            // getActiveNetworkInfo() returns null when no network is active.
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if ( info != null )
            {
                if ( info.isAvailable() )
                {
                    return true;
                }
            }
        }
        return false;
    }
}
