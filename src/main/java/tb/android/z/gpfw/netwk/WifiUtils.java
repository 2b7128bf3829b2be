/*
 * Reports whether the Wi-Fi radio is enabled; this reflects the adapter state, not whether a
 * network is connected.
 */
package tb.android.z.gpfw.netwk;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

public class WifiUtils {

	public static boolean checkWifi( Context context ){
		boolean status = false;

		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		int state = wm.getWifiState();
		switch( state ){
		// Only the ENABLED state counts; enabling, disabling and unknown states all return false.
		case WifiManager.WIFI_STATE_ENABLED:
			Log.v("WifiState", "can use wifi");
			status = true;
			break;
		default:
			Log.v("WifiState", "can't use wifi");
			break;
		}
		return status;
	}
}
