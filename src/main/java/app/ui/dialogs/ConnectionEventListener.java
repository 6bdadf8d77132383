package app.ui.dialogs;

/**
 * Marker: host of DeviceSearchDialogFragment (BluetoothConnectionFragment). The dialog casts its
 * host to this type and then to the concrete class.
 */
public interface ConnectionEventListener {
}
