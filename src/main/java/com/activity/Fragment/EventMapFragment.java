/*
 * Builds a map screen for one event read from the host activity, and keeps the inflated view in
 * rootView so that it is set up only once. On first creation it picks one of three states: a retry
 * view when offline with no event, the venue text plus a map marker loaded asynchronously, or a
 * no-venue label. The retry view's click handler rechecks connectivity and opens MainActivity when
 * online. onResume reports a screen view before the superclass call.
 */
package com.activity.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activity.AppController;
import com.activity.MainActivity;
import com.app.res.AppResources;
import com.syravel.events.EventInfo;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.network.NetworkUtils;
import com.utils.StringUtils;

/**
 * Shows the venue of the event that the host MainActivity holds as eventModel, with a map
 * marker when coordinates exist, or a retry view when offline and no event was passed.
 */
public final class EventMapFragment extends Fragment {
    /**
     * Read by the map callback after onCreateView has returned, so it must stay set until the map
     * is ready.
     */
    EventInfo        event;
    LinearLayout     mapView;
    LatLng           eventLatLng;
    Marker           eventMarker;
    Context          context;
    Toolbar          toolbar;
    /**
     * Cached across view recreations; non-null means every field below is already bound.
     */
    private View     rootView;
    private TextView venueName;
    private TextView venueAddress;
    View             problemView;


    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        if (rootView != null) {
            // The cached view is detached from container so it can be returned again. No field is
            // reread in this branch, so later changes to eventModel are not shown.
            container.removeView(rootView);
        } else {
            rootView = inflater.inflate(AppResources.Layout.map, container, false);
            // Null when no event has been loaded into the home; every later branch checks for
            // that.
            event = ((MainActivity) getActivity()).eventModel;
            context = getContext();
            venueName = (TextView) rootView.findViewById(AppResources.Id.tv_vanue);
            venueAddress = (TextView) rootView.findViewById(AppResources.Id.tv_vanue_address);
            toolbar = (Toolbar) rootView.findViewById(AppResources.Id.toolbar);
            problemView = rootView.findViewById(AppResources.Id.con_problem_view);
            mapView = (LinearLayout) rootView.findViewById(AppResources.Id.mapView);
            // Both conditions are required. When offline with an event, the venue text and map
            // setup still run.
            if (!NetworkUtils.isNetworkAvailable(getContext()) && event == null) {
                if (mapView.getVisibility() == View.VISIBLE) {
                    mapView.setVisibility(View.GONE);
                }
                if (problemView.getVisibility() == View.GONE) {
                    problemView.setVisibility(View.VISIBLE);
                }
            } else {
                if (event != null) {

                    venueName.setText(event.venue);
                    venueAddress.setText(event.address);
                    // Both strings must be non-empty. Otherwise only the venue text is shown and
                    // the map gets no marker.
                    if (StringUtils.isNotEmpty(event.latitude) && StringUtils.isNotEmpty(event.longitude)) {

                        // The map is a child fragment declared in the inflated layout, so it is
                        // looked up through the child manager.
                        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                                .findFragmentById(AppResources.Id.map);
                        // The Maps API calls onMapReady later on the main thread, once the map can
                        // be drawn.
                        mapFragment.getMapAsync(new OnMapReadyCallback() {
                            @Override
                            public final void onMapReady(final GoogleMap googleMap) {
                                if (event.latitude != null && event.longitude != null) {
                                    // The coordinates are parsed as floats. For example, "12.5"
                                    // and "-3.25" give LatLng(12.5, -3.25). Text that is not
                                    // numeric throws NumberFormatException.
                                    eventLatLng = new LatLng(Float.parseFloat(event.latitude),
                                            Float.parseFloat(event.longitude));
                                    eventMarker = googleMap.addMarker(new MarkerOptions()
                                            .position(eventLatLng).title(event.name));
                                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                                    builder.include(eventMarker.getPosition());
                                    // Centres the map on the marker at zoom level 16.
                                    googleMap.animateCamera(
                                            CameraUpdateFactory.newLatLngZoom(eventLatLng, 16));
                                }
                            }
                        });
                    }
                } else {
                    // No event was passed while online, so only this label is set and the address
                    // stays empty.
                    venueName.setText(AppResources.Strings.no_venue);

                }
            }
            // Set in every first-creation branch, but it can only be clicked while the problem
            // view is visible.
            problemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View v) {
                    if (NetworkUtils.isNetworkAvailable(getContext())) {
                        if (problemView.getVisibility() == View.VISIBLE) {
                            problemView.setVisibility(View.GONE);
                        }
                        if (mapView.getVisibility() == View.GONE) {
                            mapView.setVisibility(View.VISIBLE);
                        }
                        // Opens MainActivity again rather than rebinding this fragment's cached
                        // views.
                        startActivity(new Intent(getActivity(), MainActivity.class));
                    } else {
                        // While offline the retry view stays visible and mapView is left as it is.
                        if (problemView.getVisibility() == View.GONE) {
                            problemView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
        return rootView;
    }

    @Override
    public final void onStart() {
        super.onStart();

    }

    @Override
    public final void onResume() {


        // The screen name is whatever fetchPackageName returns, followed by ",Map".
        AppController.getInstance().sendScreenView(AppController.getInstance().fetchPackageName("abc") + "," + "Map");
        super.onResume();
    }
}
