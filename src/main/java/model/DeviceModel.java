/*
 * Lists the device models, each with the hex id code that identifies it in the device's data and
 * the label shown to the user.
 */
package model;

/**
 * The device models. The preferences store name() ("ultimoEquipo"), so the names may not
 * change.
 */
public enum DeviceModel {
    G100_2G_GPRS("DB", "G100 2G-GPRS"),
    G100_2G_WIFI("96", "G100 2G-WIFI"),
    COMUNICADOR_WIFI("CC", "Comunicador WIFI-CM"),
    G100_4G("7E", "G100 4G-LTE"),
    G100_4G_WIFI("B3", "G100 4G-WIFI"),
    // No device id code is known for the last two models.
    G100_4G_DATOS(null, "G100 4G Datos"),
    PANEL_CELULAR(null, "Panel celular");

    /**
     * Device id code as two upper-case hex digits: block 0 byte 37 of a read, and the code the
     * Wi-Fi greeting sends. null when unknown.
     */
    public final String code;

    /** Display name (the names the id check prints). */
    public final String label;

    /**
     * AppUtils.createDevice maps each constant to its settings, so a new constant needs a case
     * there as well; without one, createDevice returns null for it.
     */
    DeviceModel(String code, String label) {
        this.code = code;
        this.label = label;
    }
}
