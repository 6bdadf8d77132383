/*
 * Builds the wizard step that edits IP communication settings: an APN with user and password, a
 * primary and a secondary address with port, the IP enable checkbox and two radio choices.
 * onCreateView binds the views and shares one click listener across the seven recover icons.
 * onActivityCreated then casts the holder's settings to GprsSettings and attaches a pattern
 * watcher to each of the seven text inputs. restoreSelection fills the views from settings, and
 * saveSettings copies them back without checking. isComplete runs three checks in order (APN
 * group, primary address, secondary address) and stops at the first one that fails, showing its
 * message.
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
import app.config.GprsSettings;
import app.ui.dialogs.ValidationTextWatcher;
import listeners.ClickHandler;

/**
 * Configuration wizard - GPRS/IP settings step
 */
public class GprsIpFragment extends WizardStep {

    /**
     * The view fields are assigned in onCreateView and then read by onActivityCreated,
     * restoreSelection, saveSettings and isComplete.
     */
    public ImageView primaryIpRecoverIcon;
    public ImageView secondaryIpRecoverIcon;
    public ImageView apnRecoverIcon;
    public ImageView userRecoverIcon;
    public ImageView passwordRecoverIcon;
    public ImageView primaryPortRecoverIcon;
    public ImageView secondaryPortRecoverIcon;
    public CheckBox wifiCheckBox;
    public CustomEditText primaryPortInput;
    public CustomEditText primaryIpInput;
    public CustomEditText secondaryPortInput;
    public CustomEditText secondaryIpInput;
    public RadioGroup smsBackupGroup;
    public RadioGroup secondaryIpTypeGroup;
    public CustomEditText apnInput;
    public CustomEditText passwordInput;
    public CustomEditText userInput;
    public GprsSettings settings;

    public GprsIpFragment() {
        super("datosEquipo");
    }

    /**
     * This single instance serves all seven recover icons attached in onCreateView.
     */
    public final ClickHandler recoverClickListener = new ClickHandler(8, this);

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast throws ClassCastException if the holder returns a settings object of another
        // type. Every later method reads this field, so this line has to run before
        // restoreSelection or saveSettings.
        settings = (GprsSettings) activity.configHolder.getSettings();
        
        // Set up text validators for input validation
        apnInput.addTextChangedListener(new ValidationTextWatcher(apnInput, apnRecoverIcon,
                getString(R.string.msg_requerido_sin_espacios_blancos), settings.apn, "|[\\S]+"));
        // Like the APN pattern above, every pattern here starts with an empty alternative, so an
        // empty field matches. Whether a field may be empty is decided by the pairing checks in
        // isComplete.
        userInput.addTextChangedListener(new ValidationTextWatcher(userInput, userRecoverIcon,
                getString(R.string.msg_optativo_sin_espacios), settings.apnUser, "|[\\S]*"));
        // User and password use a zero-or-more pattern, while the APN and IP fields use
        // one-or-more. With the empty alternative in front, both kinds accept empty text and
        // reject text that contains whitespace.
        passwordInput.addTextChangedListener(new ValidationTextWatcher(passwordInput, passwordRecoverIcon,
                getString(R.string.msg_optativo_sin_espacios), settings.apnPassword, "|[\\S]*"));
        primaryIpInput.addTextChangedListener(new ValidationTextWatcher(primaryIpInput, primaryIpRecoverIcon,
                getString(R.string.msg_requerido_sin_espacios_blancos), settings.ipPrimary, "|[\\S]+"));
        // The port pattern accepts an empty field, 1 to 4 digits without a leading zero (8080
        // passes, 0 and 080 do not), or five digits from 10000 to 65535.
        primaryPortInput.addTextChangedListener(new ValidationTextWatcher(primaryPortInput, primaryPortRecoverIcon,
                getString(R.string.msg_puertos), settings.portPrimary, ConfigSettings.PORT_PATTERN));
        secondaryIpInput.addTextChangedListener(new ValidationTextWatcher(secondaryIpInput, secondaryIpRecoverIcon,
                getString(R.string.msg_requerido_sin_espacios_blancos), settings.ipSecondary, "|[\\S]+"));
        secondaryPortInput.addTextChangedListener(new ValidationTextWatcher(secondaryPortInput, secondaryPortRecoverIcon,
                getString(R.string.msg_puertos), settings.portSecondary, ConfigSettings.PORT_PATTERN));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A single layout serves every device model, unlike the enablement step.
        View view = inflater.inflate(R.layout.fragment_gprs, container, false);
        apnRecoverIcon = (ImageView) view.findViewById(R.id.imageViewRecuperarApn);
        apnRecoverIcon.setOnClickListener(recoverClickListener);
        userRecoverIcon = (ImageView) view.findViewById(R.id.imageViewRecuperarUsrApn);
        userRecoverIcon.setOnClickListener(recoverClickListener);
        passwordRecoverIcon = (ImageView) view.findViewById(R.id.imageViewRecuperarClaveApn);
        passwordRecoverIcon.setOnClickListener(recoverClickListener);
        primaryIpRecoverIcon = (ImageView) view.findViewById(R.id.imageViewRecuperarIpPrimaria);
        primaryIpRecoverIcon.setOnClickListener(recoverClickListener);
        primaryPortRecoverIcon = (ImageView) view.findViewById(R.id.imageViewRecuperarPuertoPrimario);
        primaryPortRecoverIcon.setOnClickListener(recoverClickListener);
        secondaryIpRecoverIcon = (ImageView) view.findViewById(R.id.imageViewRecuperarIpSecundaria);
        secondaryIpRecoverIcon.setOnClickListener(recoverClickListener);
        secondaryPortRecoverIcon = (ImageView) view.findViewById(R.id.imageViewRecuperarPuertoSecundario);
        secondaryPortRecoverIcon.setOnClickListener(recoverClickListener);

