package app.g100.ui;

import android.content.Intent;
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
        int i = this.type;
        BluetoothConnectionFragment fragmentConectarG100 = this.fragment;
        switch (i) {
            case 0:
                // Both recovery icons share type 0 and are told apart by view id. Clicks on any
                // other view do nothing.
                int id = view.getId();
                if (id == R.id.imageViewRecuperarClaveInstalador) {
                    fragmentConectarG100.installerKeyEditText.resetText();
                } else if (id == R.id.imageViewRecuperarTelefonoSim) {
                    fragmentConectarG100.simPhoneEditText.resetText();
                }
                break;
            case 1:
                String[] strArr = BluetoothConnectionFragment.requiredPermissions;
                fragmentConectarG100.startConnection();
                break;
            case 2:
                // Asking for the permission and opening the picker both use request code 3. Result
                // handlers have to tell them apart by which callback receives the code.
                if (ContextCompat.checkSelfPermission(fragmentConectarG100.requireActivity(), "android.permission.READ_CONTACTS") != 0) {
                    fragmentConectarG100.requestPermissions(new String[] { "android.permission.READ_CONTACTS" }, 3);
                } else {
                    Intent intent = new Intent("android.intent.action.PICK");
                    // Limits the picker to phone-number entries.
                    intent.setType("vnd.android.cursor.dir/phone_v2");
                    fragmentConectarG100.startActivityForResult(intent, 3);
                }
                break;
            // Any type from 3 up cancels the connection attempt.
            default:
                fragmentConectarG100.dismissDialog();
                fragmentConectarG100.activity.showMessage("Operación Cancelada!", true);
                // The discovery-finished broadcast checks this flag. Once it is set, that
                // broadcast neither connects nor offers a retry.
                fragmentConectarG100.retryPending = true;
                boolean z = ActivityMain.debugEnabled;
                if (z) {
                    Log.d("DemoWizard", "FragmentConectarG100 -> Conexión Cancelada por Usuario");
                }
                Future<?> future2 = fragmentConectarG100.timerFuture;
                // With no pending timer (null or done), discovery is what may be running, so it is
                // stopped. Otherwise the pending tasks are cancelled.
                if (future2 == null || future2.isDone()) {
                    // On API 31 and later without BLUETOOTH_SCAN this returns early and also skips
                    // connection.k(5).
                    if (Build.VERSION.SDK_INT >= 31 && ContextCompat.checkSelfPermission(fragmentConectarG100.activity, "android.permission.BLUETOOTH_SCAN") != 0) {
                        return;
                    }
                    fragmentConectarG100.activity.bluetoothAdapter.cancelDiscovery();
                } else {
                    fragmentConectarG100.cancelPendingTasks();
                }
                fragmentConectarG100.activity.connection.fireProgrammerEvent(5);
                break;
        }
    }
}
