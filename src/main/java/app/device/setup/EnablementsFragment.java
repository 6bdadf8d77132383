/*
 * Builds the wizard step that edits a device's enablement flags and its periodic test period, with
 * one of two layouts chosen by device model. onCreateView binds the radio groups and the period
 * input and attaches the two PeriodicTestListener instances. onActivityCreated runs after
 * onCreateView in the fragment lifecycle; it reads the shared settings and builds the hours and
 * days watchers for the period field. restoreSelection copies settings into the views, and the
 * days/hours listener it triggers attaches the matching watcher. saveSettings writes the views
 * back, and isComplete blocks the step while the period field carries an error tag.
 */
package app.device.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;

import ar.com.torrirel.g100wizard.R;
import ar.com.torrirel.g100wizard.util.CustomEditText;
import app.g100.ui.WizardStep;
import app.config.ConfigSettings;
import app.ui.dialogs.ValidationTextWatcher;
import model.DeviceModel;
import listeners.ClickHandler;

/**
 * Configuration wizard - Device enablement settings step
 */
public final class EnablementsFragment extends WizardStep {

    /**
     * Fixed at construction. COMUNICADOR_WIFI selects the communicator layout in onCreateView and
     * the communicator help text in getHelpText; any other model gets the general ones.
     */
    public final DeviceModel deviceType;
    public ImageView recoverPeriodIcon;
    public RadioGroup testPeriodicGroup;
    public RadioGroup daysHoursGroup;
    public RadioGroup batteryLowGroup;
    public RadioGroup restBatteryGroup;
    public RadioGroup dataErrorGroup;
    public RadioGroup extraCommandGroup;
    public RadioGroup smsCycleGroup;
    public CustomEditText periodInput;
    /**
     * Both watchers are built in onActivityCreated but not attached there. daysHoursChangeListener
     * attaches the one that matches the days/hours choice.
     */
    public ValidationTextWatcher decimalWatcher;
    /**
     * Attached to recoverPeriodIcon in onCreateView.
     */
    public final ClickHandler recoverPeriodListener = new ClickHandler(9, this);
    /**
     * Mode 0 listener for testPeriodicGroup: it enables or disables the period input and the
     * days/hours buttons.
     */
    public final PeriodicTestListener testChangeListener = new PeriodicTestListener(this, 0);
    public ValidationTextWatcher hoursWatcher;
    /**
     * Mode 1 listener for daysHoursGroup: it swaps which of hoursWatcher and decimalWatcher is
     * attached to periodInput.
     */
    public final PeriodicTestListener daysHoursChangeListener = new PeriodicTestListener(this, 1);
    /**
     * Assigned in onActivityCreated, so restoreSelection and saveSettings, which read and write
     * it, depend on that call having run.
     */
    public ConfigSettings settings;

    public EnablementsFragment(DeviceModel deviceModel) {
        super("datosEquipo");
        deviceType = deviceModel;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        settings = activity.configHolder.getSettings();
        // Both watchers report through recoverPeriodIcon. Each receives
        // settings.periodicTestPeriod as it stands at this moment, so a later reassignment of that
        // field by saveSettings does not change the value they received. The alternatives of the
        // hours pattern are the two-digit values 01 to 23, so 5 and 24 match none of them.
        hoursWatcher = new ValidationTextWatcher(periodInput, recoverPeriodIcon,
                getString(R.string.msg_error_valor_horas_test), settings.periodicTestPeriod,
                "0[1-9]|1[0-9]|2[0-3]");
        // The alternatives of the days pattern are two-digit values from 01 to 99 with no 00. So
        // 07 and 45 match, while 00 and a single digit such as 7 do not.
        decimalWatcher = new ValidationTextWatcher(periodInput, recoverPeriodIcon,
                getString(R.string.msg_error_valor_decimal_2d_sin_0), settings.periodicTestPeriod,
                "0[1-9]|[1-9][0-9]|[1-9]{2}");
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // Every id looked up below is dereferenced at once, so both layouts have to provide all of
        // them.
        if (deviceType == DeviceModel.COMUNICADOR_WIFI) {
            view = inflater.inflate(R.layout.fragment_habilitaciones_comunicador_wifi, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_habilitaciones_generales, container, false);
        }

        // Set up UI components
        recoverPeriodIcon = (ImageView) view.findViewById(R.id.imageViewRecuperarPeriodoTest);
        recoverPeriodIcon.setOnClickListener(recoverPeriodListener);
        
        testPeriodicGroup = (RadioGroup) view.findViewById(R.id.radioGroupTestPeriodico);
        // The listeners are attached here, before restoreSelection checks any button. Restoring a
        // saved choice that changes a group's selection therefore already runs them, setting the
        // input's enabled state and its watcher.
        testPeriodicGroup.setOnCheckedChangeListener(testChangeListener);
        
        daysHoursGroup = (RadioGroup) view.findViewById(R.id.radioGroupDiasHoras);
        daysHoursGroup.setOnCheckedChangeListener(daysHoursChangeListener);
        
        batteryLowGroup = (RadioGroup) view.findViewById(R.id.radioGroupBateriaBaja);
        restBatteryGroup = (RadioGroup) view.findViewById(R.id.radioGroupRestBatBaja);
        dataErrorGroup = (RadioGroup) view.findViewById(R.id.radioGroupErrorBusDeDatos);
        extraCommandGroup = (RadioGroup) view.findViewById(R.id.radioGroupCmdAdicionales);
        smsCycleGroup = (RadioGroup) view.findViewById(R.id.radioGroupCicloSms);
        
        periodInput = (CustomEditText) view.findViewById(R.id.editTextPeriodoTest);
        periodInput.setSelectAllOnFocus(true);
        periodInput.setOnTouchListener(actionListener);
        
        return view;
    }

