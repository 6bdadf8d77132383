/*
 * Wizard step that edits four four-digit codes and a four-character hex monitoring user for a
 * device, with a different layout and a narrower check when the model is the WiFi communicator.
 * onCreateView inflates the layout chosen by model and binds five fields and five recover icons.
 * onActivityCreated then takes the shared ConfigSettings from the activity and attaches a
 * ValidationTextWatcher to each field, together with its icon, error text, stored value and
 * pattern. restoreSelection copies settings into the fields, saveSettings copies the typed text
 * back, and isComplete decides from the fields' tags whether the step may be left.
 */
package app.device.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ar.com.torrirel.g100wizard.R;
import ar.com.torrirel.g100wizard.util.CustomEditText;
import app.config.ConfigSettings;
import listeners.ClickHandler;
import model.DeviceModel;
import app.ui.dialogs.ValidationTextWatcher;
import app.g100.ui.WizardStep;

public final class PasswordsFragment extends WizardStep {
	/**
	 * Recover icons, one beside each field; all get recoverListener as click handler, and each is
	 * also handed to its field's ValidationTextWatcher.
	 */
	public ImageView recoverMainIcon, recoverSecondaryIcon, recoverInstallerIcon,
			recoverBidiIcon, recoverMonitorIcon;
	public CustomEditText keyMain, keySecondary, keyInstaller, keyBidi, monitorUser;
	/**
	 * A single handler, built with this step, is attached to all five recover icons in
	 * onCreateView.
	 */
	public final ClickHandler recoverListener = new ClickHandler(7 ,this);
	public final DeviceModel deviceType;
	/**
	 * Shared settings taken from the activity's configHolder in onActivityCreated; it stays null
	 * until then, and saveSettings writes straight into its fields.
	 */
	public ConfigSettings data;

	public PasswordsFragment(DeviceModel deviceModel) {
		super("datosEquipo");
		this.deviceType = deviceModel;
	}

	/**
	 * It needs data from onActivityCreated and the views from onCreateView before it runs, or it
	 * fails on a null reference.
	 */
	@Override
	public void restoreSelection() {
		this.keyMain.setText(this.data.mainUser);
		this.keySecondary.setText(this.data.secondaryUser);
		this.keyInstaller.setText(this.data.installerCode);
		this.keyBidi.setText(this.data.bidiCode);
		this.monitorUser.setText(this.data.monitorUser);
	}

	@Override
	public String getHelpText() {
		int i;
		// Calling equals on the constant means a null deviceType simply gets the general help text
		// instead of throwing.
		if (DeviceModel.COMUNICADOR_WIFI.equals(deviceType)) {
			i = R.string.ayuda_claves_comunicador;
		} else {
			i = R.string.ayuda_claves;
		}
		return this.getString(i);
	}

	@Override
	public int getIconResource() {
		return R.drawable.ic_claves;
	}

	@Override
	public int getMenuItemId() {
		return 1;
	}

	@Override
	public int getTitleResId() {
		return R.string.claves;
	}

	@Override
	public String getTitle() {
		return this.getString(R.string.claves);
	}

	@Override
	public void saveSettings() {
		// Text is stored as typed, whether or not it passed its pattern; isComplete is the
		// separate check.
		this.data.mainUser = this.keyMain.getText().toString();
		this.data.secondaryUser = this.keySecondary.getText().toString();
		this.data.installerCode = this.keyInstaller.getText().toString();
		this.data.bidiCode = this.keyBidi.getText().toString();
		this.data.monitorUser = this.monitorUser.getText().toString();
	}

