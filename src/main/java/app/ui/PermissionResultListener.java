package app.ui;

/**
 * Marker: host of PermissionsDialogFragment (BluetoothConnectionFragment); DialogButtonListener2 asks it for the permissions. The dialog casts its host to this type and then to the concrete class.
 */
public interface PermissionResultListener {
}
