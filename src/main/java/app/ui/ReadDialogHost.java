package app.ui;

/**
 * Marker: host of ReadDialogFragment (ActivityMain). The dialog casts its host to this type and then to the concrete class.
 */
public interface ReadDialogHost {
}
