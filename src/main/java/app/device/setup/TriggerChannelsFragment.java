/*
 * Wizard step for three trigger channels, each with a message text and a yes/no restore-notice
 * choice. onCreateView inflates a layout picked by device model and binds three message fields,
 * three recover icons and three radio groups. onActivityCreated takes the shared ConfigSettings
 * from the activity and puts a ValidationTextWatcher on each message field. restoreSelection fills
 * the views from settings, saveSettings writes them back, and isComplete decides whether the step
 * may be left, with no checks at all on the WiFi communicator.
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
import app.config.ConfigSettings;
import listeners.ClickHandler;
import model.DeviceModel;
import app.ui.dialogs.ValidationTextWatcher;
import app.g100.ui.WizardStep;

public final class TriggerChannelsFragment extends WizardStep {
	/**
	 * One recover icon per channel, all wired to recoverListener and each passed to the matching
	 * field's watcher.
	 */
	public ImageView recoverIcon1, recoverIcon2, recoverIcon3;
	public CustomEditText channel1Input, channel2Input, channel3Input;
	/**
	 * Yes/no groups for the restore notice of each channel; only their checked button id is read
	 * and set.
	 */
	public RadioGroup restoreGroup1, restoreGroup2, restoreGroup3;
	public final DeviceModel deviceType;
	/**
	 * One handler, built with this step, shared by all three recover icons.
	 */
	public final ClickHandler recoverListener = new ClickHandler(6, this);
	/**
	 * Null until onActivityCreated; saveSettings writes straight into its fields.
	 */
	public ConfigSettings data;

	public TriggerChannelsFragment(DeviceModel deviceModel) {
		super("datosEquipo");
		this.deviceType = deviceModel;
	}

	/**
	 * Copies stored values into the views. It needs data from onActivityCreated and the views from
	 * onCreateView, or it fails on a null reference.
	 */
	@Override
	public void restoreSelection() {
		channel1Input.setText(this.data.channel1Message);
		channel2Input.setText(this.data.channel2Message);
		channel3Input.setText(this.data.channel3Message);
		// Each stored boolean picks either the yes or the no button, so every group ends with one
		// of its two buttons checked.
		if (this.data.restoreNoticeCh1) {
			this.restoreGroup1.check(R.id.radioButtonSiCanal1);
		} else {
			this.restoreGroup1.check(R.id.radioButtonNoCanal1);
		}
		if (this.data.restoreNoticeCh2) {
			this.restoreGroup2.check(R.id.radioButtonSiCanal2);
		} else {
			this.restoreGroup2.check(R.id.radioButtonNoCanal2);
		}
		if (this.data.restoreNoticeCh3) {
			this.restoreGroup3.check(R.id.radioButtonSiCanal3);
		} else {
			this.restoreGroup3.check(R.id.radioButtonNoCanal3);
		}
	}

	@Override
	public String getHelpText() {
		int i;
		// The WiFi communicator gets its own help text; any other model gets the general one.
		if (DeviceModel.COMUNICADOR_WIFI == this.deviceType) {
			i = R.string.ayuda_canales_dispario_comunicador;
		} else {
			i = R.string.ayuda_canales_dispario;
		}
		return this.getString(i);
	}

	@Override
	public int getIconResource() {
		return R.drawable.ic_canales_disparo;
	}

	@Override
	public int getMenuItemId() {
		return 3;
	}

	@Override
	public int getTitleResId() {
		return R.string.canales_de_disparo;
	}

	@Override
	public String getTitle() {
		return this.getString(R.string.canales_de_disparo);
	}

	@Override
	public void saveSettings() {
		this.data.channel1Message = this.channel1Input.getText().toString();
		this.data.channel2Message = this.channel2Input.getText().toString();
		this.data.channel3Message = this.channel3Input.getText().toString();
		// A flag is true only when the yes button is checked; a checked no button and no selection
		// at all (id -1) both store false. For example, radioButtonNoCanal2 checked gives
		// restoreNoticeCh2 false.
		this.data.restoreNoticeCh1 = this.restoreGroup1.getCheckedRadioButtonId() == R.id.radioButtonSiCanal1;
		this.data.restoreNoticeCh2 = this.restoreGroup2.getCheckedRadioButtonId() == R.id.radioButtonSiCanal2;
		this.data.restoreNoticeCh3 = this.restoreGroup3.getCheckedRadioButtonId() == R.id.radioButtonSiCanal3;
	}

	@Override
	public boolean isComplete() {
		// The WiFi communicator passes without any tag being read, so the missing-data message is
		// never shown for it.
		if (DeviceModel.COMUNICADOR_WIFI.equals(deviceType)) {
			return true;
		}
		// For other models a non-null tag on any of the three messages blocks the step and shows
		// the missing-data message.
		if (this.channel1Input.getTag() == null
				&& this.channel2Input.getTag() == null
				&& this.channel3Input.getTag() == null) {
			return true;
		}
		this.showMessage(this.getString(R.string.msg_faltan_datos));
		return false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Settings come first because each watcher is given that channel's stored message.
		this.data = activity.configHolder.getSettings();
		// Each message needs at least one non-blank character
		CustomEditText input = this.channel1Input;
		// The pattern is runs of optional whitespace around non-space characters: "Alarm 1 " fits,
		// while an empty text or "   " has no \S and so cannot match as a whole.
		input.addTextChangedListener(new ValidationTextWatcher(input, this.recoverIcon1,
				this.getString(R.string.msg_error_canales_disparo), this.data.channel1Message,
				"((\\s+)?\\S{1,}(\\s+)?)+"));
		input = this.channel2Input;
		input.addTextChangedListener(new ValidationTextWatcher(input, this.recoverIcon2,
				this.getString(R.string.msg_error_canales_disparo), this.data.channel2Message,
				"((\\s+)?\\S{1,}(\\s+)?)+"));
		input = this.channel3Input;
		input.addTextChangedListener(new ValidationTextWatcher(input, this.recoverIcon3,
				this.getString(R.string.msg_error_canales_disparo), this.data.channel3Message,
				"((\\s+)?\\S{1,}(\\s+)?)+"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView;
		// The layout depends on the model, but the same ids are looked up in either layout.
		int layoutId = DeviceModel.COMUNICADOR_WIFI == this.deviceType
				? R.layout.fragment_canales_comunicador_wifi
				: R.layout.fragment_canales_disparo;
		rootView = inflater.inflate(layoutId, container, false);
		recoverIcon1 = (ImageView) rootView
				.findViewById(R.id.imageViewRecuperarMsgCanal1);
		this.recoverIcon1.setOnClickListener(this.recoverListener);
		this.recoverIcon2 = (ImageView) rootView
				.findViewById(R.id.imageViewRecuperarMsgCanal2);
		this.recoverIcon2.setOnClickListener(this.recoverListener);
		this.recoverIcon3 = (ImageView) rootView
				.findViewById(R.id.imageViewRecuperarMsgCanal3);
		this.recoverIcon3.setOnClickListener(this.recoverListener);
		this.channel1Input = (CustomEditText) rootView
				.findViewById(R.id.editTextMensajeCanal1);
		// Select-all on focus lets a new message replace the old one at once; actionListener comes
		// from the step base class.
		this.channel1Input.setSelectAllOnFocus(true);
		this.channel1Input.setOnTouchListener(actionListener);
		this.channel2Input = (CustomEditText) rootView
				.findViewById(R.id.editTextMensajeCanal2);
		this.channel2Input.setSelectAllOnFocus(true);
		this.channel2Input.setOnTouchListener(actionListener);
		this.channel3Input = (CustomEditText) rootView
				.findViewById(R.id.editTextMensajeCanal3);
		this.channel3Input.setSelectAllOnFocus(true);
		this.channel3Input.setOnTouchListener(actionListener);
		// The radio groups get no listeners; their state is set only in restoreSelection and read
		// only in saveSettings.
		this.restoreGroup1 = (RadioGroup) rootView
				.findViewById(R.id.radioGroupRestauracionCanal1);
		this.restoreGroup2 = (RadioGroup) rootView
				.findViewById(R.id.radioGroupRestauracionCanal2);
		this.restoreGroup3 = (RadioGroup) rootView
				.findViewById(R.id.radioGroupRestauracionCanal3);
		return rootView;
	}
}
