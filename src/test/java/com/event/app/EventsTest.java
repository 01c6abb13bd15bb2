/*
 * Robolectric tests for event selection, the event home and the navigation from tapped push
 * notifications. They cover the offline and server-error states too. Each test signs a user into a
 * fresh stub server, with or without a chosen event, then launches the app or builds MainActivity
 * from an intent a push started. The helpers follow a started activity until its event model has
 * loaded, and build push payloads in the shape the app reads. The asserts check the screens'
 * texts, the shared login detail in AppController and the queries recorded by the server.
 */
package com.event.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.GravityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.activity.AppController;
import com.activity.MainActivity;
import com.app.res.AppResources;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;
import com.syravel.events.UserInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import stubs.server.ApiServer;
import stubs.server.AppRunner;
import stubs.server.Call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    /** Starts the home that the given activity started, as the system would, and waits for its event. */
    private static MainActivity follow(Activity from) {
        // A started activity is not run by Robolectric on its own, so the helper starts it.
        // Waiting for eventModel ensures the event details have arrived before the caller asserts
        // on them.
        MainActivity home = (MainActivity) AppSession.started(from);
        AppRunner.waitFor(() -> home.eventModel != null);
        return home;
    }

    @Test
    public void listsTheEventsAndOpensThePickedOne() {
        ApiServer server = AppSession.freshServer();
        // Signing in with no event makes the launch show the event list, not the home.
        AppSession.signIn(server, "ana.silva@mail.example", null);
        Activity list = AppRunner.launch();
        AppRunner.waitFor(() -> AppRunner.texts(list.getWindow().getDecorView()).contains("Select Event"));
        List<String> texts = AppRunner.texts(list.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Porto Food Fair 2027"));
        assertTrue(texts.toString(), texts.contains("Porto, Portugal"));
        Call call = AppSession.last(server, "/index.php/v2/app_events");
        // The events request must carry the app's id and key as query parameters.
        assertEquals("2041", call.query.get("appid"));
        assertEquals("3f3fd284c73299dc", call.query.get("appkey"));

        RecyclerView events = list.findViewById(AppResources.Id.recycler_view);
        assertEquals(3, events.getAdapter().getItemCount());
        // Picking the first row stores its event id, edition and position 0 in the shared login
        // detail, which the home then reads.
        events.getChildAt(0).findViewById(com.app.res.R.id.select_event).performClick();
        assertEquals("101", AppController.getInstance().getLoginDetail().eventId);
        assertEquals("LTE27-A", AppController.getInstance().getLoginDetail().editionId);
        assertEquals(0, AppController.getInstance().getLoginDetail().selectedPosition);
        MainActivity home = follow(list);
        assertEquals("Lisbon Tech Expo 2027", home.toolbarTitle);
        // The home loads its details for the picked event, so the detail request's id is 101.
        assertEquals("101", AppSession.last(server, "/index.php/v1/event/detail/").query.get("id"));
    }

    @Test
    public void goesStraightInWithASingleEvent() {
        ApiServer server = AppSession.freshServer();
        // Index 2 is removed before index 1 so that the indices stay valid: removing 1 first would
        // leave two events and make index 2 out of range.
        server.events().remove(2);
        server.events().remove(1);
        AppSession.signIn(server, "ana.silva@mail.example", null);
        Activity list = AppRunner.launch();
        // With one event left, the list picks it without a tap, which shows up as the event id in
        // the login detail.
        AppRunner.waitFor(() -> "101".equals(AppController.getInstance().getLoginDetail().eventId));
        MainActivity home = follow(list);
        assertEquals("Lisbon Tech Expo 2027", home.eventModel.name);
    }

    @Test
    public void theHomeShowsTheEventAndThePerson() {
        ApiServer server = AppSession.freshServer();
        UserInfo me = AppSession.signIn(server, "ana.silva@mail.example", null);
        Activity list = AppRunner.launch();
        RecyclerView events = list.findViewById(AppResources.Id.recycler_view);
        AppRunner.waitFor(() -> events.getChildCount() > 0);
        // Tapping the row's details button also selects position 0, as the select button does.
        events.getChildAt(0).findViewById(com.app.res.R.id.event_details).performClick();
        assertEquals(0, AppController.getInstance().getLoginDetail().selectedPosition);
        MainActivity home = follow(list);
        // The drawer is opened without animation and the looper settled, so its header texts are
        // in the view tree when read.
        home.drawerLayout.openDrawer(GravityCompat.START, false);
        AppRunner.settle();
        List<String> texts = AppRunner.texts(home.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Ana Silva", "Product Manager")));
        assertEquals("Feira Internacional de Lisboa", home.eventModel.venue);
        assertEquals("10-12 Mar 2027", home.eventModel.dates);
        assertEquals("Hall 2", home.floorPlans.get(1).title);
        assertEquals(4, home.items.size());
        assertEquals(Arrays.asList("Day 1", "Day 2", "Day 3"), AppController.getInstance().requestTags);
        Call detail = AppSession.last(server, "/index.php/v1/event/detail/");
        // The detail request identifies the user by the encoded user token from sign-in.
        assertEquals(me.encodeUser, detail.query.get("ctoken"));

        home.drawerLayout.closeDrawers();
        texts = AppRunner.texts(home.tabBottom);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Agenda", "Speakers", "Sponsors", "Settings")));
        assertFalse(texts.contains("Awards"));
        ((ViewGroup) home.tabBottom.getChildAt(0)).getChildAt(texts.indexOf("Sponsors")).performClick();
        AppRunner.settle();
        texts = AppRunner.texts(home.findViewById(AppResources.Id.main_view));
        assertTrue(texts.toString(), texts.contains("Lisbon Tech Expo 2027"));
    }

    /**
     * Builds a push whose additional data names the screen to open and the receiver. org.json's
     * put removes the key when the value is null, so a null receiver leaves it out.
     */
    private static OSNotification push(String activity, String receiver, String id) throws Exception {
        OSNotification push = new OSNotification();
        push.payload.additionalData = new JSONObject().put("activity", activity).put("receiver", receiver)
                .put("id", id).put("title", "About " + activity);
        return push;
    }

    @Test
    public void aTappedPushOpensTheScreenItNames() throws Exception {
        ApiServer server = AppSession.freshServer();
        UserInfo me = AppSession.signIn(server, "ana.silva@mail.example", "101");
        ActivityController<MainActivity> open = Robolectric.buildActivity(MainActivity.class).setup();
        AppRunner.settle();
        // Pausing and stopping the home puts the app in the background, where a tapped push starts
        // an activity.
        open.pause().stop();
        OneSignal.open(push("chat", me.id, "77"));
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.activity.ChatActivity", chat.getComponent().getClassName());
        assertEquals("77", chat.getStringExtra("id"));
        // a push that names no receiver goes by its own data, not by the last push's receiver
        OneSignal.open(push("chat", null, "79"));
        // A chat push with no receiver goes to the home instead of the chat.
        assertEquals("com.activity.MainActivity",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        OneSignal.open(push("pending", me.id, "5"));
        Intent pending = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A pending-request push asks the home to open the connections screen through the work
        // extra; building the home from that intent must show the REQUEST tab.
        assertEquals("connectionfrag", pending.getStringExtra("work"));
        ActivityController<MainActivity> connections = Robolectric.buildActivity(MainActivity.class, pending).setup();
        AppRunner.waitFor(() -> AppRunner.texts(connections.get().findViewById(AppResources.Id.main_view)).contains("REQUEST"));
        connections.pause().stop();
        OneSignal.open(push("event", "502", "102"));
        Intent event = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MainActivity home = Robolectric.buildActivity(MainActivity.class, event).setup().get();
        AppRunner.waitFor(() -> home.eventModel != null);
        // An event push switches the signed-in event to the push's id, 102, and the home loads
        // that event.
        assertEquals("102", AppController.getInstance().getLoginDetail().eventId);
        assertEquals("Porto Food Fair 2027", home.toolbarTitle);

        // Back in the foreground, a tapped push only shows its title as a toast and starts no
        // activity.
        open.start().resume();
        OneSignal.open(push("chat", me.id, "78"));
        assertEquals("About chat", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aTappedVisitorPushOpensTheVisitors() throws Exception {
        ApiServer server = AppSession.freshServer();
        AppSession.signIn(server, "ana.silva@mail.example", "101");
        OneSignal.open(push("visitor", "502", "601"));
        Intent visitor = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MainActivity home = Robolectric.buildActivity(MainActivity.class, visitor).setup().get();
        AppRunner.waitFor(() -> AppRunner.texts(home.findViewById(AppResources.Id.main_view)).contains("Alice Antunes"));
        AppRunner.settle();
        // The visitors are loaded for the signed-in event 101, not for the id the push carries.
        assertEquals("101", AppSession.last(server, "/index.php/v1/event/visitors/").query.get("id"));
    }

    @Test
    public void offlineTheListShowsTheProblemViewUntilARetryOnline() {
        ApiServer server = AppSession.freshServer();
        AppSession.signIn(server, "ana.silva@mail.example", null);
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored later; with no active network the list
        // shows its problem view.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        Activity list = AppRunner.launch();
        View problem = list.findViewById(AppResources.Id.con_problem_view);
        assertTrue(problem.isShown());
        problem.performClick();
        assertTrue(problem.isShown());
        // A retry while offline leaves the view shown and sends no events request.
        assertEquals(null, AppSession.last(server, "/index.php/v2/app_events"));

        shadowOf(network).setActiveNetworkInfo(online);
        // Once the network is back, the same click loads the list and hides the problem view.
        problem.performClick();
        AppRunner.waitFor(() -> AppRunner.texts(list.getWindow().getDecorView()).contains("Lisbon Tech Expo 2027"));
        assertFalse(problem.isShown());
    }

    @Test
    public void theListTellsOfAServerError() {
        ApiServer server = AppSession.freshServer();
        AppSession.signIn(server, "ana.silva@mail.example", null);
        // Every events request fails, so the list must show the server-error text and hide its
        // progress bar.
        server.failing = call -> call.path.startsWith("/index.php/v2/app_events");
        Activity list = AppRunner.launch();
        AppRunner.waitFor(() -> AppRunner.texts(list.getWindow().getDecorView())
                .contains("Server is not responding. Please try again later."));
        assertFalse(list.findViewById(AppResources.Id.progress_bar).isShown());
    }

    @Test
    public void theHomeTellsOfAServerError() {
        ApiServer server = AppSession.freshServer();
        // With no details on the server for event 101, the home must show the server-error text
        // and keep eventModel null.
        server.data.getAsJsonObject("eventDetails").getAsJsonObject("details").remove("101");
        AppSession.signIn(server, "ana.silva@mail.example", "101");
        Activity home = AppRunner.launch();
        AppRunner.waitFor(() -> AppRunner.texts(home.getWindow().getDecorView())
                .contains("Server is not responding. Please try again later."));
        assertEquals(null, ((MainActivity) home).eventModel);
    }
}