	@Override
	public boolean isComplete() {
		// A non-null tag on a checked field counts as unacceptable input. On the WiFi communicator
		// only installer code and monitor user are checked, so tags on the other three are
		// ignored; every other model checks all five, and any failure shows the missing-data
		// message and returns false.
		if (DeviceModel.COMUNICADOR_WIFI.equals(this.deviceType)) {
			if (this.keyInstaller.getTag() == null
					&& this.monitorUser.getTag() == null) {
				return true;
			}
		} else if (this.keyMain.getTag() == null
				&& this.keySecondary.getTag() == null
				&& this.keyInstaller.getTag() == null
				&& this.monitorUser.getTag() == null
				&& this.keyBidi.getTag() == null) {
			return true;
		}
		this.showMessage(this.getString(R.string.msg_faltan_datos));
		return false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Settings must be fetched before the watchers are built, because each watcher is given
		// its field's stored value from them.
		this.data = activity.configHolder.getSettings();
		// Main key: four digits, not all zero
		final String mainMsg = this.getString(R.string.msg_error_valor_decimal_sin_0);
		// The alternatives split by leading zeros: 0007 matches 000[1-9], 0042 matches
		// 00[1-9][0-9], 0123 matches 0[1-9][0-9]{2}, 1000 matches [1-9][0-9]{3}, while 0000
		// matches none.
		CustomEditText input = this.keyMain;
		input.addTextChangedListener(new ValidationTextWatcher(input, this.recoverMainIcon,
				mainMsg, this.data.mainUser,
				"000[1-9]|00[1-9][0-9]|0[1-9][0-9]{2}|[1-9][0-9]{3}|[1-9]{4}"));

		// Secondary, installer and bidi codes share one message and accept any four digits, 0000
		// included.
		final String msg = this.getString(R.string.msg_error_valor_decimal);
		input = this.keySecondary;
		input.addTextChangedListener(new ValidationTextWatcher(input, this.recoverSecondaryIcon,
				msg, this.data.secondaryUser, "[0-9]{4}"));
		input = this.keyInstaller;
		input.addTextChangedListener(new ValidationTextWatcher(input, this.recoverInstallerIcon,
				msg, this.data.installerCode, "[0-9]{4}"));
		input = this.keyBidi;
		input.addTextChangedListener(new ValidationTextWatcher(input, this.recoverBidiIcon,
				msg, this.data.bidiCode, "[0-9]{4}"));

		// The monitoring user takes four hex digits in either case, such as 0aF9, and has its own
		// hex error message.
		final String hexMsg = this.getString(R.string.msg_error_valor_hexa);
		input = this.monitorUser;
		input.addTextChangedListener(new ValidationTextWatcher(input, this.recoverMonitorIcon,
				hexMsg, this.data.monitorUser, "[0-9a-fA-F]{4}"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView;
		// The layout follows the model, but the same ids are looked up below whichever layout is
		// inflated.
		int layoutId = DeviceModel.COMUNICADOR_WIFI.equals(this.deviceType)
				? R.layout.fragment_claves_comunicador_wifi
				: R.layout.fragment_claves;
		rootView = inflater.inflate(layoutId, container, false);
		recoverMainIcon = (ImageView) rootView.findViewById(R.id.imageViewRecuperarClavePrincipal);
		this.recoverMainIcon.setOnClickListener(this.recoverListener);
		this.recoverSecondaryIcon = (ImageView) rootView
				.findViewById(R.id.imageViewRecuperarClaveSecundaria);
		this.recoverSecondaryIcon.setOnClickListener(this.recoverListener);
		this.recoverInstallerIcon = (ImageView) rootView
				.findViewById(R.id.imageViewRecuperarClaveInstalador);
		this.recoverInstallerIcon.setOnClickListener(this.recoverListener);
		this.recoverBidiIcon = (ImageView) rootView.findViewById(R.id.imageViewRecuperarClaveBidi);
		this.recoverBidiIcon.setOnClickListener(this.recoverListener);
		this.recoverMonitorIcon = (ImageView) rootView
				.findViewById(R.id.imageViewRecuperarUsrMonitoreo);
		this.recoverMonitorIcon.setOnClickListener(this.recoverListener);
		this.keyMain = (CustomEditText) rootView.findViewById(R.id.editTextClaveUsrPrincipal);
		// Each field selects all its text on focus so typing replaces the whole value, and takes
		// touches through the step's inherited actionListener.
		this.keyMain.setSelectAllOnFocus(true);
		this.keyMain.setOnTouchListener(actionListener);
		this.keySecondary = (CustomEditText) rootView
				.findViewById(R.id.editTextClaveUsrSecundario);
		this.keySecondary.setSelectAllOnFocus(true);
		this.keySecondary.setOnTouchListener(actionListener);
		this.keyInstaller = (CustomEditText) rootView.findViewById(R.id.editTextClaveInstalador);
		this.keyInstaller.setSelectAllOnFocus(true);
		this.keyInstaller.setOnTouchListener(actionListener);
		this.keyBidi = (CustomEditText) rootView.findViewById(R.id.editTextClaveBidi);
		this.keyBidi.setSelectAllOnFocus(true);
		this.keyBidi.setOnTouchListener(actionListener);
		this.monitorUser = (CustomEditText) rootView.findViewById(R.id.editTextUsrMonitoreo);
		this.monitorUser.setSelectAllOnFocus(true);
		this.monitorUser.setOnTouchListener(actionListener);
		return rootView;
	}
}
