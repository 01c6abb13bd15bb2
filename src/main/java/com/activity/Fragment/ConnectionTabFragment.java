package com.activity.Fragment;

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

/**
 * This fragment hosts three tabs, each backed by a child fragment in a ViewPager.
 */
public final class ConnectionTabFragment extends Fragment
{

    /**
     * An tabLayout for showing tabs like connections, request, and support
     */
    private TabLayout tabLayout;

    /**
     * An viewPager for showing tabs
     */
    private ViewPager viewPager;

    /**
     * A pagerAdapter for setting adapter on viewPager
     */
    private PagerAdapter pagerAdapter;


    public ConnectionTabFragment()
    {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        setRetainInstance(true);
        View rootView = inflater.inflate(AppResources.Layout.connection_tab, container, false);
        tabLayout = (TabLayout) rootView.findViewById(AppResources.Id.tabs);
        viewPager = (ViewPager) rootView.findViewById(AppResources.Id.viewpager);

        //add tabs in tabLayout
        tabLayout.addTab(tabLayout.newTab().setText("CONNECTIONS"));
        // Tab order must match the positions in TabPagerAdapter.getItem: 0 is CONNECTIONS, 1 is
        // REQUEST and 2 is SUPPORT.
        tabLayout.addTab(tabLayout.newTab().setText("REQUEST"));
        tabLayout.addTab(tabLayout.newTab().setText("SUPPORT"));

        //set adapter on viewPager
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Pager swipes update the selected tab here, and the tab listener below moves the pager.
        // Together they keep the tab and the pager in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                viewPager.setCurrentItem(tab.getPosition());
                viewPager.getAdapter();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {
                // The pager stays where it is: moving it back to the old tab here would select
                // the old tab again while a swipe selects the new one, without end.
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {
                viewPager.setCurrentItem(tab.getPosition());

            }
        });
        return rootView;
    }


    /**
     * An class can be used whenever you need to allow users to page left and right between Fragment objects
     */
    private final class TabPagerAdapter extends FragmentPagerAdapter
    {

        /**
         * @param fm instance of FragmentManager class
         */
        public TabPagerAdapter(FragmentManager fm)
        {
            // The adapter is built with the child fragment manager, so the page fragments belong
            // to this fragment.
            super(fm);
        }

        /**
         * Return the Fragment associated with a specified position.
         *
         * @param position position variable for selecting fragment
         * @return Return the Fragment associated with a specified position.
         */
        @Override
        public Fragment getItem(int position)
        {
            // FragmentPagerAdapter calls this only when it holds no fragment for a position.
            // Positions outside 0 to 2 return null, and getCount never allows them.
            Fragment fragment = null;

            switch (position)
            {
                case 0:
                    fragment = new ConnectionFragment();
                    saveState();
                    break;
                case 1:
                    fragment = new PendingRequestFragment();
                    saveState();
                    break;
                case 2:
                    fragment = new ConnectionsFragment();
                    saveState();
                    break;
            }
            return fragment;
        }

        /**
         * Return the number of views available.
         *
         * @return Return the number of views available.
         */
        @Override
        public int getCount()
        {
            // This count must match the three tabs and the three cases in getItem.
            return 3;
        }
    }

}
