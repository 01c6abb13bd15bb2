/*
 * Helpers the tests share to reach a known start. freshServer resets the server's data, and signIn
 * saves a seeded user as the app's stored login. home chains signIn with pick, which launches the
 * app, taps an event in the start list and builds the activity that tap launched. Robolectric
 * records started activities without running them, so started builds and sets up each one. select,
 * row and up then drive the screens, while last and dialogTexts read what the server received and
 * what a dialog shows. Reset the server before signIn, since signIn reads its users.
 */
package com.event.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.activity.AppController;
import com.activity.MainActivity;
import com.google.gson.JsonObject;
import com.syravel.events.UserInfo;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.List;

import stubs.server.ApiServer;
import stubs.server.AppRunner;
import stubs.server.Call;
import stubs.server.Json;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the stand-in server back at its seed, a signed-in person stored as
 * sign-in stores them, the way to an event's home and its tabs, and what the server received.
 */
public final class AppSession {
    private AppSession() {
    }

    public static ApiServer freshServer() {
        ApiServer server = AppRunner.server();
        try {
            server.reset();
        } catch (IOException e) {
            // Rethrown unchecked so tests need no throws clause for a failed reset.
            throw new IllegalStateException(e);
        }
        return server;
    }

    /** Stores the seeded user with this email as signed in, with the event eventId (or none). */
    public static UserInfo signIn(ApiServer server, String email, String eventId) {
        JsonObject user = server.users.byEmail(email);
        UserInfo info = new UserInfo();
        // Every field is copied from the seeded user's JSON, with the token stored as encodeUser.
        info.id = Json.str(user, "id");
        info.encodeUser = Json.str(user, "token");
        info.name = Json.str(user, "name");
        info.email = Json.str(user, "email");
        info.designation = Json.str(user, "designation");
        info.company = Json.str(user, "company");
        info.city = Json.str(user, "city");
        info.country = Json.str(user, "country");
        info.phone = Json.str(user, "phone");
        info.about = Json.str(user, "about");
        // Null leaves no event chosen, so the app opens on its event list; callers that build an
        // activity directly pass an event id.
        info.eventId = eventId;
        AppController.getInstance().saveLoginDetail(info);
        return info;
    }

    /** Signed in as this seeded person without an event: from the start, picks the first event; its home. */
    public static MainActivity home(ApiServer server, String email) {
        signIn(server, email, null);
        return pick(0);
    }

    /** From the start (signed in, no event chosen): taps the event of this row in the list; the home it opens. */
    public static MainActivity pick(int row) {
        Activity list = AppRunner.launch();
        RecyclerView events = list.findViewById(R.id.recycler_view);
        // Scrolling and settling lay the row out; findViewByPosition returns null for a row that
        // has no view.
        events.scrollToPosition(row);
        AppRunner.settle();
        events.getLayoutManager().findViewByPosition(row).findViewById(R.id.select_event).performClick();
        return (MainActivity) started(list);
    }

    /** Taps the home's bottom tab with this title; the home. */
    public static MainActivity select(MainActivity home, String title) {
        for (int i = 0; i < home.tabBottom.getTabCount(); i++) {
            TabLayout.Tab tab = home.tabBottom.getTabAt(i);
            // contentEquals compares the tab's CharSequence text with the String. With no match
            // nothing is selected, but the home is still settled and returned.
            if (title.contentEquals(tab.getText())) {
                tab.select();
            }
        }
        AppRunner.settle();
        return home;
    }

    /** Starts the activity that the given one started, as the system would. */
    public static Activity started(Activity from) {
        // Takes the next started intent off Robolectric's queue, so each started intent is built
        // only once.
        Intent next = shadowOf(from).getNextStartedActivity();
        Activity activity;
        try {
            // Needs an explicit intent, since the class comes from its component; setup runs
            // create, start and resume.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        AppRunner.settle();
        return activity;
    }

    /** The first shown row of the list that shows this text. */
    public static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only children that have views are searched, so the row must be on screen. A miss
            // fails and lists every text the list shows.
            if (AppRunner.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not in " + AppRunner.texts(list));
    }

    /** Taps the up button of the activity's toolbar. */
    public static void up(Activity activity) {
        ViewGroup toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The toolbar's navigation button is an ImageButton, so clicking each ImageButton
            // child presses up.
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
    }

    /** The last server call whose path starts with this, or null. */
    public static Call last(ApiServer server, String path) {
        Call found = null;
        for (Call call : server.calls) {
            if (call.path.startsWith(path)) {
                // Keeps overwriting, so the last matching call wins.
                found = call;
            }
        }
        return found;
    }

    /** The last server call whose parameter (form, else query) has this value, or null. */
    public static Call last(ApiServer server, String param, String value) {
        Call found = null;
        for (Call call : server.calls) {
            // The comparison starts from value, so a call that lacks the parameter simply does not
            // match.
            if (value.equals(call.param(param))) {
                found = call;
            }
        }
        return found;
    }

    /** The texts of the latest dialog while it shows, else null. */
    public static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? AppRunner.texts(dialog.getWindow().getDecorView()) : null;
    }
}
