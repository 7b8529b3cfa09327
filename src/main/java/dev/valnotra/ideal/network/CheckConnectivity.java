/*
 * Tells the user about network state with toasts: as a broadcast receiver it reacts to
 * connectivity change intents, and isConnected gives a one-off check that also returns the result
 * to the caller.
 */
package dev.valnotra.ideal.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;
import android.widget.Toast;

public class CheckConnectivity extends BroadcastReceiver {

    public CheckConnectivity() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The extra defaults to false, so an intent without it is reported as "Internet
        // Connected".
        boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY,
                false);
        if (noConnectivity) {
            Toast.makeText(context, "Internet Connection Lost", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, "Internet Connected", Toast.LENGTH_LONG).show();
        }
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the presence of an active network is checked; a toast appears only on the false
        // path.
        if(cm.getActiveNetworkInfo() != null){
            Log.e("Network Manager", "Sei Connesso");
            return true;
        }else{
            Toast.makeText(context, "Connection Lost", Toast.LENGTH_LONG).show();
            return false;
        }
    }
}
