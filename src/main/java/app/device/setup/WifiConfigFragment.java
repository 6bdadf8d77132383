/*
 * Wizard step that edits a WifiSettings object through a form of inputs, radio groups and recover
 * icons. onCreateView inflates a layout chosen by device model and binds every widget, so it must
 * run before onActivityCreated. onActivityCreated then fetches the shared settings from the
 * activity's config holder and attaches validation watchers seeded with the stored values.
 * restoreSelection copies settings into the widgets and saveSettings copies them back. isComplete
 * validates the current widget text, not settings, and reports the first problem it finds.
 */
package app.device.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioGroup;

import ar.com.torrirel.g100wizard.R;
import ar.com.torrirel.g100wizard.util.CustomEditText;
import app.g100.ui.WizardStep;
import app.config.ConfigSettings;
import app.config.WifiSettings;
import app.ui.dialogs.ValidationTextWatcher;
import model.DeviceModel;
import listeners.ClickHandler;

/**
 * Fragmento del WifiConfig.
 */
public final class WifiConfigFragment extends WizardStep {
    /**
     * The empty first alternative lets an empty text match; otherwise it needs one or more
     * non-whitespace characters.
     */
    private static final String REGEXP_DEFAULT = "|[\\S]+";
    /**
     * Matches empty text or any run of non-whitespace characters, so the password input is
     * optional.
     */
    private static final String REGEXP_ANY = "|[\\S]*";

    // Form fields
    public CheckBox wifiEnabledCheck;
    public CustomEditText sidInput;
    public CustomEditText wifiPasswordInput;
    public CustomEditText primaryIpInput;
    public CustomEditText primaryPortInput;
    public RadioGroup backupSmsGroup;
    public CustomEditText secondaryIpInput;
    public CustomEditText secondaryPortInput;
    public RadioGroup secondaryIpTypeGroup;

    // RecoverIcons
    public ImageView sidRecoverIcon;
    public ImageView wifiPasswordRecoverIcon;
    public ImageView primaryIpRecoverIcon;
    public ImageView primaryPortRecoverIcon;
    public ImageView secondaryIpRecoverIcon;
    public ImageView secondaryPortRecoverIcon;

    /**
     * Read in onCreateView, to pick the layout.
     */
    public final DeviceModel deviceModel;
    /**
     * One listener instance is shared by all six recover icons, which onCreateView wires to it.
     */
    public final ClickHandler recoverClickListener = new ClickHandler(11, this);
    /**
     * Null until onActivityCreated assigns it, so restoreSelection and saveSettings must not run
     * earlier.
     */
    public WifiSettings settings;

    public WifiConfigFragment(DeviceModel deviceModel) {
        super("datosEquipo");
        this.deviceModel = deviceModel;
    }

    /**
     * Pushes the stored settings into the widgets, and each value here is read back by the
     * matching line in saveSettings.
     */
    @Override
    public final void restoreSelection() {
        wifiEnabledCheck.setChecked(settings.ipEnabled);
        // sidInput maps to settings.apn and wifiPasswordInput to settings.apnUser; saveSettings
        // and the watchers in onActivityCreated use the same pairing, which must stay in step.
        sidInput.setText(settings.apn);
        wifiPasswordInput.setText(settings.apnUser);
        primaryIpInput.setText(settings.ipPrimary);
        primaryPortInput.setText(settings.portPrimary);

        // Without an active number both backup options are disabled and "No" is forced whatever
        // backupIpEnabled holds, so a later saveSettings stores backupIpEnabled as false.
        boolean enabled = settings.hasActiveNumber();
        backupSmsGroup.getChildAt(0).setEnabled(enabled);
        backupSmsGroup.getChildAt(1).setEnabled(enabled);

        if (!enabled) {
            backupSmsGroup.check(R.id.radioButtonUsarBackUpSmsNo);
        } else if (settings.backupIpEnabled) {
            backupSmsGroup.check(R.id.radioButtonUsarBackUpSmsSi);
        } else {
            backupSmsGroup.check(R.id.radioButtonUsarBackUpSmsNo);
        }
        secondaryIpInput.setText(settings.ipSecondary);
        secondaryPortInput.setText(settings.portSecondary);
        // false selects the programming option, and saveSettings turns that back into false
        // because it tests only for the backup button.
        if (settings.secondaryIpAsBackup) {
            secondaryIpTypeGroup.check(R.id.radioButtonIpSecundariaComoRespaldo);
        } else {
            secondaryIpTypeGroup.check(R.id.radioButtonIpSecundariaParaProgramacion);
        }
    }

    @Override
    public final String getHelpText() {
        return this.getString(R.string.ayuda_wifi);
    }

    @Override
    public final int getIconResource() {
        return R.drawable.ic_config_ip;
    }

    @Override
    public final int getMenuItemId() {
        return 6;
    }

    @Override
    public final int getTitleResId() {
        return R.string.comunicacion_ip;
    }

    @Override
    public final String getTitle() {
        return getString(R.string.comunicacion_ip);
    }

