/*
 * A wizard step that hosts six phone tabs in a ViewPager and keeps a validity bit and an icon for
 * each number. Each PhoneTabFragment saves its own data on pause and reports typing through
 * checkPhone, so saveSettings has nothing to do here. onActivityCreated builds the pager and tabs,
 * then validates all six stored numbers so icons and errorFlags are right before any tab is
 * opened, and finally reopens the tab saved in onPause. isComplete passes only when no bit is set,
 * or for the WiFi communicator model.
 */
package app.device.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.config.ConfigSettings;
import model.DeviceModel;
import app.g100.ui.WizardStep;

import ar.com.torrirel.g100wizard.R;

public class PhonesFragment extends WizardStep implements WizardHost
{
	public PhonesFragment()
	{
		super("datosEquipo");
	}
	
	public ViewPager viewPager;
	public TabLayout tabLayout;
	public ConfigSettings config;
	/**
	 * Bit i (0 to 5) is set while phone A to F at that position holds an invalid number; for
	 * example, 0b000101 marks A and C.
	 */
	public int errorFlags;

	@Override public final int getTitleResId()
	{
		return R.string.numeros_telefonicos;
	}

	@Override public final String getTitle()
	{
		return getString(R.string.numeros_telefonicos);
	}

	@Override public final String getHelpText()
	{
		return getString(R.string.ayuda_telefonos);
	}

	@Override public final int getIconResource()
	{
		return R.drawable.ic_telefonos;
	}

	@Override public final int getMenuItemId()
	{
		return 2;
	}

	@Override public final void restoreSelection() {}//Los selectores restauran su selección

	@Override public final void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		config = activity.configHolder.getSettings();
		
		PhoneTabAdapter adapter = new PhoneTabAdapter(getChildFragmentManager());
		viewPager.setAdapter(adapter);
		// setupWithViewPager creates the tabs from the adapter, so the checkPhone calls below find
		// tabs only after this line.
		tabLayout.setupWithViewPager(viewPager);
		
		String phoneA = config.getPhone("telefonoA");
		checkPhone(config.getOutputFormat("telefonoA"), "telefonoA", phoneA);
		String phoneB = config.getPhone("telefonoB");
		checkPhone(config.getOutputFormat("telefonoB"), "telefonoB", phoneB);
		String phoneC = config.getPhone("telefonoC");
		checkPhone(config.getOutputFormat("telefonoC"), "telefonoC", phoneC);
		String phoneD = config.getPhone("telefonoD");
		checkPhone(config.getOutputFormat("telefonoD"), "telefonoD", phoneD);
		String phoneE = config.getPhone("telefonoE");
		checkPhone(config.getOutputFormat("telefonoE"), "telefonoE", phoneE);
		String phoneF = config.getPhone("telefonoF");
		checkPhone(config.getOutputFormat("telefonoF"), "telefonoF", phoneF);
		
		// Reopens the tab recorded by onPause.
		viewPager.setCurrentItem(config.currentPhoneTab);
	}
	
	@Override public final void checkPhone(int format, String key, String value)
	{
		// Stays -1 for any key other than telefonoA to telefonoF, and such a call then changes
		// nothing.
		int index = -1;
		switch (key)
		{
		case "telefonoA":
			index = 0;
			break;
		case "telefonoB":
			index = 1;
			break;
		case "telefonoC":
			index = 2;
			break;
		case "telefonoD":
			index = 3;
			break;
		case "telefonoE":
			index = 4;
			break;
		case "telefonoF":
			index = 5;
			break;
		}
		
		if (index != -1)
		{
			TabLayout.Tab tab = tabLayout.getTabAt(index);
			
			// With no tab at this index, neither the icon nor the flag changes.
			if (tab != null)
			{
				// An empty number is allowed: it shows the no-phone icon and clears the bit.
				// Otherwise the number needs at least six characters, each a digit, *, #, + or a
				// comma. "1234567" passes, while "12345" and "12-345678" get the error icon.
				if (value.equals(""))
				{
					tab.setIcon(R.drawable.ic_sin_telefono);
					clearErrorFlag(index);
				}
				else if (value.matches("[0-9*#+,]{6,}"))
				{
					// Format 0 shows SMS, 1 voice and 2 CID; every other format shows the GPRS
					// icon.
					tab.setIcon(format ==
						0 ?
						R.drawable.ic_sms :
						format == 1 ?
						R.drawable.ic_telefono :
						format == 2 ?
						R.drawable.ic_cid :
						R.drawable.ic_gprs);
					
					clearErrorFlag(index);
				}
				else
				{
					tab.setIcon(R.drawable.ic_error);
					// Sets only this phone's bit; for example, index 3 ORs in 8.
					errorFlags |= 1 << index;
				}
			}
		}
	}

	public final void clearErrorFlag(int index)
	{
		int mask = 0;
		switch (index)
		{
		case 0:
			// For index 0 the mask is ~1 & 0x3F = 0x3E, which keeps bits 1 to 5.
			mask = ~(1 << 0) & 0x3F;
			break;
			
		case 1:
			mask = ~(1 << 1) & 0x3F;
			break;
			
		case 2:
			mask = ~(1 << 2) & 0x3F;
			break;
			
		case 3:
			mask = ~(1 << 3) & 0x3F;
			break;
			
		case 4:
			mask = ~(1 << 4) & 0x3F;
			break;
			
		case 5:
			mask = ~(1 << 5) & 0x3F;
			break;
		}
		// Indices outside 0 to 5 leave mask at 0 and are skipped. For valid indices the mask is at
		// least 0x1F, and the AND also clears any bits above 5.
		if (mask > 0) errorFlags &= mask;
	}

	@Override public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_tabs_telefonos, container, false);
		viewPager = (ViewPager)rootView.findViewById(R.id.viewPager);
		tabLayout = (TabLayout)rootView.findViewById(R.id.tabLayout);
		return rootView;
	}

	/**
	 * Each tab writes its own phone to config in its onPause, so nothing is saved here.
	 */
	@Override public final void saveSettings() {}
	
	@Override public final void onPause()
	{
		super.onPause();
		// Kept in config so onActivityCreated can reopen this tab.
		config.currentPhoneTab = viewPager.getCurrentItem();
	}
	
	@Override public final boolean isComplete()
	{
		// For the WiFi communicator, phone errors do not block the step.
		if (DeviceModel.COMUNICADOR_WIFI.equals(activity.configHolder.model))
			return true;
		
		if (errorFlags == 0) return true;
		
		showMessage(getString(R.string.error_validacion_nros_telefonicos));
		return false;
	}

	@Override public final void onViewCreated(View rootView, Bundle savedInstanceState) {}
}