        // The checkbox gets no listener, so toggling it enables or disables nothing on screen.
        // Only isComplete and saveSettings read its state.
        wifiCheckBox = view.findViewById(R.id.chkBoxHabilitarWifi);
        
        apnInput = view.findViewById(R.id.editTextApn);
        apnInput.setSelectAllOnFocus(true);
        apnInput.setOnTouchListener(actionListener);
        
        userInput = view.findViewById(R.id.editTextUsrApn);
        userInput.setSelectAllOnFocus(true);
        userInput.setOnTouchListener(actionListener);
        
        passwordInput = view.findViewById(R.id.editTextClaveWifi);
        passwordInput.setSelectAllOnFocus(true);
        passwordInput.setOnTouchListener(actionListener);
        
        primaryIpInput = view.findViewById(R.id.editTextIpPrimaria);
        primaryIpInput.setSelectAllOnFocus(true);
        primaryIpInput.setOnTouchListener(actionListener);
        
        primaryPortInput = view.findViewById(R.id.editTextPuertoPrimario);
        primaryPortInput.setSelectAllOnFocus(true);
        primaryPortInput.setOnTouchListener(actionListener);
        
        // restoreSelection enables children 0 and 1 of this group by index, so the order of its
        // buttons in the layout matters.
        smsBackupGroup = view.findViewById(R.id.radioGroupUsarBackUpSms);
        
        secondaryIpInput = view.findViewById(R.id.editTextIpSecundaria);
        secondaryIpInput.setSelectAllOnFocus(true);
        secondaryIpInput.setOnTouchListener(actionListener);
        
        secondaryPortInput = view.findViewById(R.id.editTextPuertoSecundario);
        secondaryPortInput.setSelectAllOnFocus(true);
        secondaryPortInput.setOnTouchListener(actionListener);
        
        secondaryIpTypeGroup = view.findViewById(R.id.radioGroupTipoIpSecundaria);
        
