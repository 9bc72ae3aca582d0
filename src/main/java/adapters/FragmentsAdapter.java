/*
 * The titles are read from string resources once, in the constructor, and kept as fixed strings.
 * getCount follows the titles array, so the pager only asks for positions 0 to 3. getItem builds a
 * fresh fragment for whatever position the pager requests.
 */
package adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ixvono.islamicsongs.R;

import constants.AppConstants;

import fragments.Do3aaFragment;
import fragments.FavouriteSongsFragment;
import fragments.OurAppsFragment;

/**
 * The four pages of DataActivity, in tab order: our apps, favourites, do3aa and nagamat. The
 * nagamat page is a Do3aaFragment given its category as an argument.
 */
public class FragmentsAdapter extends FragmentPagerAdapter {
    String[] titles;

    public FragmentsAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        titles = new String[]{context.getString(R.string.tab_our_apps),
                context.getString(R.string.tab_favourites),
                context.getString(R.string.tab_do3aa),
                context.getString(R.string.tab_nagamat)};
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 0 to 2 map to fixed fragments. Position 2 gets a Do3aaFragment with no
        // arguments, while any other position falls to the default branch.
        switch (position) {
            case 0:
                return new OurAppsFragment();
            case 1:
                return new FavouriteSongsFragment();
            case 2:
                return new Do3aaFragment();
            default:
                Bundle arguments = new Bundle();
                // The "category" key tells the shared Do3aaFragment class which song list to show,
                // which is how the two song pages differ.
                arguments.putString("category", AppConstants.SongsCategories.NAGAMAT);
                Fragment nagamatFragment = new Do3aaFragment();
                nagamatFragment.setArguments(arguments);
                return nagamatFragment;
        }
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The titles are in the same order as the cases in getItem, so each tab's text matches its
        // page.
        return titles[position];
    }
}
