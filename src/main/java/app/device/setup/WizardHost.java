/*
 * Callback through which a phone tab passes its format, key and number to its parent.
 */
package app.device.setup;

/**
 * Parent of the phone tabs. A tab reports its number and output format here, so the parent can
 * update the tab icon and the error bit of that phone.
 */
public interface WizardHost {
	void checkPhone(int format, String key, String value);
}
