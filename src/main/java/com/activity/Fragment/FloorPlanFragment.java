/*
 * Builds a floor plan screen from the plan list held by the host MainActivity. It shows a
 * ViewPager of zoomable images under a TabLayout of titles, or a connection-problem view or a
 * "coming soon" message when there is nothing to show. onCreateView inflates and wires the views
 * once and keeps them in rootView for later calls. The inner adapter creates one page per plan and
 * loads its url with Picasso while a progress dialog is up, storing that dialog as the page's tag
 * so destroyItem and onDestroyView can close it. Tab taps move the pager through the adapter's tab
 * listener, and setupWithViewPager makes the tabs follow swipes.
 */
package com.activity.Fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.activity.AppController;
import com.activity.MainActivity;
import com.app.res.AppResources;
import com.syravel.events.FloorPlan;
import com.network.NetworkUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.utils.ZoomableImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one zoomable floor plan image per entry in MainActivity.floorPlans. Each FloorPlan's
 * title is the tab title and its url is the image location. The host must be MainActivity.
 */
public final class FloorPlanFragment extends Fragment implements ViewPager.OnPageChangeListener {
    /**
     * Inflated on the first call only and returned by every later onCreateView, so the fields
     * below keep their state when the view is recreated.
     */
    private View rootView;
    private List<FloorPlan> floorPlans;
    private TextView emptyMessageView;
    private ViewPager viewPager;
    private LinearLayout dotsLayout;
    private List<String> titles = new ArrayList<>();
    private TabLayout tabLayout;
    View connectionView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On a later call the kept view is detached from container before being returned, since a
        // view that still has a parent cannot be added to another.
        if (rootView != null) {
            container.removeView(rootView);
        } else {
            rootView = inflater.inflate(AppResources.Layout.floor_plan, container, false);

            // The same list object as MainActivity.floorPlans, handed on to the adapter, so
            // getCount reads the size that list has at that time.
            floorPlans = ((MainActivity) getActivity()).floorPlans;
            emptyMessageView = (TextView) rootView.findViewById(AppResources.Id.defualt_message);
            connectionView = rootView.findViewById(AppResources.Id.con_problem_view);
            tabLayout = (TabLayout) rootView.findViewById(AppResources.Id.tabs_floorPlan);

            viewPager = (ViewPager) rootView.findViewById(AppResources.Id.viewPageAndroid);
            dotsLayout = (LinearLayout) rootView.findViewById(AppResources.Id.viewPagerCountDots);


            // Three cases: no network and no plans shows the connection-problem view; any plans at
            // all fill the pager, even offline; an empty list while online shows the "coming soon"
            // text.
            if (!NetworkUtils.isNetworkAvailable(getContext()) && floorPlans.size() == 0) {
                if (connectionView.getVisibility() == View.GONE) {
                    connectionView.setVisibility(View.VISIBLE);
                }
            } else if (floorPlans.size() != 0) {
                for (int i = 0; i < floorPlans.size(); i++) {
                    FloorPlan floorPlan = floorPlans.get(i);
                    titles.add(floorPlan.url);

                    FloorPlanPagerAdapter adapter = new FloorPlanPagerAdapter(getContext(), floorPlans);
                    viewPager.setAdapter(adapter);
                    tabLayout.addOnTabSelectedListener(adapter);
                }
            } else {
                if (emptyMessageView.getVisibility() == View.GONE) {
                    emptyMessageView.setVisibility(View.VISIBLE);
                }
                emptyMessageView.setText("coming soon");
            }

            viewPager.addOnPageChangeListener(this);
            // Called after the adapter is set, so the tabs are built from getPageTitle, one per
            // plan; when no adapter was set, no tabs are added.
            tabLayout.setupWithViewPager(viewPager);

            // Tapping the connection-problem view checks the network again: if it is back, the
            // view is hidden and MainActivity is started anew; otherwise the view stays visible.
            connectionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (NetworkUtils.isNetworkAvailable(getContext())) {
                        if (connectionView.getVisibility() == View.VISIBLE) {
                            connectionView.setVisibility(View.GONE);
                            startActivity(new Intent(getActivity(), MainActivity.class));
                        }
                    } else {
                        if (connectionView.getVisibility() == View.GONE) {
                            connectionView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }

        return rootView;
    }

    @Override
    public final void onResume() {
        // Reports a screen view each time the fragment resumes, named by fetchPackageName's result
        // followed by ",Floor Plan".
        AppController.getInstance()
                .sendScreenView(
                        AppController.getInstance().fetchPackageName("abc") + "," + "Floor Plan");
        super.onResume();
    }

    /** A page whose image is still loading closes its progress dialog with the screen. */
    @Override
    public final void onDestroyView() {
        // Each pager child comes from instantiateItem, so its tag is the ProgressDialog set there;
        // dismissing a dialog that is already closed has no effect.
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            ((ProgressDialog) viewPager.getChildAt(i).getTag()).dismiss();
        }
        super.onDestroyView();
    }

