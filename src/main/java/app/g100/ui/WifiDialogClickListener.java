/*
 * Handles button clicks in dialogs of ConnectWifiStep, where the action number fixed at
 * construction decides what a click does. Action 0 opens the system Wi-Fi picker and starts the
 * connection at once. Action 1 opens this app's details page in system settings. Any other value
 * dismisses the dialog and requests the Wi-Fi permission that suits the running API level.
 */
package app.g100.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;

import ar.com.torrirel.g100wizard.ActivityMain;

import app.net.CommChannel;

public final class WifiDialogClickListener implements DialogInterface.OnClickListener {

   public final int action;
   public final ConnectWifiStep fragment;

    public WifiDialogClickListener(ConnectWifiStep fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final ConnectWifiStep host = fragment;
        switch (action) {
            case 0:
                // waitingForResume is set before the host leaves for the picker. The connect call
                // below runs immediately, not after the user returns.
                host.waitingForResume = true;
                host.startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));

                try {
                    ActivityMain main = host.activity;
                    // The WifiManager from the application context is the single connect
                    // parameter. Any exception thrown here is dropped.
                    Object[] params = {(WifiManager) main.getApplicationContext().getSystemService("wifi")};
                    CommChannel connection = main.connection;
                    if (connection != null) {
                        connection.device = main.configHolder;
                        connection.connect(params);
                    }
                } catch (Exception ignore) {}

                return;
            case 1: {
                dialog.dismiss();
                // Opens this app's page in system settings, where permissions can be granted by
                // hand.
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + host.activity.getPackageName()));
                intent.addCategory("android.intent.category.DEFAULT");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                host.startActivity(intent);
                return;
            }
            default: {
                dialog.dismiss();
                // API 33 and later asks for NEARBY_WIFI_DEVICES, and older levels ask for
                // ACCESS_FINE_LOCATION. Both use request code 100, and the answer goes to the
                // host's onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= 33) {
                    host.requestPermissions(new String[]{"android.permission.NEARBY_WIFI_DEVICES"}, 100);
                } else {
                    host.requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 100);
                }
            }
        }
    }
}
