/*
 * Pairs a device model with its settings object and a configuration applier, chosen by the type
 * number: 1 builds WifiSettings and any other value builds GprsSettings. It also decides which
 * wizard steps to show and which connection types the device accepts. Both depend on the type and,
 * for Bluetooth and the install-type step, on the exact model.
 */
package app.config;

import androidx.annotation.NonNull;

import model.DeviceModel;
import app.device.config.ConfigApplier;
import app.device.setup.EnablementsFragment;
import app.device.setup.GprsIpFragment;
import app.device.setup.InstallTypeFragment;
import app.device.setup.OutputsFragment;
import app.device.setup.PasswordsFragment;
import app.device.setup.PhonesFragment;
import app.device.setup.TriggerChannelsFragment;
import app.device.setup.WifiConfigFragment;
import app.g100.ui.WizardStep;
import app.net.ConnectionType;

// Per-device configuration wrapper
// Holds both settings and handler, wired together at construction
public class DeviceSettings extends ConfigHolder {
    /**
     * Family selector, where 1 means WiFi and 0 means GPRS. It picks the settings class and drives
     * getSettings, createSteps and supports.
     */
    public final int type;

    // Instance of the corresponding ConfigSettings subclass
    public final ConfigSettings settings;

    // Configuration handler built with its settings instance
    public final ConfigApplier handler;

    public DeviceSettings(final @NonNull DeviceModel deviceModel, final int type) {
        super(deviceModel);
        this.type = type;

        // The applier gets this same settings instance, so changes made through settings are what
        // the applier works with. The GPRS branch always passes 0 as its type.
        switch (type) {
            case 1:
                this.settings = new WifiSettings();
                this.handler = new ConfigApplier(this.settings, this.type);
                break;

            default:
                this.settings = new GprsSettings();
                this.handler = new ConfigApplier(this.settings, 0);
                break;
        }
    }

    @Override
    public final @NonNull ConfigSettings getSettings() {
        // The cast follows the constructor's choice: type 0 holds GprsSettings and type 1 holds
        // WifiSettings.
        switch(type) {
            case 0:
                return (GprsSettings) settings;
            default:
                return (WifiSettings) settings;
        }
    }

    @Override
    public @NonNull WizardStep[] createSteps() {
        switch (type) {
            // Only G100_2G_GPRS gets the install-type step first. Other GPRS models start at
            // passwords, and both lists end with the GPRS IP step.
            case 0:
                // Gprs Model
                return (model == DeviceModel.G100_2G_GPRS) ? new WizardStep[]{
                        new InstallTypeFragment(),
                        new PasswordsFragment(model),
                        new PhonesFragment(),
                        new TriggerChannelsFragment(model),
                        new OutputsFragment(),
                        new EnablementsFragment(model),
                        new GprsIpFragment()
                } : new WizardStep[]{
                        new PasswordsFragment(model),
                        new PhonesFragment(),
                        new TriggerChannelsFragment(model),
                        new OutputsFragment(),
                        new EnablementsFragment(model),
                        new GprsIpFragment()
                };

            // The WiFi family swaps the GPRS IP step for WiFi configuration. WifiDevice shortens
            // this list further.
            default:
                return new WizardStep[]{
                        new PasswordsFragment(model),
                        new PhonesFragment(),
                        new TriggerChannelsFragment(model),
                        new OutputsFragment(),
                        new EnablementsFragment(model),
                        new WifiConfigFragment(model)
                };
        }
    }

    @Override
    public boolean supports(@NonNull final ConnectionType connType) {
        // Bluetooth is enabled for only one model per family.
        switch (type) {
            case 0:
                // Gprs Model
                if (connType == ConnectionType.BLUETOOTH) {
                    return model == DeviceModel.G100_2G_GPRS;
                }
                // Every GPRS model accepts USB and SMS; none accepts WiFi.
                return connType == ConnectionType.USB || connType == ConnectionType.SMS;

            default:
                if (connType == ConnectionType.BLUETOOTH) {
                    return model == DeviceModel.G100_2G_WIFI;
                }
                // The WiFi family also accepts WiFi connections on top of USB and SMS.
                return connType == ConnectionType.WIFI || connType == ConnectionType.USB || connType == ConnectionType.SMS;
        }
    }
}