    /**
     * Copies every widget into settings without validating. Each radio flag becomes true only when
     * its specific button is checked.
     */
    @Override
    public final void saveSettings() {
        settings.apn = sidInput.getText().toString();
        settings.apnUser = wifiPasswordInput.getText().toString();
        settings.ipPrimary = primaryIpInput.getText().toString();
        settings.portPrimary = primaryPortInput.getText().toString();
        settings.ipSecondary = secondaryIpInput.getText().toString();
        settings.portSecondary = secondaryPortInput.getText().toString();
        settings.ipEnabled = wifiEnabledCheck.isChecked();
        // getCheckedRadioButtonId returns -1 when nothing is checked, which also yields false.
        settings.backupIpEnabled = backupSmsGroup.getCheckedRadioButtonId() == R.id.radioButtonUsarBackUpSmsSi;
        settings.secondaryIpAsBackup = secondaryIpTypeGroup.getCheckedRadioButtonId() == R.id.radioButtonIpSecundariaComoRespaldo;
    }

    /**
     * Runs up to three checks in a fixed order (wifi credentials, primary IP only while the
     * checkbox is checked, then secondary IP). The first failure shows one message and returns
     * false.
     */
    @Override
    public final boolean isComplete() {
        String wifiName = this.sidInput.getText().toString();
        String wifiPass = this.wifiPasswordInput.getText().toString();
        boolean valid;
        // Both fields empty passes, but a password with no network name fails, e.g. name "" and
        // password "abc".
        if (wifiName.isEmpty() && !wifiPass.isEmpty()) {
            showMessage(this.getString(R.string.msg_apn_nombre_wifi_vacio));
            valid = false;
        } else if (wifiName.length() + wifiPass.length() > 40) {
            showMessage(this.getString(R.string.msg_wifi_40_caracteres));
            valid = false;
        } else if (this.sidInput.getTag() != null || this.wifiPasswordInput.getTag() != null) {
            showMessage(this.getString(R.string.msg_error_red_clave));
            valid = false;
        } else {
            valid = true;
        }
        if (!valid) {
            return false;
        }

        // The checkbox is read, because saveSettings stores the flag only later.
        if (wifiEnabledCheck.isChecked()) {
            int primaryIpLen = this.primaryIpInput.length();
            int primaryPortLen = this.primaryPortInput.length();
            // IP and port must be both empty or both filled; a filled IP with an empty port fails.
            if ((primaryIpLen == 0 && primaryPortLen > 0) || (primaryIpLen > 0 && primaryPortLen == 0)) {
                showMessage(this.getString(R.string.msg_ip_puerto_primario_vacios));
                valid = false;
            } else if (primaryIpLen + primaryPortLen > 31) {
                showMessage(getString(R.string.msg_ip_primaria_31_caracteres));
                valid = false;
            } else if (this.primaryIpInput.getTag() != null || this.primaryPortInput.getTag() != null) {
                showMessage(getString(R.string.msg_error_ip_primaria));
                valid = false;
            } else {
                valid = true;
            }
            if (!valid) {
                return false;
            }
        }

        // The secondary pair is checked even when wifi is disabled.
        int secondaryIpLen = this.secondaryIpInput.length();
        int secondaryPortLen = this.secondaryPortInput.length();
        if ((secondaryIpLen == 0 && secondaryPortLen > 0) || (secondaryIpLen > 0 && secondaryPortLen == 0)) {
            showMessage(this.getString(R.string.msg_ip_puerto_secundario_vacios));
        } else if (secondaryIpLen + secondaryPortLen > 31) {
            showMessage(this.getString(R.string.msg_ip_secundaria_31_caracteres));
        } else if (this.secondaryIpInput.getTag() == null && this.secondaryPortInput.getTag() == null) {
            return true;
        } else {
            showMessage(this.getString(R.string.msg_error_ip_secundaria));
        }
        return false;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast throws ClassCastException if the holder's settings are not a WifiSettings.
        this.settings = (WifiSettings) activity.configHolder.getSettings();
        // Each watcher gets its input, its recover icon, a hint message, the stored value read at
        // this moment, and a pattern. Values assigned to settings later are not seen by the
        // watcher.
        this.sidInput.addTextChangedListener(new ValidationTextWatcher(this.sidInput, this.sidRecoverIcon, this.getString(R.string.msg_requerido_sin_espacios_blancos), this.settings.apn, REGEXP_DEFAULT));
        this.wifiPasswordInput.addTextChangedListener(new ValidationTextWatcher(this.wifiPasswordInput, this.wifiPasswordRecoverIcon, this.getString(R.string.msg_optativo_sin_espacios), this.settings.apnUser, REGEXP_ANY));
        this.primaryIpInput.addTextChangedListener(new ValidationTextWatcher(this.primaryIpInput, this.primaryIpRecoverIcon, this.getString(R.string.msg_requerido_sin_espacios_blancos), this.settings.ipPrimary, REGEXP_DEFAULT));
        // Accepts empty, 1 to 9999 without a leading zero, or five digits from 10000 to 65535.
        this.primaryPortInput.addTextChangedListener(new ValidationTextWatcher(this.primaryPortInput, this.primaryPortRecoverIcon, this.getString(R.string.msg_puertos), this.settings.portPrimary, ConfigSettings.PORT_PATTERN));
        this.secondaryIpInput.addTextChangedListener(new ValidationTextWatcher(this.secondaryIpInput, this.secondaryIpRecoverIcon, this.getString(R.string.msg_requerido_sin_espacios_blancos), this.settings.ipSecondary, REGEXP_DEFAULT));
        // Uses the same port pattern as the primary port.
        this.secondaryPortInput.addTextChangedListener(new ValidationTextWatcher(this.secondaryPortInput, this.secondaryPortRecoverIcon, this.getString(R.string.msg_puertos), this.settings.portSecondary, ConfigSettings.PORT_PATTERN));
    }

