/*
 * Maps each tab position to a new fragment instance, while the tab count and labels come from the
 * titles array handed in by the caller.
 */
package com.mivenix.android.activity.profile;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.mivenix.android.ui.fragments.LanguagesFragment;
import com.mivenix.android.ui.fragments.PasswordFragment;
import com.mivenix.android.ui.fragments.PersonalInfoFragment;
import com.mivenix.android.ui.fragments.PromoCodeFragment;

/**
 * Gives the profile tabs their pages in title order: info, password, languages, promo codes.
 */
class SectionsPagerAdapter extends FragmentStatePagerAdapter {
    private final CharSequence[] titles;

    SectionsPagerAdapter(FragmentManager fragmentManager, CharSequence[] titles) {
        super(fragmentManager);
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 3 and above all give the promo code page, so titles needs four entries in the
        // order above; fewer hide the last pages, and more repeat the promo page.
        switch (position) {
            case 0:
                return PersonalInfoFragment.newInstance();
            case 1:
                return PasswordFragment.newInstance();
            case 2:
                return LanguagesFragment.newInstance();
            default:
                return PromoCodeFragment.newInstance();
        }
    }

    @Override
    public int getCount() {
        // The count follows titles, not the four cases in getItem.
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // tabs.setupWithViewPager names each tab from here.
        return titles[position];
    }
}
