package app.ui;

/**
 * Marker: host of WriteDialogFragment (WriteDeviceStep). The dialog casts its host to this type and then to the concrete class.
 */
public interface WriteStepListener {
}
