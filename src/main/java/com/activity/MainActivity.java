/*
 * Hosts the app's screens and decides which one to show first from the saved login and any push
 * extras. onCreate binds the views and, on a fresh start only, calls showStart, which either
 * replaces main_view with a sign-in or event-list screen or calls showHome. showHome builds the
 * bottom tabs from stored JSON and requests the event detail. On success fillEvent copies the
 * detail into public fields and into AppController.requestTags for the screens to read, and
 * openFirst then wires the tab listener and opens a screen. Activity results, permission results
 * and the back key are routed to the hosted fragments.
 */
package com.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.activity.Fragment.AgendaFragment;
import com.activity.Fragment.BadgeFragment;
import com.activity.Fragment.ConnectionTabFragment;
import com.activity.Fragment.EventMapFragment;
import com.activity.Fragment.EventListFragment;
import com.activity.Fragment.BookmarkedExhibitorsFragment;
import com.activity.Fragment.ExhibitorsFragment;
import com.activity.Fragment.FeedFragment;
import com.activity.Fragment.FloorPlanFragment;
import com.activity.Fragment.LoginFragment;
import com.activity.Fragment.NotificationFragment;
import com.activity.Fragment.OrganiserFragment;
import com.activity.Fragment.SettingsFragment;
import com.activity.Fragment.SpeakerListFragment;
import com.activity.Fragment.SponsorsFragment;
import com.activity.Fragment.VisitorListFragment;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.res.AppResources;
import com.baseActivity.BaseActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.picker.ImageChooser;
import com.squareup.picasso.Picasso;
import com.syravel.events.AgendaDelegate;
import com.syravel.events.AgendaItem;
import com.syravel.events.EventTab;
import com.syravel.events.EventInfo;
import com.syravel.events.EventResponse;
import com.syravel.events.FloorPlan;
import com.syravel.events.Organiser;
import com.syravel.events.UserInfo;
import com.utils.AppConstants;
import com.utils.DateRange;
import com.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import app.transform.CropCircleTransformation;

/**
 * The launcher: hosts the app's screens (fragments) in main_view, and the forms laid over them in
 * add_more_fragment. Signed out it shows the sign-in screen; signed in without an event, the
 * event list; with an event, the event's home: one bottom tab per published tab that the event
 * list stored ("tabs_data"), filled from the event's detail.
 * A tapped push opens it with "work" = "connectionfrag" (the connections), "type" = "notification"
 * (the visitors) or only "id" (that event).
 */
public class MainActivity extends BaseActivity {

