/*
 * Robolectric tests of four bottom tabs of an event's home: the badge, the floor plans, the venue
 * map and the notifications inbox. Each test resets the server and may change the seeded user or
 * event data first. It then signs in, opens the first event and selects a tab by title through
 * AppSession.select. Views are read from the home's window, and the map through the
 * SupportMapFragment nested in the fragment shown in main_view. The server's recorded calls show
 * which images were fetched.
 */
package com.event.app;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.activity.ChatActivity;
import com.activity.MainActivity;
import com.app.res.AppResources;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;
import com.utils.ZoomableImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.server.ApiServer;
import stubs.server.AppRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 39-42: the badge, the floor plans, the venue map and the notifications inbox. */
@RunWith(RobolectricTestRunner.class)
public class BadgeTest {

    @Test
    public void showsTheBadgeWithItsCodes() {
        ApiServer server = AppSession.freshServer();
        MainActivity home = AppSession.select(AppSession.home(server, "ana.silva@mail.example"), "Badge");
        List<String> texts = AppRunner.texts(home.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("LTE27"));
        assertTrue(texts.toString(), texts.contains("Ana Silva"));
        assertTrue(texts.toString(), texts.contains("Atlantic Labs"));
        // Both code images, the QR code and the bar code, are requested from the server by path.
        assertNotNull(AppSession.last(server, "/badges/qr/LTE27-501.png"));
        assertNotNull(AppSession.last(server, "/badges/bar/LTE27-501.png"));
        ImageView qr = home.findViewById(AppResources.Id.qr_code);
        // The QR drawable is set only after its image arrives, so the test waits for it instead of
        // asserting at once.
        AppRunner.waitFor(() -> qr.getDrawable() != null);
    }

    @Test
    public void withoutABadgeSaysSo() {
        ApiServer server = AppSession.freshServer();
        // A user without events has no badge: the default message shows and the badge layout is
        // gone.
        server.users.byEmail("ana.silva@mail.example").remove("events");
        MainActivity home = AppSession.select(AppSession.home(server, "ana.silva@mail.example"), "Badge");
        assertEquals(View.VISIBLE, home.findViewById(AppResources.Id.defualt_message).getVisibility());
        assertEquals(View.GONE, home.findViewById(AppResources.Id.badgeLayout).getVisibility());
    }

