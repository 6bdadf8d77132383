package app.device.setup;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

public final class PhoneTabAdapter extends FragmentPagerAdapter
{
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

	public PhoneTabAdapter(FragmentManager fm)
	{
		// Only the visible tab is resumed, so a tab saves its phone in onPause when the user
		// moves to another one.
		super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
	}

	@Override public Fragment getItem(int position)
	{
		// Tab 0 is phone A up to tab 5 for phone F, the order checkPhone uses.
		return new PhoneTabFragment("telefono" + "ABCDEF".charAt(position));
	}

	@Override public int getCount()
	{
		return titles.length;
	}

	@Override public CharSequence getPageTitle(int position)
	{
		return titles[position];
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
