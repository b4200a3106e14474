package app.ble.scan;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtil {
    /**
     * Network utility class for network related functionalities.
     */
    public static final NetworkUtil INSTANCE = new NetworkUtil();

    private NetworkUtil() {
    }

    /**
     * @param context Context.
     * @return Returns yes if internet connection is available, else no.
     */
    public final boolean isNetworkAvailable(Context context) {
        // The instanceof check also rejects a null service. A null active network means no
        // connection, and isConnected reports link state, not whether a server can be reached.
        Object systemService = context.getSystemService("connectivity");
        if ((systemService instanceof ConnectivityManager)) {
            NetworkInfo networkInfo = ((ConnectivityManager) systemService).getActiveNetworkInfo();

            return (networkInfo != null) && (networkInfo.isConnected());
        }
        return false;
    }
}
