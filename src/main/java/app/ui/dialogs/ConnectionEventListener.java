package app.ui.dialogs;

/**
 * Marker implemented by BluetoothConnectionFragment, the host of DeviceSearchDialogFragment.
 * Nothing casts to it: the dialog casts its host to DeviceListener and ButtonClickListener to
 * BluetoothConnectionFragment.
 */
public interface ConnectionEventListener {
}
