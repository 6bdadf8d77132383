package app.config;

import androidx.annotation.NonNull;

import app.core.DeviceModel;
import app.device.setup.EnablementsFragment;
import app.device.setup.PasswordsFragment;
import app.device.setup.TriggerChannelsFragment;
import app.device.setup.WifiConfigFragment;
import app.g100.ui.WizardStep;
import app.net.ConnectionType;

// Device specialization for the WiFi communicator: reduced step list, secondary IP not used as backup
public final class WifiDevice extends DeviceSettings {

    public WifiDevice() {
        super(DeviceModel.COMUNICADOR_WIFI, 1);
        // Runs after the settings constructor's setDefaults set this to true. A later setDefaults
        // call, or a load with no stored value, sets it back to true.
        getSettings().secondaryIpAsBackup = false;
    }

    @Override

    public final boolean isStepEnabled(@NonNull ConnectionType connType) {
        final int ordinal = connType.ordinal();
        // Depends on the ConnectionType declaration order. Reordering the constants changes which
        // steps are enabled.
        return ordinal == 1 || ordinal == 2;
    }

    @Override
    public final @NonNull WizardStep[] getProtocols() {
        return new WizardStep[]{
                new PasswordsFragment(model),
                new TriggerChannelsFragment(model),
                new EnablementsFragment(model),
                new WifiConfigFragment(model)
        };
    }
}
