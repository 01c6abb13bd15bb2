package com.activity.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.res.AppResources;

import java.util.List;

/**
 * Exhibitors fragment class is to navigate to the fragments
 * from exhibitor list activity
 *
 */
public final class ExhibitorsFragment extends Fragment {

    TabLayout tabLayout;
    ViewPager viewPager;
    PagerAdapter pagerAdapter;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(AppResources.Layout.exhibitors_fragment, container, false);
        // Retaining the instance keeps this fragment and its fields across configuration changes,
        // while the view is still rebuilt each time.
        setRetainInstance(true);
        /**
         * Sets the fragment component
         */
        tabLayout =  view.findViewById(AppResources.Id.tabs);
        // Tab order must match getItem: the first tab pairs with AllExhibitorsFragment and the
        // second with ProductListFragment.
        final TabLayout.Tab alltab = tabLayout.newTab().setText("All Exhibitors");
        tabLayout.addTab(alltab);
        final TabLayout.Tab productsTab = tabLayout.newTab().setText("Products");
        tabLayout.addTab(productsTab);
        viewPager =  view.findViewById(AppResources.Id.viewpager);
        pagerAdapter = new ExhibitorsPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Paging moves the tab indicator, and the tab listener below moves the pager, keeping the
        // two in step both ways.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Selecting and reselecting move the pager to the item at tab.getPosition(), so reselecting a tab
        // also lands on its page.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public final void onTabSelected(final TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                viewPager.getAdapter();
            }

            @Override
            public final void onTabUnselected(final TabLayout.Tab tab) {
                // The pager stays where it is: moving it back to the old tab here would select
                // the old tab again while a swipe selects the new one, without end.
            }

            @Override
            public final void onTabReselected(final TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }
        });
        return view;
    }

    /**
     * On activity result is to navigate between fragment and
     * to get the result from other fragment
     * @param requestcode
     * @param resultcod
     * @param data
     */
    @Override
    public final void onActivityResult(final int requestcode, final int resultcod, final Intent data) {
        super.onActivityResult(requestcode, resultcod, data);
        // Result code 5554 with request_sent true is forwarded unchanged to every child fragment
        // the child manager holds.
        if (resultcod == 5554) {
            final int Selectedtab = data.getExtras().getInt("position");
            final boolean requestSend = data.getExtras().getBoolean("request_sent");
            if (requestSend) {
                try {
                    // An exception from one child is caught and printed; it skips the remaining
                    // children but does not reach the caller.
                    final List<Fragment> fragments = getChildFragmentManager().getFragments();
                    for (Fragment f : fragments) {
                        f.onActivityResult(requestcode, resultcod, data);
                }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * This is inner class for access the fragments in exhibitors activity
     */
    public final class ExhibitorsPagerAdapter extends FragmentPagerAdapter {

        /**
         * A non-static inner class, so it holds a reference to the enclosing fragment.
         */
        public ExhibitorsPagerAdapter(FragmentManager fragmentManagerInstance) {
            super(fragmentManagerInstance);
        }

        @Override
        public final Fragment getItem(int position) {
            // A position outside 0..1 returns null; getCount keeps the pager within that range.
            Fragment fragment=null;
            switch (position) {
                case 0:
                    fragment = new AllExhibitorsFragment();
                    this.saveState();
                    break;
                case 1:
                    fragment = new ProductListFragment();
                    this.saveState();

            }
            return fragment;
        }

        @Override
        public final int getCount() {
            // Must equal the number of tabs added in onCreateView.
            return 2;
        }
    }
}
