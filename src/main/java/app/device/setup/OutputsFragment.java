/*
 * A wizard step for two auxiliary outputs, each with a pulse-or-bistable mode, a yes/no command
 * reply choice and a pulse time field. onCreateView inflates and wires the widgets, and
 * onActivityCreated then takes the shared ConfigSettings and attaches validators to the time
 * fields. Only after both have run can restoreSelection and saveSettings copy values between
 * config and widgets. isComplete blocks moving on while either time field carries a tag, except
 * for the WiFi communicator model.
 */
package app.device.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;

import app.config.ConfigSettings;
import model.DeviceModel;
import app.g100.ui.RadioCheckListener;
import app.g100.ui.WizardStep;
import app.ui.dialogs.ValidationTextWatcher;

import ar.com.torrirel.g100wizard.R;
import ar.com.torrirel.g100wizard.util.CustomEditText;

import listeners.ClickHandler;

public class OutputsFragment extends WizardStep
{
	public OutputsFragment ()
	{
		super("datosEquipo");
	}
	
	public ImageView recoverIcon1;
	public RadioGroup modeGroup1, responseGroup1;
	public CustomEditText timeEdit1;
	public ImageView recoverIcon2;
	public RadioGroup modeGroup2, responseGroup2;
	public CustomEditText timeEdit2;
	
	@Override public final int getTitleResId()
	{
		return R.string.salidas_auxiliares;
	}

	@Override public final String getTitle()
	{
		return getString(R.string.salidas_auxiliares);
	}

	@Override public final String getHelpText()
	{
		return getString(R.string.ayuda_salidas_auxiliares);
	}

	@Override public final int getIconResource()
	{
		return R.drawable.ic_salidas;
	}

	@Override public final int getMenuItemId()
	{
		return 4;
	}
	
	/**
	 * One handler instance, built with this fragment and the code 10, serves both recover icons.
	 */
	public final ClickHandler clickListener = new ClickHandler(10, this);
	public ConfigSettings config;

	@Override public final void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// config is assigned only here, so restoreSelection, saveSettings and the watchers below
		// all depend on this having run first.
		config = activity.configHolder.getSettings();
		// The pattern describes four digits that are not all zero: "0050" fits 00[1-9][0-9], while
		// "0000" and "50" fit no alternative. The watcher also receives the recover icon, the
		// error text and the stored pulseTime1.
		timeEdit1.addTextChangedListener(new ValidationTextWatcher(timeEdit1, recoverIcon1, getString(R.string.msg_error_valor_decimal_sin_0), config.pulseTime1, "000[1-9]|00[1-9][0-9]|0[1-9][0-9]{2}|[1-9][0-9]{3}|[1-9]{4}"));
		timeEdit2.addTextChangedListener(new ValidationTextWatcher(timeEdit2, recoverIcon2, getString(R.string.msg_error_valor_decimal_sin_0), config.pulseTime2, "000[1-9]|00[1-9][0-9]|0[1-9][0-9]{2}|[1-9][0-9]{3}|[1-9]{4}"));
	}
	
	/**
	 * Only the two mode groups get this listener; the response groups are just read in
	 * saveSettings.
	 */
	public final RadioCheckListener selectionListener = new RadioCheckListener(2, this);

	@Override public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_salidas, container, false);
		
		recoverIcon1 = (ImageView)rootView.findViewById(R.id.imageViewRecuperarTiempoSalida1);
		
		recoverIcon1.setOnClickListener(clickListener);
		
		recoverIcon2 = (ImageView)rootView.findViewById(R.id.imageViewRecuperarTiempoSalida2);
		
		recoverIcon2.setOnClickListener(clickListener);
		
		modeGroup1 = (RadioGroup)rootView.findViewById(R.id.radioGroupSalida1);
		modeGroup1.setOnCheckedChangeListener(selectionListener);
		responseGroup1 = (RadioGroup)rootView.findViewById(R.id.radioGroupRtaCmdSalida1);
		
		timeEdit1 = (CustomEditText) rootView.findViewById(R.id.editTextTiempo1);
		
		// Select-all on focus lets a new time replace the old one as soon as the user types.
		timeEdit1.setSelectAllOnFocus(true);
		timeEdit1.setOnTouchListener(actionListener);
		
		modeGroup2 = (RadioGroup)rootView.findViewById(R.id.radioGroupSalida2);
		modeGroup2.setOnCheckedChangeListener(selectionListener);
		responseGroup2 = (RadioGroup)rootView.findViewById(R.id.radioGroupRtaCmdSalida2);
		
		timeEdit2 = (CustomEditText) rootView.findViewById(R.id.editTextTiempo2);
		
		timeEdit2.setSelectAllOnFocus(true);
		timeEdit2.setOnTouchListener(actionListener);
		
		return rootView;
	}
	
	@Override public final void restoreSelection()
	{
		if (config.output1PulseMode)
			modeGroup1.check(R.id.radioButtonPulsoSalida1);
		else
			modeGroup1.check(R.id.radioButtonBiestableSalida1);
		
		if (config.autoAckOutput1)
			responseGroup1.check(R.id.radioButtonSiRtaCmdSalida1);
		else
			responseGroup1.check(R.id.radioButtonNoRtaCmdSalida1);
		
		// Setting the text also runs the validation watcher added in onActivityCreated.
		timeEdit1.setText(config.pulseTime1);
		
		if (config.output2PulseMode)
			modeGroup2.check(R.id.radioButtonPulsoSalida2);
		else
			modeGroup2.check(R.id.radioButtonBiestableSalida2);
		
		if (config.autoAckOutput2)
			responseGroup2.check(R.id.radioButtonSiRtaCmdSalida2);
		else
			responseGroup2.check(R.id.radioButtonNoRtaCmdSalida2);
		
		timeEdit2.setText(config.pulseTime2);
	}
	
	@Override public final void saveSettings()
	{
		// Any id other than the pulse button, including -1 for no selection, saves false.
		config.output1PulseMode = modeGroup1.getCheckedRadioButtonId() == R.id.radioButtonPulsoSalida1;
		
		config.autoAckOutput1 = responseGroup1.getCheckedRadioButtonId() == R.id.radioButtonSiRtaCmdSalida1;
		
		// The text is stored without matching it against the pattern; isComplete is where a
		// flagged time stops the step.
		config.pulseTime1 = timeEdit1.getText().toString();
		
		config.output2PulseMode = modeGroup2.getCheckedRadioButtonId() == R.id.radioButtonPulsoSalida2;
		
		config.autoAckOutput2 = responseGroup2.getCheckedRadioButtonId() == R.id.radioButtonSiRtaCmdSalida2;
		
		config.pulseTime2 = timeEdit2.getText().toString();
	}
	
	@Override public final boolean isComplete()
	{
		// For the WiFi communicator the output times are not checked, so the step always counts as
		// complete.
		if (DeviceModel.COMUNICADOR_WIFI.equals(activity.configHolder.model))
			return true;
		
		// A non-null tag on either time field counts as an invalid entry, and both fields share
		// one message.
		if (timeEdit1.getTag() != null ||
			timeEdit2.getTag() != null)
		{
			showMessage(getString(R.string.msg_faltan_datos));
			return false;
		}
		
		return true;
	}
}
