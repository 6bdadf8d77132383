package app.core;

/**
 * Base of ConfigSettings: the codes the Bluetooth step also reads and the session options. Its
 * constructor must not call setDefaults: ConfigSettings fills its phone table after super().
 */
public abstract class StoredSettings {
    /** Installer code ("claveDeInstalador"), block 0 bytes 0-1. */
    public String installerCode;

    /** Bidi code ("claveBidi"), block 0 bytes 6-7. */
    public String bidiCode;

    /** Read the device as soon as it is identified ("leer al conectar"). */
    public boolean autoRead;

    /** Disconnect after a successful write. */
    public boolean autoDisconnect;
}
