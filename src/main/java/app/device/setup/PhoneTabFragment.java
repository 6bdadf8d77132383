/*
 * One tab of the phone list, editing the number and options of the single phone named by phoneKey
 * inside the settings shared with the parent PhonesFragment. onAttach takes the parent as
 * WizardHost, and onActivityCreated takes its ConfigSettings. onResume copies that phone's stored
 * values into the widgets and onPause writes them back, so a tab's edits reach config when the
 * pager pauses it. Six flags live as bits of the phone's mode field, and every change to the
 * number is reported to the host through checkPhone.
 */
package app.device.setup;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.config.ConfigSettings;
import app.g100.ui.RadioCheckListener;

import ar.com.torrirel.g100wizard.R;

public final class PhoneTabFragment extends Fragment
{
	/**
	 * Key into config.phones and the argument for getPhone, getOutputFormat and setPhoneNumber; it
	 * is fixed at construction.
	 */
	public final String phoneKey;
	public View rootView;
	public int position;
	public EditText phoneEdit;
	public CheckBox channel1Check, channel2Check, channel3Check, batteryLowCheck, periodicTestCheck, panelEventsCheck;
	public LinearLayout smsFilterLayout;
	public TextView noteText;
	public RadioGroup formatGroup, commandsGroup, programmingGroup, smsFilterGroup;
	public WizardHost host;
	public ConfigSettings config;
	/**
	 * Layout mode set by the format group's listener: 127 programming (SMS), 47 GSM voice, 128
	 * CID or GPRS.
	 */
	public int index;
	
	public PhoneTabFragment(String phoneKey)
	{
		this.phoneKey = phoneKey;
	}
	
	/**
	 * One listener instance serves all four radio groups of this tab.
	 */
	public final RadioCheckListener selectionListener = new RadioCheckListener(3, this);

	@Override public void onResume()
	{
		super.onResume();
		// setText fires the TextWatcher added in onCreateView, so restoring the number also
		// refreshes the tab icon and error bit through checkPhone.
		phoneEdit.setText(config.getPhone(phoneKey));
		// Each checkbox reads one bit of mode: 1, 2 and 4 for channels 1 to 3, 8 for battery low,
		// 0x10 for periodic test and 0x20 for panel events. For example, mode 0x15 (1+4+0x10)
		// checks channel 1, channel 3 and periodic test.
		channel1Check.setChecked((config.phones.get(phoneKey).mode & 1) != 0);
		channel2Check.setChecked((config.phones.get(phoneKey).mode & 2) != 0);
		channel3Check.setChecked((config.phones.get(phoneKey).mode & 4) != 0);
		batteryLowCheck.setChecked((config.phones.get(phoneKey).mode & 8) != 0);
		periodicTestCheck.setChecked((config.phones.get(phoneKey).mode & 0x10) != 0);
		panelEventsCheck.setChecked((config.phones.get(phoneKey).mode & 0x20) != 0);
		
		// Formats 0 to 3 select SMS programming, GSM, CID and GPRS; any other value leaves the
		// group as it was.
		switch (config.getOutputFormat(phoneKey))
		{
		case 1:
			formatGroup.check(R.id.radioButtonGSM);
			break;

		case 2:
			formatGroup.check(R.id.radioButtonCID);
			break;

		case 0:
			formatGroup.check(R.id.radioButtonProgSMS);
			break;

		case 3:
			formatGroup.check(R.id.radioButtonGPRS);
			break;
		}
		
		if (config.phones.get(phoneKey).enabled)
			commandsGroup.check(R.id.radioButtonComandosSi);
		else
			commandsGroup.check(R.id.radioButtonComandosNo);
		
		if (config.phones.get(phoneKey).programmingEnabled)
			programmingGroup.check(R.id.radioButtonProgramacionSi);
		else
			programmingGroup.check(R.id.radioButtonProgramacionNo);
		
		// allEvents cleared means local alarms only.
		if (config.phones.get(phoneKey).allEvents)
			smsFilterGroup.check(R.id.radioButtonTodosLosEventos);
		else
			smsFilterGroup.check(R.id.radioButtonAlarmasLocales);
		
		// Ends the check-state drawable animations, so the restored values show at once when the
		// tab returns.
		rootView.jumpDrawablesToCurrentState();
	}
	
