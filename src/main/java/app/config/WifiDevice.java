package app.config;

import androidx.annotation.NonNull;

import model.DeviceModel;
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
        // The communicator does not use the secondary IP as backup. The default is kept in the
        // settings so that a later setDefaults call, or a load with no stored value, keeps it.
        getSettings().secondaryIpAsBackupDefault = false;
        getSettings().secondaryIpAsBackup = false;
    }

    @Override

    public final boolean supports(@NonNull ConnectionType connType) {
        return connType == ConnectionType.WIFI || connType == ConnectionType.USB;
    }

    @Override
    public final @NonNull WizardStep[] createSteps() {
        return new WizardStep[]{
                new PasswordsFragment(model),
                new TriggerChannelsFragment(model),
                new EnablementsFragment(model),
                new WifiConfigFragment(model)
        };
    }
}
