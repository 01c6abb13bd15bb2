/*
 * Builds a tabbed agenda screen with one AgendaDayFragment page per entry in the shared
 * AppController.requestTags list, or shows the empty-state message and hides the tab strip when
 * that list is empty. onCreateView reads the list, and setupViewPager turns each entry into a page
 * in the nested AgendaPagerAdapter, whose fragment and title lists are indexed by page position.
 * It then keeps the TabLayout and ViewPager selection in step in both directions. onActivityResult
 * passes some results on to the child pages.
 */
package com.activity.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.activity.AppController;
import com.app.res.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one AgendaDayFragment tab per entry in AppController.requestTags, or the empty message when
 * there are none.
 */
public final class AgendaFragment extends Fragment {

    private View rootView;

    /**
     * Starts empty but is replaced in onCreateView by the requestTags list object itself, not a
     * copy, so the adapter's page count follows that shared list.
     */
    private List<String> tabNames = new ArrayList<>();
    private TextView emptyMessage;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to
        // container itself.
        rootView = inflater.inflate(R.layout.agenda, container, false);

        emptyMessage = (TextView) rootView.findViewById(R.id.defualt_message);
        tabNames = AppController.getInstance().requestTags;
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs_agenda);
        viewPager = (ViewPager) rootView.findViewById(R.id.agenda_view_pager);
        // A non-empty list builds the pager first, then binds the tabs to it, and
        // setupWithViewPager takes each tab's text from getPageTitle. An empty list leaves the
        // pager without an adapter.
        if (tabNames.size() > 0) {
            setupViewPager(viewPager);
            tabLayout.setupWithViewPager(viewPager);
        } else {
            emptyMessage.setVisibility(View.VISIBLE);
            if (tabLayout.getVisibility() == View.VISIBLE) {
                tabLayout.setVisibility(View.GONE);
            }
        }
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on result code 5553, and only when the extras also carry request_sent set to
        // true. The "position" extra is read but not used here.
        if (resultCode == 5553) {
            int position = data.getExtras().getInt("position");
            boolean request_sent = data.getExtras().getBoolean("request_sent");
            if (request_sent) {
                try {
                    // Every child fragment gets the same requestCode, resultCode and data. Any
                    // exception is printed and swallowed, so one failing child stops the loop
                    // without crashing the screen.
                    List<Fragment> fragmentList = getChildFragmentManager().getFragments();
                    for (Fragment fragment : fragmentList) {
                        fragment.onActivityResult(requestCode, resultCode, data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }


    @Override
    public void onResume() {

        // Reports a screen view named by joining fetchPackageName's result and "Agenda" with a
        // comma. This runs before super.onResume.
        AppController.getInstance().sendScreenView(AppController.getInstance().fetchPackageName("abc") + "," + "Agenda");
        super.onResume();
    }

    /**
     * Called only from onCreateView when tabNames is non-empty. It adds pages in list order, so
     * the page at index i shows tabNames.get(i).
     */
    private void setupViewPager(final ViewPager viewPager) {
        final AgendaPagerAdapter adapter = new AgendaPagerAdapter(getChildFragmentManager());
        // With more than one day, each gets its own AgendaDayFragment holding that day under "days".
        // With exactly one day, a single fragment for tabNames.get(0) is added.
        if (tabNames.size() > 1) {
            if (emptyMessage.getVisibility() == View.VISIBLE) {
                emptyMessage.setVisibility(View.GONE);
            }
            // For tabNames ["Day 1", "Day 2"], this adds two fragments with "days" set to "Day 1"
            // and "Day 2", titled the same and placed at positions 0 and 1.
            for (int i = 0; i < tabNames.size(); i++) {
                final String day = tabNames.get(i);
                final AgendaDayFragment agendaFragment = new AgendaDayFragment();
                Bundle args = new Bundle();
                args.putSerializable("days", day);
                agendaFragment.setArguments(args);
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.commit();
                adapter.addFragment(agendaFragment, day);
            }
        } else if (tabNames.size() == 0) {
            if (emptyMessage.getVisibility() == View.GONE) {
                emptyMessage.setVisibility(View.VISIBLE);
            }
            if (tabLayout.getVisibility() == View.VISIBLE) {
                tabLayout.setVisibility(View.GONE);
            }
        } else {
            if (emptyMessage.getVisibility() == View.VISIBLE) {
                emptyMessage.setVisibility(View.GONE);
            }
            final AgendaDayFragment agendaFragment = new AgendaDayFragment();
            Bundle args = new Bundle();
            args.putSerializable("days", tabNames.get(0));
            agendaFragment.setArguments(args);
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.commit();
            adapter.addFragment(agendaFragment, tabNames.get(0));
        }
        // Set only after every addFragment call, because getCount reports tabNames.size() and
        // getItem indexes the fragments list, and the two must already agree when the pager first
        // queries the adapter.
        viewPager.setAdapter(adapter);

        // Swiping the pager updates the selected tab. Selecting or reselecting a tab below moves
        // the pager to the tab's position.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    viewPager.setCurrentItem(tab.getPosition());
                    viewPager.getAdapter();
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    // The pager stays where it is: moving it back to the old tab here would select
                    // the old tab again while a swipe selects the new one, without end.
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    viewPager.setCurrentItem(tab.getPosition());
                }
            });

    }

    /**
     * Holds pages as two parallel lists. addFragment appends to both, so index i of fragments and
     * titles belongs to the same page.
     */
    final class AgendaPagerAdapter extends FragmentPagerAdapter implements TabLayout.OnTabSelectedListener {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public AgendaPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // The count comes from tabNames, not from fragments, so every position below
            // tabNames.size() must already have a fragment. Otherwise getItem throws
            // IndexOutOfBoundsException.
            return tabNames.size();
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    }

}
