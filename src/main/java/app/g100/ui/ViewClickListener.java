/*
 * Routes clicks from the Bluetooth connection fragment's views by type. Type 0 resets one of two
 * text fields chosen by the clicked view id, 1 starts the connection, and 2 picks a contact phone
 * once READ_CONTACTS is granted. Any other type cancels the connection in progress. Cancelling
 * sets retryPending, which makes BluetoothReceiver skip its discovery-finished handling, then
 * stops discovery or pending tasks and reports fireProgrammerEvent(5).
 */
package app.g100.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;

import ar.com.torrirel.g100wizard.ActivityMain;
import ar.com.torrirel.g100wizard.R;

import java.util.concurrent.Future;

public final class ViewClickListener implements View.OnClickListener {
    // Selects which view this listener handles
    public final int type;
    public final BluetoothConnectionFragment fragment;

    public ViewClickListener(BluetoothConnectionFragment bluetoothConnectionFragment, int i) {
        this.type = i;
        this.fragment = bluetoothConnectionFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0:
                int id = view.getId();
                // Views other than the two recovery images are ignored.
                if (id == R.id.imageViewRecuperarClaveInstalador) {
                    fragment.installerKeyEditText.resetText();
                } else if (id == R.id.imageViewRecuperarTelefonoSim) {
                    fragment.simPhoneEditText.resetText();
                }
                break;
            case 1:
                fragment.startConnection();
                break;
            case 2:
                // Without READ_CONTACTS it asks for the permission; with it, it opens the phone
                // contact picker. Both use request code 3.
                if (ContextCompat.checkSelfPermission(fragment.requireActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    fragment.requestPermissions(new String[] { "android.permission.READ_CONTACTS" }, 3);
                } else {
                    Intent intent = new Intent("android.intent.action.PICK");
                    intent.setType("vnd.android.cursor.dir/phone_v2");
                    fragment.startActivityForResult(intent, 3);
                }
                break;
            default:
                fragment.dismissDialog();
                fragment.activity.showMessage("Operación Cancelada!", true);
                // Set so that a discovery-finished broadcast arriving later is skipped by
                // BluetoothReceiver.
                fragment.retryPending = true;
                if (ActivityMain.debugEnabled) {
                    Log.d("DemoWizard", "FragmentConectarG100 -> Conexión Cancelada por Usuario");
                }
                Future<?> timer = fragment.timerFuture;
                // With no timer or a finished one, the adapter's discovery is stopped. While the
                // timer is still running, cancelPendingTasks is used instead.
                if (timer == null || timer.isDone()) {
                    // On API 31 and later without BLUETOOTH_SCAN this returns early and also skips
                    // fireProgrammerEvent(5).
                    if (Build.VERSION.SDK_INT >= 31 && ContextCompat.checkSelfPermission(fragment.activity, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    fragment.activity.bluetoothAdapter.cancelDiscovery();
                } else {
                    fragment.cancelPendingTasks();
                }
                fragment.activity.connection.fireProgrammerEvent(5);
                break;
        }
    }
}
