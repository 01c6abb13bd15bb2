package com.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.activity.Fragment.EventListFragment;
import com.activity.Fragment.LoginFragment;
import com.app.res.AppResources;
import com.baseActivity.BaseActivity;
import com.syravel.events.AgendaItem;
import com.syravel.events.EventInfo;
import com.syravel.events.Pair;
import com.syravel.events.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: hosts the app's screens (fragments) in main_view, and the forms laid over them in
 * add_more_fragment. Signed out it shows the sign-in screen; signed in without an event, the
 * event list.
 */
public class MainActivity extends BaseActivity {

    public DrawerLayout drawerLayout;
    public TabLayout tabBottom;
    /* the chosen event: its sessions, floor plans (title, image) and place */
    public List<AgendaItem> items = new ArrayList<AgendaItem>();
    public List<Pair> listRecords = new ArrayList<Pair>();
    public EventInfo eventModel;
    public String toolbarTitle;
    /* the drawer's header */
    public TextView profileName, profileTitle;
    public ImageView profileImage, backgroundImage;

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
        if (savedInstanceState == null) {
            showStart();
        }
    }

    private void showStart() {
        UserInfo user = AppController.getInstance().getLoginDetail();
        Fragment first;
        if (user == null) {
            first = new LoginFragment();
        } else if (getIntent().hasExtra("tabDataRefresh") && ("1".equals(user.eventPrivacy) || "2".equals(user.eventPrivacy))) {
            // an event just picked that is restricted (1) or asks for an invitation code (2)
            first = new LoginFragment();
            Bundle args = new Bundle();
            args.putString("showLoginPage", user.eventPrivacy);
            first.setArguments(args);
        } else {
            first = new EventListFragment();
        }
        tabBottom.setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction().replace(AppResources.Id.main_view, first).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // what a fragment started on this activity (LinkedIn's sign-in ...) goes back to the fragments
        if (requestCode >> 16 == 0) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
