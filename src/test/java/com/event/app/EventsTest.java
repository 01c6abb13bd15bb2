package com.event.app;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.activity.AppController;
import com.activity.MainActivity;
import com.app.res.AppResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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

    /** Starts the activity that the given one started, as the system would. */
    private static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        AppRunner.settle();
        return activity;
    }

    private static Call last(ApiServer server, String path) {
        Call found = null;
        for (Call call : server.calls) {
            if (call.path.startsWith(path)) {
                found = call;
            }
        }
        return found;
    }

    @Test
    public void listsTheEventsAndOpensThePickedOne() {
        ApiServer server = AppSession.freshServer();
        AppSession.signIn(server, "ana.silva@mail.example", null);
        Activity list = AppRunner.launch();
        List<String> texts = AppRunner.texts(list.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Select Event"));
        assertTrue(texts.toString(), texts.contains("Porto Food Fair 2027"));
        assertTrue(texts.toString(), texts.contains("Porto, Portugal"));
        Call call = last(server, "/index.php/v2/app_events");
        assertEquals("2041", call.query.get("appid"));
        assertEquals("3f9c2e7a5b1d4c6e", call.query.get("appkey"));

        RecyclerView events = list.findViewById(AppResources.Id.recycler_view);
        assertEquals(3, events.getAdapter().getItemCount());
        events.getChildAt(1).findViewById(com.app.res.R.id.select_event).performClick();
        assertEquals("102", AppController.getInstance().getLoginDetail().eventId);
        assertEquals("PFF27-B", AppController.getInstance().getLoginDetail().editionId);
        MainActivity home = (MainActivity) follow(list);
        assertEquals("Porto Food Fair 2027", home.toolbarTitle);
        assertEquals("102", last(server, "/index.php/v1/event/detail/").query.get("id"));
    }

    @Test
    public void goesStraightInWithASingleEvent() {
        ApiServer server = AppSession.freshServer();
        server.events().remove(2);
        server.events().remove(1);
        AppSession.signIn(server, "ana.silva@mail.example", null);
        Activity list = AppRunner.launch();
        assertEquals("101", AppController.getInstance().getLoginDetail().eventId);
        MainActivity home = (MainActivity) follow(list);
        assertEquals("Lisbon Tech Expo 2027", home.eventModel.name);
    }
}