    @Test
    public void showsOneZoomableTabPerFloorPlan() {
        ApiServer server = AppSession.freshServer();
        MainActivity home = AppSession.select(AppSession.home(server, "ana.silva@mail.example"), "Floor Plan");
        TabLayout plans = home.findViewById(AppResources.Id.tabs_floorPlan);
        assertEquals(2, plans.getTabCount());
        assertEquals("Hall 2", plans.getTabAt(1).getText().toString());
        ViewPager pager = home.findViewById(AppResources.Id.viewPageAndroid);
        // The first pager child is the first plan's view, a ZoomableImageView.
        ZoomableImageView plan = (ZoomableImageView) pager.getChildAt(0);
        assertNotNull(plan.getDrawable());

        long now = SystemClock.uptimeMillis();
        // The first finger goes down alone; the second joins at step 0 below.
        plan.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 150, 0));
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        // The finger spans are 100, 200, 400 and 600 pixels around x = 400, so each step's scale
        // factor is above 1 and the image zooms in.
        float[] spread = {50, 100, 200, 300};
        for (int step = 0; step < spread.length; step++) {
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[0].x = 400 - spread[step];
            at[1].x = 400 + spread[step];
            at[0].y = at[1].y = 150;
            // Step 0 is ACTION_POINTER_DOWN with pointer index 1 packed into the action bits;
            // later steps move both fingers.
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT
                    : MotionEvent.ACTION_MOVE;
            plan.onTouchEvent(MotionEvent.obtain(now, now + step * 20, action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        float[] values = new float[9];
        plan.getImageMatrix().getValues(values);
        assertTrue("zoomed in", values[Matrix.MSCALE_X] > 1f);
        // The view clamps each step to its maxZoom, so this bound holds only for a max zoom of
        // five or less.
        assertTrue("at most five times", values[Matrix.MSCALE_X] <= 5f);
        // Paging the pager must select the matching plan tab.
        pager.setCurrentItem(1);
        AppRunner.settle();
        assertEquals(1, plans.getSelectedTabPosition());
    }

    @Test
    public void withoutFloorPlansSaysComingSoon() {
        ApiServer server = AppSession.freshServer();
        // An empty floorPlans list makes the tab show its coming soon text.
        server.data.getAsJsonObject("eventDetails").getAsJsonObject("details").getAsJsonObject("101")
                .add("floorPlans", new com.google.gson.JsonArray());
        MainActivity home = AppSession.select(AppSession.home(server, "ana.silva@mail.example"), "Floor Plan");
        assertTrue(AppRunner.texts(home.getWindow().getDecorView()).contains("coming soon"));
    }

    @Test
    public void marksTheVenueOnTheMap() {
        ApiServer server = AppSession.freshServer();
        MainActivity home = AppSession.select(AppSession.home(server, "ana.silva@mail.example"), "Map");
        List<String> texts = AppRunner.texts(home.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Feira Internacional de Lisboa"));
        assertTrue(texts.toString(), texts.contains("Rua do Bojador, 1998-010 Lisboa"));
        final GoogleMap[] map = new GoogleMap[1];
        // The callback stores the map in a one-element array, since a lambda cannot assign a
        // local; settle lets the callback run.
        mapOf(home).getMapAsync(googleMap -> map[0] = googleMap);
        AppRunner.settle();
        assertEquals(1, map[0].getMarkers().size());
        assertEquals("Lisbon Tech Expo 2027", map[0].getMarkers().get(0).getTitle());
        assertEquals(38.7684, map[0].getCameraPosition().target.latitude, 0.001);
        // The camera targets the event's latitude at zoom 16, and the one marker is titled after
        // the event.
        assertEquals(16f, map[0].getCameraPosition().zoom, 0f);
    }

    @Test
    public void withoutCoordinatesShowsTheVenueAlone() {
        ApiServer server = AppSession.freshServer();
        // Blank coordinates keep the venue text but put no marker on the map.
        server.event("101").addProperty("latitude", "");
        server.event("101").addProperty("longitude", "");
        MainActivity home = AppSession.select(AppSession.home(server, "ana.silva@mail.example"), "Map");
        assertTrue(AppRunner.texts(home.getWindow().getDecorView()).contains("Feira Internacional de Lisboa"));
        final GoogleMap[] map = new GoogleMap[1];
        mapOf(home).getMapAsync(googleMap -> map[0] = googleMap);
        AppRunner.settle();
        assertTrue(map[0].getMarkers().isEmpty());
    }

    @Test
    public void withOneCoordinateShowsTheVenueAlone() {
        ApiServer server = AppSession.freshServer();
        // Blanking only the latitude must also skip the marker, so one coordinate alone is not
        // enough.
        server.event("101").addProperty("latitude", "");
        MainActivity home = AppSession.select(AppSession.home(server, "ana.silva@mail.example"), "Map");
        final GoogleMap[] map = new GoogleMap[1];
        mapOf(home).getMapAsync(googleMap -> map[0] = googleMap);
        AppRunner.settle();
        assertTrue(map[0].getMarkers().isEmpty());
    }

    private static SupportMapFragment mapOf(MainActivity home) {
        // The map fragment is a child of the fragment in main_view, so it is looked up through
        // that fragment's child manager.
        return (SupportMapFragment) home.getSupportFragmentManager().findFragmentById(AppResources.Id.main_view)
                .getChildFragmentManager().findFragmentById(AppResources.Id.map);
    }

    @Test
    public void listsAReceivedPushAndOpensItsChat() throws Exception {
        ApiServer server = AppSession.freshServer();
        MainActivity home = AppSession.select(AppSession.home(server, "ana.silva@mail.example"), "Map");
        OSNotification push = new OSNotification();
        // The push payload carries a chat activity and the conversation id that the inbox row
        // opens later.
        push.payload.additionalData = new JSONObject().put("activity", "chat").put("id", "77")
                .put("receiver", "501").put("title", "Bruno Costa").put("message", "See you at Hall 2")
                .put("time", "2027-03-10 10:00:00");
        // The push arrives while the Map tab shows, so the inbox must keep it before the inbox is
        // first opened.
        OneSignal.receive(push);
        AppSession.select(home, "Notifications");
        RecyclerView inbox = home.findViewById(AppResources.Id.notification_list);
        assertEquals(1, inbox.getAdapter().getItemCount());
        List<String> texts = AppRunner.texts(inbox);
        assertTrue(texts.toString(), texts.contains("See you at Hall 2"));
        // the inbox's view made again (as on a return from the back stack) lists the push once
        FragmentManager screens = home.getSupportFragmentManager();
        Fragment screen = screens.findFragmentById(AppResources.Id.main_view);
        // Detaching and attaching with commitNow runs at once and rebuilds the fragment's view,
        // which must not list the stored push twice.
        screens.beginTransaction().detach(screen).commitNow();
        screens.beginTransaction().attach(screen).commitNow();
        inbox = home.findViewById(AppResources.Id.notification_list);
        assertEquals(1, inbox.getAdapter().getItemCount());
        AppRunner.settle();
        inbox.getChildAt(0).performClick();
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is opened with the payload's id as its id extra.
        assertEquals("77", chat.getStringExtra("id"));
    }

    @Test
    public void anEmptyInboxSaysSo() {
        ApiServer server = AppSession.freshServer();
        MainActivity home = AppSession.select(AppSession.home(server, "ana.silva@mail.example"), "Notifications");
        // With no pushes received, the inbox shows its default message.
        assertEquals(View.VISIBLE, home.findViewById(AppResources.Id.defualt_message).getVisibility());
    }
}