    @Override
    public final void restoreSelection() {
        // The text is set before the groups are checked. When the days/hours check below changes
        // the selection, its listener sets this text again, so the newly attached watcher
        // validates it.
        periodInput.setText(settings.periodicTestPeriod);
        
        if (settings.periodicTestEnabled) {
            testPeriodicGroup.check(R.id.radioButtonTestSi);
        } else {
            testPeriodicGroup.check(R.id.radioButtonTestNo);
        }
        
        if (settings.periodicTestInDays) {
            daysHoursGroup.check(R.id.radioButtonDias);
        } else {
            daysHoursGroup.check(R.id.radioButtonHoras);
        }
        
        if (settings.lowBatteryAlert) {
            batteryLowGroup.check(R.id.radioButtonBatBajaSi);
        } else {
            batteryLowGroup.check(R.id.radioButtonBatBajaNo);
        }
        
        if (settings.batteryRestoreAlert) {
            restBatteryGroup.check(R.id.radioButtonRestBatSi);
        } else {
            restBatteryGroup.check(R.id.radioButtonRestBatNo);
        }
        
        if (settings.busErrorAlert) {
            dataErrorGroup.check(R.id.radioButtonErrorBusDeDatosSi);
        } else {
            dataErrorGroup.check(R.id.radioButtonErrorBusDeDatosNo);
        }
        
        if (settings.confirmExtraCmds) {
            extraCommandGroup.check(R.id.radioButtonCmdAdicionalesSi);
        } else {
            extraCommandGroup.check(R.id.radioButtonCmdAdicionalesNo);
        }
        
        if (settings.inputStopsCycle) {
            smsCycleGroup.check(R.id.radioButtonDetieneCicloSi);
        } else {
            smsCycleGroup.check(R.id.radioButtonDetieneCicloNo);
        }
    }

    @Override
    public final void saveSettings() {
        settings.periodicTestPeriod = periodInput.getText().toString();
        // Each flag is true only when its group's Si button is checked. Any other button, or no
        // selection (which RadioGroup reports as -1), stores false.
        settings.periodicTestEnabled = testPeriodicGroup.getCheckedRadioButtonId() == R.id.radioButtonTestSi;
        settings.periodicTestInDays = daysHoursGroup.getCheckedRadioButtonId() == R.id.radioButtonDias;
        settings.lowBatteryAlert = batteryLowGroup.getCheckedRadioButtonId() == R.id.radioButtonBatBajaSi;
        settings.batteryRestoreAlert = restBatteryGroup.getCheckedRadioButtonId() == R.id.radioButtonRestBatSi;
        settings.busErrorAlert = dataErrorGroup.getCheckedRadioButtonId() == R.id.radioButtonErrorBusDeDatosSi;
        settings.confirmExtraCmds = extraCommandGroup.getCheckedRadioButtonId() == R.id.radioButtonCmdAdicionalesSi;
        settings.inputStopsCycle = smsCycleGroup.getCheckedRadioButtonId() == R.id.radioButtonDetieneCicloSi;
    }

    @Override
    public final boolean isComplete() {
        // A non-null tag on periodInput counts as a failed period. Only this field is examined, so
        // the radio groups never block the step.
        if (periodInput.getTag() != null) {
        	showMessage(getString(R.string.msg_faltan_datos));
        	return false;
        }
        return true;
    }

    @Override
    public final String getHelpText() {
        if (deviceType == DeviceModel.COMUNICADOR_WIFI) {
            return getString(R.string.ayuda_habilitaciones_comunicador);
        }
        return getString(R.string.ayuda_habilitaciones);
    }

    @Override
    public final int getIconResource() {
        return R.drawable.ic_habilitaciones;
    }

    @Override
    public final String getTitle() {
        return getString(R.string.habilitaciones_grales);
    }

    @Override
    public final int getTitleResId() {
        return R.string.habilitaciones_grales;
    }

    @Override
    public final int getMenuItemId() {
        return 5;
    }
}
