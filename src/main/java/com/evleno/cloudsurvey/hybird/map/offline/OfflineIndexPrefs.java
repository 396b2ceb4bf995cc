/*
 * Persists a single int under the key OfflienFragmentIndex in the private (mode 0) preferences
 * file scrollindex, and reads it back with 0 as the default when nothing is stored.
 */
package com.evleno.cloudsurvey.hybird.map.offline;

import android.content.Context;
import android.content.SharedPreferences;

public class OfflineIndexPrefs {

	   private static String preferenceName = "scrollindex";  

	    public static int getOfflineFragmentIndex(Context cxt) {
	        
	        return cxt.getSharedPreferences(preferenceName,0).getInt("OfflienFragmentIndex", 0);
	    }

	    public static void setOfflineFragmentIndex(Context cxt, int value) {
	        
	        SharedPreferences.Editor editor = cxt.getSharedPreferences(preferenceName,0).edit();
	        editor.putInt("OfflienFragmentIndex", value);
	        // commit writes synchronously, so the value is stored before this method returns.
	        editor.commit();
	    }
}