    public DrawerLayout drawerLayout;
    /**
     * Visible only on the home. showStart hides it, and onBackPressed shows it again only when the
     * home has tabs.
     */
    public TabLayout tabBottom;
    /* the chosen event: its sessions, floor plans (title, image) and place */
    public List<AgendaItem> items = new ArrayList<AgendaItem>();
    public List<FloorPlan> floorPlans = new ArrayList<FloorPlan>();
    public EventInfo eventModel;
    public String toolbarTitle;
    /* the drawer's header */
    public TextView profileName, profileTitle;
    public ImageView profileImage, backgroundImage;
    /* the home's tabs, in the order of tabBottom */
    List<EventTab> tabs = new ArrayList<EventTab>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.Layout.activity_main);
        drawerLayout = (DrawerLayout) findViewById(AppResources.Id.drawerLayout);
        tabBottom = (TabLayout) findViewById(AppResources.Id.tabBottom);
        profileName = (TextView) findViewById(AppResources.Id.profileName);
        profileTitle = (TextView) findViewById(AppResources.Id.profileTitle);
        profileImage = (ImageView) findViewById(AppResources.Id.profileImage);
        backgroundImage = (ImageView) findViewById(AppResources.Id.backgroundImage);
        // After a re-creation the fragment manager restores its fragments and showStart is not
        // repeated, so its tabs, request and tab listener are not rebuilt.
        if (savedInstanceState == null) {
            showStart();
        }
    }

    private void showStart() {
        UserInfo user = AppController.getInstance().getLoginDetail();
        String eventId = getIntent().getStringExtra("id");
        // a pushed event becomes the person's event
        if (user != null && eventId != null && getIntent().getStringExtra("type") == null) {
            user.eventId = eventId;
            // Saved so that later getLoginDetail calls, including the one in showHome, see the
            // pushed event.
            AppController.getInstance().saveLoginDetail(user);
        }
        Fragment first;
        if (user == null) {
            first = new LoginFragment();
        } else if ("1".equals(user.eventPrivacy) || "2".equals(user.eventPrivacy)) {
            // an event that is restricted (1) or asks for an invitation code (2), at every start until an attend
            // admits the person (LoginFragment, EditProfileFragment), which stores the event as open (0)
            first = new LoginFragment();
            Bundle args = new Bundle();
            // The privacy value is passed on as the "showLoginPage" argument, so LoginFragment
            // receives "1" or "2".
            args.putString("showLoginPage", user.eventPrivacy);
            first.setArguments(args);
        } else if (StringUtils.isEmpty(user.eventId)) {
            first = new EventListFragment();
        } else {
            // Returns early so that the tabBottom hiding below applies only to the sign-in and
            // event-list screens.
            showHome(user);
            return;
        }
        tabBottom.setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction().replace(AppResources.Id.main_view, first).commit();
    }

    /** The drawer's header and the tabs at once; the screens once the event's detail is in. */
    private void showHome(UserInfo user) {
        profileName.setText(user.name);
        profileTitle.setText(user.designation);
        // Without a picture URL, the header keeps whatever images its layout defines.
        if (StringUtils.isNotEmpty(user.profilePicture)) {
            Picasso.with(this).load(user.profilePicture).transform(new CropCircleTransformation()).into(profileImage);
            Picasso.with(this).load(user.profilePicture).into(backgroundImage);
        }
        // Without stored tabs nothing is added to tabBottom, and openFirst then has no default
        // type unless a push names one.
        String stored = getSharedPreferences("tabs_data", MODE_PRIVATE).getString("tabs_data", null);
        if (stored != null) {
            List<EventTab> all = new Gson().fromJson(stored, new TypeToken<List<EventTab>>() {
            }.getType());
            for (EventTab tab : all) {
                // screen() builds a throwaway fragment here only to test whether the type has a
                // screen. tabs and tabBottom grow together, so a tab's position indexes tabs. For
                // example, stored agenda (published "1"), map (published "0") and an unknown type
                // (published "1") keep only agenda.
                if ("1".equals(tab.published) && screen(tab.type) != null) {
                    tabs.add(tab);
                    tabBottom.addTab(tabBottom.newTab().setText(tab.title));
                }
            }
        }
        // Asks for the schedule and floor plans because fillEvent reads both from the response.
        String url = AppConstants.BASE_URL + "index.php/v1/event/detail/" + getString(AppResources.Strings.api_key)
                + "?id=" + user.eventId + "&include=schedule,floorPlan&user=" + user.id
                + AppController.getInstance().buildAuthParams("abc");
        AppController.getInstance().addToRequestQueue(new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                EventResponse event = new Gson().fromJson(response, EventResponse.class);
                // Without data, the event fields keep their earlier values, and the screens still
                // open.
                if (event.data != null) {
                    fillEvent(event.data);
                }
                openFirst();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Snackbar.make(findViewById(AppResources.Id.coordinatorLayout), getErrorMessage(error),
                        Snackbar.LENGTH_LONG).show();
                // The home opens even when the detail fails; the screens then see whatever the
                // event fields already hold.
                openFirst();
            }
        }));
    }

    /** What the screens read: eventModel, items, floorPlans, toolbarTitle, the agenda's days, the organiser. */
    void fillEvent(EventResponse.EventData data) {
        eventModel = new EventInfo();
        eventModel.id = data.basic.id;
        eventModel.name = data.basic.name;
        eventModel.shortName = data.basic.shortName;
        DateRange range = new DateRange(data.basic.startDate, data.basic.endDate);
        // Joined as "startDay-endDay month endYear" from DateRange's parts, so only the end year
        // is shown.
        eventModel.dates = range.startDay + "-" + range.endDay + " " + range.month + " " + range.endYear;
        eventModel.venue = data.location.venueName;
        eventModel.address = data.location.venueAddress;
        eventModel.city = data.location.city;
        eventModel.country = data.location.country;
        // The coordinate must be "latitude,longitude". A value with no comma, or with more than
        // one, leaves both fields unset.
        String[] point = data.location.geoCoordinate.split(",");
        if (point.length == 2) {
            eventModel.latitude = point[0];
            eventModel.longitude = point[1];
        }
        toolbarTitle = data.basic.name;
        Organiser organiser = new Organiser();
        organiser.name = data.organizer.name;
        organiser.address = data.organizer.address;
        organiser.city = data.organizer.city;
        organiser.country = data.organizer.country;
        organiser.logo = data.organizer.logo;
        organiser.id = data.organizer.id;
        // Stored as an extra on this activity's own intent, so screens can read it through
        // getActivity().getIntent(). putExtra accepts it, so Organiser is Parcelable or
        // Serializable.
        getIntent().putExtra("organiserModel", organiser);
        // Both lists are cleared first, so a second detail response replaces the event's plans and
        // sessions rather than adding to them.
        floorPlans.clear();
        if (data.floorPlan != null) {
            for (EventResponse.EventData.FloorPlanItem plan : data.floorPlan) {
                FloorPlan record = new FloorPlan();
                record.title = plan.title;
                record.url = plan.url;
                floorPlans.add(record);
            }
        }
        items.clear();
        // The shared AppController list is reused as the agenda's distinct day tabs, in first-seen
        // order. For example, sessions tabbed "Day 1", "Day 1", "Day 2" give ["Day 1", "Day 2"].
        List<String> days = AppController.getInstance().requestTags;
        days.clear();
        if (data.schedule != null) {
            for (EventResponse.EventData.ScheduleItem session : data.schedule) {
                items.add(agendaItem(session));
                if (StringUtils.isNotEmpty(session.tab) && !days.contains(session.tab)) {
                    days.add(session.tab);
                }
            }
        }
    }

    /** One session as the agenda lists it. */
    private AgendaItem agendaItem(EventResponse.EventData.ScheduleItem session) {
        AgendaItem item = new AgendaItem();
        item.id = session.id;
        item.title = session.title;
        // A null description becomes "", so the length test below never sees null.
        item.description = session.description == null ? "" : session.description;
        // More than 75 characters sets showMore: a 76-character description gives true, a
        // 75-character one false.
        item.showMore = item.description.length() > 75;
        item.tab = session.tab;
        item.hall = session.hall;
        // With no follow object, all three follow-derived fields become empty strings rather than
        // null.
        item.follow = session.follow == null ? "" : session.follow.status;
        item.alertTime = session.follow == null ? "" : session.follow.alertTime;
        item.venue = session.follow == null ? "" : session.follow.venue;
        item.date = session.days;
        try {
            // The "yyyy-MM-dd" day is reformatted as a weekday, day and month label in the default
            // locale. On a ParseException, dayLabel stays unset and the item is still returned.
            item.dayLabel = new SimpleDateFormat("EEEE, dd MMMM").format(new SimpleDateFormat("yyyy-MM-dd").parse(session.days));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        item.startTime = session.startTime;
        item.endTime = session.endTime;
        item.time = session.startTime + " to " + session.endTime;
        item.type = session.type;
        item.color = session.color;
        item.delegates = new ArrayList<AgendaDelegate>();
        if (session.delegates != null) {
            for (EventResponse.EventData.ScheduleItem.Delegate person : session.delegates) {
                AgendaDelegate delegate = new AgendaDelegate();
                delegate.id = person.id;
                delegate.name = person.name;
                delegate.designation = person.title;
                // A delegate without a company gets an empty company name.
                delegate.company = person.company == null ? "" : person.company.name;
                delegate.profilePicture = person.image;
                item.delegates.add(delegate);
            }
        }
        return item;
    }

    /** The screen that a push names, else the first tab. */
    void openFirst() {
        // The first tab is the default; a null type later opens nothing.
        String type = tabs.isEmpty() ? null : tabs.get(0).type;
        // "work" is checked before "type", so a push carrying both opens the connections.
        if ("connectionfrag".equals(getIntent().getStringExtra("work"))) {
            type = "connections";
        } else if ("notification".equals(getIntent().getStringExtra("type"))) {
            type = "visitors";
        }
        // The listener is attached only after the detail request ends, so tab taps before then
        // open nothing. Reselecting a tab replaces the screen with a fresh instance.
        tabBottom.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                open(tabs.get(tab.getPosition()).type);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                open(tabs.get(tab.getPosition()).type);
            }
        });
        for (int i = 0; i < tabs.size(); i++) {
            // The first added tab is already selected, so selecting it again arrives as
            // onTabReselected, which also opens the screen.
            if (tabs.get(i).type.equals(type)) {
                tabBottom.getTabAt(i).select();
                return;
            }
        }
        // Reached when the type has no tab, such as a pushed screen the event does not publish, or
        // null.
        open(type);
    }

    public void open(String type) {
        Fragment fragment = type == null ? null : screen(type);
        if (fragment != null) {
            // commitAllowingStateLoss is used because open runs from network and tab callbacks,
            // which can come after the state is saved, where a plain commit would throw.
            getSupportFragmentManager().beginTransaction().replace(AppResources.Id.main_view, fragment)
                    .commitAllowingStateLoss();
        }
    }

    /** The screen of a tab's type; null for a type that has none. */
    Fragment screen(String type) {
        // Each call returns a new instance. A null type would throw in the switch, which is why
        // open checks for null first.
        switch (type) {
            case "agenda":
                return new AgendaFragment();
            case "exhibitors":
                return new ExhibitorsFragment();
            case "bookmarks":
                return new BookmarkedExhibitorsFragment();
            case "badge":
                return new BadgeFragment();
            case "floorplan":
                return new FloorPlanFragment();
            case "map":
                return new EventMapFragment();
            case "notifications":
                return new NotificationFragment();
            case "visitors":
                return new VisitorListFragment();
            case "connections":
                return new ConnectionTabFragment();
            case "speakers":
                return new SpeakerListFragment();
            case "feed":
                return new FeedFragment();
            case "sponsors":
                return new SponsorsFragment();
            case "organiser":
                return new OrganiserFragment();
            case "settings":
                return new SettingsFragment();
            default:
                return null;
        }
    }

    /* VBCard's results (started by the lists' adapters) and the photo's come to the activity */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only these request codes are forwarded; every other result stops at the activity.
        switch (requestCode) {
            case 5552:
            case 5553:
            case 5554:
            case 5557:
            case ImageChooser.CAMERA:
            case ImageChooser.GALLERY:
            case 3672:
                // Every fragment the manager holds receives the result; each must ignore codes
                // that are not its own.
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Unlike the results above, every permission result is forwarded to all fragments without
        // filtering.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /* Back closes the screen laid over the home (in add_more_fragment, or added over main_view's screen) */
    @Override
    public void onBackPressed() {
        Fragment over = null;
        int inMain = 0;
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // The first main_view fragment is the home screen. Because the increment is postfix,
            // only later main_view fragments count as overlaid. For example, with A then B in
            // main_view, the test is 0 > 0 for A and 1 > 0 for B, so B is chosen. The last match
            // wins.
            if (fragment.getId() == AppResources.Id.add_more_fragment || (fragment.getId() == AppResources.Id.main_view && inMain++ > 0)) {
                over = fragment;
            }
        }
        // With nothing overlaid, the default back handling applies.
        if (over == null) {
            super.onBackPressed();
        } else {
            getSupportFragmentManager().beginTransaction().remove(over).commit();
            // The overlaid form may have hidden tabBottom, so it is shown again only when the home
            // has tabs.
            tabBottom.setVisibility(tabs.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    public void hideKeyboard() {
        View view = getCurrentFocus();
        // Without a focused view there is no window token, so nothing is hidden.
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