    /**
     * Inflates the layout for the device model and binds every widget field, which
     * onActivityCreated and the other methods then dereference.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int resId;
        View root;
        // Layout según el modelo de equipo
        switch (deviceModel) {
            // The 2G and 4G wifi models share one layout.
            case G100_2G_WIFI:
                // fall through
            case G100_4G_WIFI:
                resId = R.layout.fragment_wifi_2g_4g;
                break;
            case COMUNICADOR_WIFI:
                resId = R.layout.fragment_wifi_comunicador_wifi;
                break;
            // Every other model uses the generic wifi layout.
            default:
                resId = R.layout.fragment_wifi;
                break;
        }

        // attachToRoot is false because the fragment framework attaches the returned view itself.
        root = inflater.inflate(resId, container, false);

        // Each of the three layouts must contain every id looked up below, or the following
        // setOnClickListener or setter call throws NullPointerException.
        this.sidRecoverIcon = (ImageView) root.findViewById(R.id.imageViewRecuperarSid);
        this.sidRecoverIcon.setOnClickListener(this.recoverClickListener);
        this.wifiPasswordRecoverIcon = (ImageView) root.findViewById(R.id.imageViewRecuperarClaveWifi);
        this.wifiPasswordRecoverIcon.setOnClickListener(recoverClickListener);
        this.primaryIpRecoverIcon = (ImageView) root.findViewById(R.id.imageViewRecuperarIpPrimaria);
        this.primaryIpRecoverIcon.setOnClickListener(recoverClickListener);
        this.primaryPortRecoverIcon = (ImageView) root.findViewById(R.id.imageViewRecuperarPuertoPrimario);
        this.primaryPortRecoverIcon.setOnClickListener(this.recoverClickListener);
        this.secondaryIpRecoverIcon = (ImageView) root.findViewById(R.id.imageViewRecuperarIpSecundaria);
        this.secondaryIpRecoverIcon.setOnClickListener(this.recoverClickListener);
        this.secondaryPortRecoverIcon = (ImageView) root.findViewById(R.id.imageViewRecuperarPuertoSecundario);
        this.secondaryPortRecoverIcon.setOnClickListener(this.recoverClickListener);

        // Each text input selects all on focus and shares the inherited actionListener for
        // touches.
        this.wifiEnabledCheck = root.findViewById(R.id.chkBoxHabilitarWifi);
        this.sidInput = root.findViewById(R.id.editTextSid);
        this.sidInput.setSelectAllOnFocus(true);
        this.sidInput.setOnTouchListener(this.actionListener);
        this.wifiPasswordInput = root.findViewById(R.id.editTextClaveWifi);
        this.wifiPasswordInput.setSelectAllOnFocus(true);
        this.wifiPasswordInput.setOnTouchListener(this.actionListener);
        this.primaryIpInput = root.findViewById(R.id.editTextIpPrimaria);
        this.primaryIpInput.setSelectAllOnFocus(true);
        this.primaryIpInput.setOnTouchListener(this.actionListener);
        this.primaryPortInput = root.findViewById(R.id.editTextPuertoPrimario);
        this.primaryPortInput.setSelectAllOnFocus(true);
        this.primaryPortInput.setOnTouchListener(this.actionListener);
        // The radio groups get no listeners here; their checked ids are read only in saveSettings.
        this.backupSmsGroup = root.findViewById(R.id.radioGroupUsarBackUpSms);
        this.secondaryIpInput = root.findViewById(R.id.editTextIpSecundaria);
        this.secondaryIpInput.setSelectAllOnFocus(true);
        this.secondaryIpInput.setOnTouchListener(this.actionListener);
        this.secondaryPortInput = root.findViewById(R.id.editTextPuertoSecundario);
        this.secondaryPortInput.setSelectAllOnFocus(true);
        this.secondaryPortInput.setOnTouchListener(this.actionListener);
        this.secondaryIpTypeGroup = root.findViewById(R.id.radioGroupTipoIpSecundaria);
        return root;
    }
}
