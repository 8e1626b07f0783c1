/*
 * Reports whether the device has an active network that is connected, returning false when the
 * connectivity service or active network info is missing.
 */
package blc.hk.radio.hongkongradioschedule;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public abstract class NetworkAvailable {
	
	public static boolean available(Context context) {
	    ConnectivityManager connectivityManager
	          = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    if(connectivityManager == null){
	    	return false;
	    }
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    if(activeNetworkInfo == null){
	    	return false;
	    }
	    // An active network can exist without being connected yet, so this last check decides the
	    // answer.
	    return activeNetworkInfo.isConnected();
	}

}
