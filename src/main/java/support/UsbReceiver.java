/*
 * Handles USB broadcasts for two receivers picked by kind. Kind 1 serves ActivityMain: when any
 * device is unplugged while a USB programmer is connected, it cancels that link. Kind 2 serves
 * UsbConnectionFragment: it keeps the fragment's usbDevice and the enabled state of its open/close
 * button in step with plugging and unplugging, and opens the driver once permission is granted.
 * target must be the class its kind names, because onReceive casts it without checking.
 */
package support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;

import ar.com.torrirel.g100wizard.ActivityMain;

import app.g100.ui.UsbConnectionFragment;
import app.net.CommChannel;
import app.net.ConnectionType;

/**
 * One receiver, two roles chosen by kind: 1 for ActivityMain (registered for USB_DEVICE_DETACHED
 * only: closes the USB programmer link), 2 for UsbConnectionFragment (attach, detach and the answer
 * to the USB permission request).
 */
public final class UsbReceiver extends BroadcastReceiver {
    public final int kind;
    public final Object target;

    public UsbReceiver(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (kind) {
            case 1: {
                // connection is null until a channel exists, and the type check leaves Bluetooth,
                // Wi-Fi and SMS links alone; the detach broadcast is not checked for which device
                // left, so any unplug closes a connected USB programmer link.
                CommChannel connection = ((ActivityMain) target).connection;
                // The unplugged device may be the USB programmer: its link is closed.
                if (connection != null && connection.type == ConnectionType.USB && connection.isProgrammerConnected()) {
                    connection.requestCancel(true);
                }
                break;
            }
            // default rather than case 2: every kind other than 1 acts as the fragment's receiver.
            default: {
                UsbConnectionFragment fragment = (UsbConnectionFragment) target;
                String action = intent.getAction();
                if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                    // Android 13 (API 33) added the typed getParcelableExtra; older versions need
                    // the untyped call and a cast.
                    fragment.usbDevice = Build.VERSION.SDK_INT >= 33
                            ? intent.getParcelableExtra(UsbManager.EXTRA_DEVICE, UsbDevice.class)
                            : (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    // Connecting is offered only while no programmer is connected.
                    fragment.openOrCloseButton.setEnabled(!fragment.activity.connection.isProgrammerConnected());
                } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                    // With no device held, the button stays disabled until the next attach
                    // broadcast.
                    fragment.usbDevice = null;
                    fragment.openOrCloseButton.setEnabled(false);
                } else if ("com.example.wizard.USB_PERMISSION".equals(action)) {
                    // A missing extra counts as permission denied.
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        fragment.openUsbDriver();
                    } else {
                        fragment.activity.showMessage("No se otorgó el permiso para usar el dispositivo USB.", true);
                    }
                }
                break;
            }
        }
    }
}