    /**
     * The fragment is registered as a page listener but does nothing on scroll, selection or state
     * changes; the tabs follow swipes through setupWithViewPager.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {
    }

    @Override
    public final void onPageScrollStateChanged(int state) {

    }

    /**
     * As an inner class it reaches the fragment's viewPager from its tab callbacks.
     */
    public final class FloorPlanPagerAdapter extends PagerAdapter implements TabLayout.OnTabSelectedListener {
        Context context;
        private List<FloorPlan> plans;
        private List<String> titles = new ArrayList<>();

        public FloorPlanPagerAdapter(Context context, List<FloorPlan> plans) {
            this.context = context;
            this.plans = plans;

        }

        @Override
        public final int getCount() {
            return plans.size();
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            // Matches by identity, because instantiateItem returns the page view itself as the key
            // object.
            return view == ((ImageView) object);
        }

        @Override
        public final Object instantiateItem(final ViewGroup container, final int position) {
            // A new view and dialog on each call; ViewPager also builds the page beside the
            // current one, so at position 0 pages 0 and 1 are both created and two dialogs may be
            // open at once.
            final ZoomableImageView zoomableImageView = new ZoomableImageView(context);
            zoomableImageView.setScaleType(ImageView.ScaleType.MATRIX);

            final ProgressDialog dialog = new ProgressDialog(context);
            dialog.setMessage("Please wait");
            dialog.show();
            // kept with the page, so that destroyItem and the screen's end can close it
            zoomableImageView.setTag(dialog);
            Picasso.with(context)
                    .load(plans.get(position).url)
                    .into(zoomableImageView, new Callback() {

                        @Override
                        public void onSuccess() {
                            dialog.dismiss();

                        }

                        @Override
                        public void onError() {
                            // The dialog is closed before the retry, so the retry runs with no
                            // visible dialog and the dismiss in its onSuccess has no effect.
                            dialog.dismiss();
                            // one more attempt before reporting the failure
                            Picasso.with(context)
                                    .load(plans.get(position).url)
                                    .into(zoomableImageView, new Callback() {

                                        @Override
                                        public void onSuccess() {
                                            dialog.dismiss();

                                        }

                                        @Override
                                        public void onError() {
                                            // Only a second failed load reaches the user, as a
                                            // long toast.
                                            Toast.makeText(context,
                                                    "Something went wrong",
                                                    Toast.LENGTH_LONG)
                                                    .show();
                                        }
                                    });
                        }
                    });
            ((ViewPager) container).addView(zoomableImageView, 0);
            zoomableImageView.setMaxZoom(5f);
            // The same view is added to the pager and returned as the page key, which
            // isViewFromObject and destroyItem rely on when they match or cast the object.
            return zoomableImageView;
        }

        /**
         * Removes the same view that instantiateItem added for this position, and closes its
         * progress dialog if its image is still loading.
         */
        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            ((ProgressDialog) ((View) object).getTag()).dismiss();
            ((ViewPager) container).removeView((ZoomableImageView) object);
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            // Tab titles come from title, while the image is loaded from url.
            return plans.get(position).title;
        }

        @Override
        public final void onTabSelected(TabLayout.Tab tab) {
            // Keeps the pager on the tapped tab; a tab position equals its page index because
            // setupWithViewPager builds the tabs one per page, in order.
            viewPager.setCurrentItem(tab.getPosition());
            viewPager.getAdapter();
        }

        @Override
        public final void onTabUnselected(TabLayout.Tab tab) {
            // The pager stays where it is: moving it back to the old tab here would select
            // the old tab again while a swipe selects the new one, without end.
        }

        @Override
        public final void onTabReselected(TabLayout.Tab tab) {
            // Setting the page that is already current leaves the pager where it is, so a repeated
            // tap only moves the pager if it has drifted from the tab.
            viewPager.setCurrentItem(tab.getPosition());
        }
    }
}