        return view;
    }

    @Override
    public final void restoreSelection() {
        // Copies the stored settings into the views. Each setText on an input runs the watchers
        // attached in onActivityCreated, so the restored text is checked against its pattern.
        wifiCheckBox.setChecked(settings.ipEnabled);
        apnInput.setText(settings.apn);
        userInput.setText(settings.apnUser);
        passwordInput.setText(settings.apnPassword);
        primaryIpInput.setText(settings.ipPrimary);
        primaryPortInput.setText(settings.portPrimary);

        boolean hasPhone = settings.hasActiveNumber();
        // Without an active number, both SMS backup buttons are disabled and No is forced. The
        // stored backupIpEnabled is then ignored, and the next saveSettings stores false.
        smsBackupGroup.getChildAt(0).setEnabled(hasPhone);
        smsBackupGroup.getChildAt(1).setEnabled(hasPhone);
        if (!hasPhone) {
            smsBackupGroup.check(R.id.radioButtonUsarBackUpSmsNo);
        } else if (settings.backupIpEnabled) {
            smsBackupGroup.check(R.id.radioButtonUsarBackUpSmsSi);
        } else {
            smsBackupGroup.check(R.id.radioButtonUsarBackUpSmsNo);
        }
        secondaryIpInput.setText(settings.ipSecondary);
        secondaryPortInput.setText(settings.portSecondary);
        if (settings.secondaryIpAsBackup) {
            secondaryIpTypeGroup.check(R.id.radioButtonIpSecundariaComoRespaldo);
        } else {
            secondaryIpTypeGroup.check(R.id.radioButtonIpSecundariaParaProgramacion);
        }
    }

    @Override
    public final void saveSettings() {
        // Stores the raw text even when a field fails its pattern. Rejection happens in
        // isComplete, not here.
        settings.apn = apnInput.getText().toString();
        settings.apnUser = userInput.getText().toString();
        settings.apnPassword = passwordInput.getText().toString();
        settings.ipPrimary = primaryIpInput.getText().toString();
        settings.portPrimary = primaryPortInput.getText().toString();
        settings.ipSecondary = secondaryIpInput.getText().toString();
        settings.portSecondary = secondaryPortInput.getText().toString();
        settings.ipEnabled = wifiCheckBox.isChecked();
        // True only for the Si button, so the No that restoreSelection forces when no number is
        // active is saved as false.
        settings.backupIpEnabled = smsBackupGroup.getCheckedRadioButtonId() == R.id.radioButtonUsarBackUpSmsSi;
        // Any selection other than the backup button, including none, stores false, which
        // restoreSelection later shows as the programming choice.
        settings.secondaryIpAsBackup = secondaryIpTypeGroup.getCheckedRadioButtonId() == R.id.radioButtonIpSecundariaComoRespaldo;
    }

    @Override
    public final boolean isComplete() {
        // The three stages run in order and each returns early on failure, so at most one message
        // is shown per call.
        boolean isValid = true;
        
        // length() counts the characters currently in each input, so these checks see unsaved
        // edits and do not need saveSettings to run first.
        int apnLen = apnInput.length();
        int userLen = userInput.length();
        int passLen = passwordInput.length();
        
        // APN, user and password are all-or-none. With APN internet, an empty user and password x,
        // userLen is 0 while apnLen is 8, so the second clause fires. All three empty passes.
        if ((apnLen == 0 && (userLen > 0 || passLen > 0)) ||
                (userLen == 0 && (apnLen > 0 || passLen > 0)) ||
                (passLen == 0 && (apnLen > 0 || userLen > 0))) {
            showMessage(getString(R.string.msg_apn_usr_clave_vacios));
            isValid = false;
        } else if (apnLen + userLen + passLen > 40) {
            showMessage(getString(R.string.msg_apn_40_caracteres));
            isValid = false;
        } else if (apnInput.getTag() != null || userInput.getTag() != null || passwordInput.getTag() != null) {
            showMessage(getString(R.string.msg_error_apn_usr_clave));
            isValid = false;
        }
        
        if (!isValid) {
            return false;
        }

        // The primary IP is only validated when IP communication is enabled
        if (wifiCheckBox.isChecked()) {
            // The gate reads the checkbox, because saveSettings stores ipEnabled only later.
            int ipLen = primaryIpInput.length();
            int portLen = primaryPortInput.length();

            if ((ipLen == 0 && portLen > 0) ||
                    (ipLen > 0 && portLen == 0)) {
                showMessage(getString(R.string.msg_ip_puerto_primario_vacios));
                isValid = false;
            } else if (ipLen + portLen > 31) {
                showMessage(getString(R.string.msg_ip_primaria_31_caracteres));
                isValid = false;
            } else if (primaryIpInput.getTag() != null || primaryPortInput.getTag() != null) {
                showMessage(getString(R.string.msg_error_ip_primaria));
                isValid = false;
            }
        }

        // When the checkbox is off, isValid is still true here, so the secondary stage runs.
        if (!isValid) {
            return false;
        }

        // The secondary pair is checked whether or not IP communication is enabled. It uses the
        // same pairing rule and the same 31-character limit, and both fields empty passes.
        int ipLen = secondaryIpInput.length();
        int portLen = secondaryPortInput.length();

        if ((ipLen == 0 && portLen > 0) ||
                (ipLen > 0 && portLen == 0)) {
            showMessage(getString(R.string.msg_ip_puerto_secundario_vacios));
            isValid = false;
        } else if (ipLen + portLen > 31) {
            showMessage(getString(R.string.msg_ip_secundaria_31_caracteres));
            isValid = false;
        } else if (secondaryIpInput.getTag() != null || secondaryPortInput.getTag() != null) {
            showMessage(getString(R.string.msg_error_ip_secundaria));
            isValid = false;
        }
        
        return isValid;
    }

    @Override
    public final String getHelpText() {
        return getString(R.string.ayuda_gprs);
    }

    @Override
    public final int getIconResource() {
        return R.drawable.ic_config_ip;
    }

    @Override
    public final String getTitle() {
        return getString(R.string.comunicacion_ip);
    }

    @Override
    public final int getTitleResId() {
        return R.string.comunicacion_ip;
    }

    @Override
    public final int getMenuItemId() {
        return 6;
    }
}
