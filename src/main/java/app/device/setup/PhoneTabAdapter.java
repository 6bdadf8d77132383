package app.device.setup;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

public final class PhoneTabAdapter extends PagerAdapter
{
	public final FragmentManager fragmentManager;
	public FragmentTransaction transaction = null;

	/**
	 * Six tab titles, indexes 0 to 5. These match the tab indexes that PhonesFragment uses for
	 * phones A to F.
	 */
	public final String[] titles =
	{
		"NºA",
		"NºB",
		"NºC",
		"NºD",
		"NºE",
		"NºF",
	};
	
	public boolean committing;

	public PhoneTabAdapter(FragmentManager fm)
	{
		fragmentManager = fm;
		behavior = 1;
	}
	
	public Fragment currentFragment = null;
	public final int behavior;

	@Override public void detachItem(Fragment fragment)
	{
		// A single transaction is started lazily and reused for every detach until it is
		// committed.
		if (transaction == null) transaction = fragmentManager.beginTransaction();
		transaction.detach(fragment);
		// Clear the current fragment so a detached one is not kept as current.
		if (fragment.equals(currentFragment)) currentFragment = null;
	}

	@Override public void startUpdate(ViewGroup container)
	{
		if (container.getId() == View.NO_ID)
		{
			throw new IllegalStateException(
					"ViewPager with adapter " + this
							+ " requires a view id");
		}
	}
}
