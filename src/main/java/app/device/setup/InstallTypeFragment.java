/*
 * A wizard step that asks whether the installation has a panel, showing the choice as two radio
 * buttons and mapping it to the boolean hasPanel in the settings reached through
 * activity.configHolder. restoreSelection copies the stored flag into the group and saveSettings
 * copies it back, so both rely on onCreateView having set panelGroup first.
 */
package app.device.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import app.config.ConfigHolder;
import app.g100.ui.WizardStep;

import ar.com.torrirel.g100wizard.R;

public class InstallTypeFragment extends WizardStep
{
	public InstallTypeFragment ()
	{
		super("datosEquipo");
	}
	
	public RadioGroup panelGroup;

	@Override public final int getTitleResId()
	{
		return R.string.tipo_de_instalacion;
	}

	@Override public final String getTitle()
	{
		return getString(R.string.tipo_de_instalacion);
	}

	@Override public final String getHelpText()
	{
		return getString(R.string.ayuda_tipo_instalacion);
	}

	@Override public final int getIconResource()
	{
		return R.drawable.ic_tipo_instalacion;
	}

	@Override public final int getMenuItemId()
	{
		return 0;
	}

	@Override public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_tipo_instalacion, container, false);
		panelGroup = (RadioGroup)rootView.findViewById(R.id.radioGroupTipoInstalacion);
		return rootView;
	}
	
	@Override public final void restoreSelection()
	{
		// The stored flag picks one of the two buttons in either case, so the group never shows an
		// empty selection after restoring.
		if ((activity.configHolder.getSettings()).hasPanel)
			panelGroup.check(R.id.radioButtonConPanel);
		else
			panelGroup.check(R.id.radioButtonSinPanel);
	}
	
	@Override public final void saveSettings()
	{
		ConfigHolder configHolder = activity.configHolder;

		// Any checked id other than the with-panel button, including -1 when nothing is checked,
		// saves false.
		boolean hasPanel = panelGroup.getCheckedRadioButtonId() == R.id.radioButtonConPanel;
		
		(configHolder.getSettings()).hasPanel = hasPanel;
	}
	
	@Override public final boolean isComplete()
	{
		return true;
	}
}
