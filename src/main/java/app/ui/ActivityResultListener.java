package app.ui;

/**
 * Marker: host of SmsDialogFragment (BluetoothConnectionFragment). The dialog casts its host to this type and then to the concrete class.
 */
public interface ActivityResultListener {
}