	@Override public void onPause()
	{
		super.onPause();
		// The number is stored as typed, whether or not checkPhone marked it as an error.
		config.setPhoneNumber(phoneEdit.getText().toString(), phoneKey);
		
		// Each checkbox sets or clears only its own bit, so bits of mode above 0x20 keep their
		// value. For example, mode 0x45 with channel 3 unchecked becomes 0x41.
		boolean isChecked = channel1Check.isChecked();
		SectionState sectionState = config.phones.get(phoneKey);
		if (isChecked)
			sectionState.mode |= 1;
		else
			sectionState.mode &= ~1;
		
		isChecked = channel2Check.isChecked();
		sectionState = config.phones.get(phoneKey);
		if (isChecked)
			sectionState.mode |= 2;
		else
			sectionState.mode &= ~2;
		
		isChecked = channel3Check.isChecked();
		sectionState = config.phones.get(phoneKey);
		if (isChecked)
			sectionState.mode |= 4;
		else
			sectionState.mode &= ~4;
		
		isChecked = batteryLowCheck.isChecked();
		sectionState = config.phones.get(phoneKey);
		if (isChecked)
			sectionState.mode |= 8;
		else
			sectionState.mode &= ~8;
		
		isChecked = periodicTestCheck.isChecked();
		sectionState = config.phones.get(phoneKey);
		if (isChecked)
			sectionState.mode |= 0x10;
		else
			sectionState.mode &= ~0x10;
		
		isChecked = panelEventsCheck.isChecked();
		sectionState = config.phones.get(phoneKey);
		if (isChecked)
			sectionState.mode |= 0x20;
		else
			sectionState.mode &= ~0x20;
		
		// A group with nothing checked returns -1, which saves false just like the No buttons.
		isChecked = commandsGroup.getCheckedRadioButtonId() == R.id.radioButtonComandosSi;
		config.phones.get(phoneKey).enabled = isChecked;
		
		isChecked = programmingGroup.getCheckedRadioButtonId() == R.id.radioButtonProgramacionSi;
		config.phones.get(phoneKey).programmingEnabled = isChecked;
		
		// Only the all-events button sets allEvents; any other state, local alarms included,
		// clears it.
		isChecked = smsFilterGroup.getCheckedRadioButtonId() == R.id.radioButtonTodosLosEventos;
		config.phones.get(phoneKey).allEvents = isChecked;
	}

	@Override public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The parent must be a PhonesFragment whose activity already holds configHolder. onResume
		// and the text watcher read config, so this has to run before either of them.
		config = ((PhonesFragment)getParentFragment()).activity.configHolder.getSettings();
	}
	
	@Override public void onAttach(Context context)
	{
		super.onAttach(context);
		// A non-null parent that does not implement WizardHost makes this cast throw
		// ClassCastException. host is used by the text watcher.
		host = (WizardHost)getParentFragment();
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.tab_telefono, container, false);
		
		phoneEdit = (EditText) rootView.findViewById(R.id.editTextTelefono);
		phoneEdit.setSelectAllOnFocus(true);
		// Typing refreshes the tab icon and the error bit of this phone.
		phoneEdit.addTextChangedListener(new TextWatcher()
		{
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override public void afterTextChanged(Editable s)
			{
				// The format passed comes from config.getOutputFormat, not from whichever
				// formatGroup button is checked.
				host.checkPhone(config.getOutputFormat(phoneKey), phoneKey, s.toString());
			}
		});
		
		channel1Check = (CheckBox) rootView.findViewById(R.id.checkboxCanal1);
		channel2Check = (CheckBox) rootView.findViewById(R.id.checkboxCanal2);
		channel3Check = (CheckBox) rootView.findViewById(R.id.checkboxCanal3);
		batteryLowCheck = (CheckBox) rootView.findViewById(R.id.checkboxBateriaBaja);
		periodicTestCheck = (CheckBox) rootView.findViewById(R.id.checkboxTestPeriodico);
		panelEventsCheck = (CheckBox) rootView.findViewById(R.id.checkboxEventosPanel);
		smsFilterLayout = (LinearLayout) rootView.findViewById(R.id.layoutFiltroSms);
		noteText = (TextView) rootView.findViewById(R.id.textViewNotaEventosG100);
		
		formatGroup = (RadioGroup)rootView.findViewById(R.id.radioGroupFormatoSalida);
		formatGroup.setOnCheckedChangeListener(selectionListener);
		
		commandsGroup = (RadioGroup)rootView.findViewById(R.id.radioGroupComandos);
		commandsGroup.setOnCheckedChangeListener(selectionListener);
		
		programmingGroup = (RadioGroup)rootView.findViewById(R.id.radioGroupProgramacion);
		programmingGroup.setOnCheckedChangeListener(selectionListener);
		
		smsFilterGroup = (RadioGroup)rootView.findViewById(R.id.radioGroupFiltroSms);
		smsFilterGroup.setOnCheckedChangeListener(selectionListener);
		
		return rootView;
	}
}
