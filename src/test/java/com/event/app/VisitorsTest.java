package com.event.app;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VisitorsTest {

    /** Signed in as Ana: from the start, picks the Lisbon event and taps the Visitors tab. */
    private static MainActivity visitors(ApiServer server) {
        AppSession.signIn(server, "ana.silva@mail.example", null);
        Activity list = AppRunner.launch();
        RecyclerView events = list.findViewById(AppResources.Id.recycler_view);
        events.getChildAt(0).findViewById(com.app.res.R.id.select_event).performClick();
        MainActivity home = (MainActivity) started(list);
        TabLayout tabs = home.tabBottom;
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if ("Visitors".equals(String.valueOf(tabs.getTabAt(i).getText()))) {
                tabs.getTabAt(i).select();
            }
        }
        AppRunner.settle();
        return home;
    }

    /** Starts the activity that the given one started, as the system would. */
    private static Activity started(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        Activity activity;
        try {
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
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

    private static List<String> texts(Activity activity) {
        return AppRunner.texts(activity.getWindow().getDecorView());
    }

    @Test
    public void browsesPageByPageAndSearchesByName() {
        ApiServer server = AppSession.freshServer();
        MainActivity home = visitors(server);
        ListView list = home.findViewById(AppResources.Id.speaker_and_visitor_list);
        assertEquals(30, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertTrue(texts(home).toString(), texts(home).contains("Alice Antunes"));
        Call page = last(server, "/index.php/v1/event/visitors/");
        assertEquals("101", page.query.get("id"));
        assertEquals("1", page.query.get("page"));

        // scrolled to the end, the next page comes
        AbsListView.OnScrollListener scrolling = (AbsListView.OnScrollListener) home.getSupportFragmentManager().getFragments().get(0);
        list.setSelection(list.getAdapter().getCount() - 1);
        scrolling.onScroll(list, list.getAdapter().getCount() - 5, 5, list.getAdapter().getCount());
        scrolling.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        AppRunner.settle();
        assertEquals("2", last(server, "/index.php/v1/event/visitors/").query.get("page"));
        assertEquals(36, list.getAdapter().getCount() - list.getFooterViewsCount());

        EditText search = home.findViewById(AppResources.Id.search_visitor);
        search.setText("hugo");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppRunner.settle();
        assertEquals("hugo", last(server, "/index.php/v1/event/visitors/").query.get("q"));
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertTrue(texts(home).toString(), texts(home).contains("Hugo Dias"));

        search.setText("nobody");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppRunner.settle();
        assertTrue(texts(home).toString(), texts(home).contains("No Attendee Found"));
    }
}
