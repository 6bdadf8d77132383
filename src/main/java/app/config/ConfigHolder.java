/*
 * Holds one DeviceModel and checks device id codes against its code, while subclasses supply the
 * settings, the wizard steps and the supported connection types. The constructor leaves steps
 * null, so createSteps must be called once the subclass fields exist.
 */
package app.config;

import androidx.annotation.NonNull;

import app.g100.ui.WizardStep;
import app.net.ConnectionType;

import model.DeviceModel;

/**
 * Base of DeviceSettings: the selected model, its data steps and the id checks the channels use.
 * Two holders are equal when they hold the same model.
 */
public abstract class ConfigHolder {
    public final DeviceModel model;

    /**
     * The data steps. Filled by AppUtils.createDevice after construction with
     * createSteps(), which reads subclass fields not yet set in this constructor.
     */
    public WizardStep[] steps;

    /** Index of the step shown, in steps. */
    public int stepIndex;

    /** Wi-Fi framing with 2-hex block numbers and 3-hex sizes. No model is known to use it. */
    public boolean hexAddressing;

    public ConfigHolder(@NonNull DeviceModel model) {
        this.model = model;
    }

    /** Display name of the model (status label, connect and mismatch messages). */
    public String getName() {
        return model.label;
    }

    public abstract ConfigSettings getSettings();

    public abstract WizardStep[] createSteps();

    public abstract boolean supports(ConnectionType type);

    /** True when the id code read from the device (block 0 byte 37) is the model's. */
    public boolean matchesDeviceId(String hex) {
        // A model with a null code never matches, whatever hex is; the match is exact and
        // case-sensitive.
        return model.code != null && model.code.equals(hex);
    }

    /** True when the id code in the Wi-Fi "6-XXXX-YY-ZZ-" reply (YY) is the model's. */
    public boolean matchesRelatedId(String hex) {
        return matchesDeviceId(hex);
    }

    /** The selected model; callers read its code. */
    public DeviceModel getSelected() {
        return model;
    }

    @Override
    public boolean equals(Object o) {
        // Models are compared by identity, so holders of different subclasses with the same model
        // instance are equal; hashCode uses that same model, so equal holders hash alike.
        return o instanceof ConfigHolder && ((ConfigHolder) o).model == model;
    }

    @Override
    public int hashCode() {
        return model.hashCode();
    }
}
