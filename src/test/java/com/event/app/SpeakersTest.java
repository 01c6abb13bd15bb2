/*
 * Exercises an event's speaker list: paging as the list is dragged to its end, pull-to-refresh,
 * asking again for a failed page, following a speaker from a row or from the card activity, and
 * the empty-list and incomplete-profile cases. Each test starts with a fresh server and a
 * signed-in user, reaches the list through AppSession.pick and select, and drives it with real
 * touch events. pages() and follows() turn the server's recorded calls and stored follows into
 * short strings, so assertions can compare whole sequences. Some tests change the server's data or
 * its failing rule before the list loads to steer what the app receives.
 */
package com.event.app;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.MainActivity;
import com.activity.VBCard;
import com.app.res.AppResources;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.server.ApiServer;
import stubs.server.AppRunner;
import stubs.server.Call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpeakersTest {
    /**
     * Replaced for every test, so recorded calls and follows start empty; tests also clear calls
     * mid-test to check only later requests.
     */
    private ApiServer server;

    @Before
    public void signIn() {
        server = AppSession.freshServer();
        AppSession.signIn(server, "ana.silva@mail.example", null);
    }

    private static Fragment speakers(MainActivity home) {
        // The speaker list lives in the fragment held in main_view; after a tab switch the same
        // lookup returns whichever fragment replaced it.
        return home.getSupportFragmentManager().findFragmentById(AppResources.Id.main_view);
    }

    /** The pages of the speaker list that the server was asked for, in order. */
    private List<String> pages() {
        List<String> out = new ArrayList<String>();
        for (Call call : server.calls) {
            // Only speaker-list requests count; each page query value is kept in order, so repeats
            // show which page was asked for again.
            if (call.path.startsWith("/index.php/v1/event/speakers/")) {
                out.add(call.query.get("page"));
            }
        }
        return out;
    }

    private List<String> follows() {
        List<String> out = new ArrayList<String>();
        // Each stored follow becomes user:speaker, in the server's order.
        for (Object f : server.data.getAsJsonObject("speakers").getAsJsonArray("follows")) {
            JsonObject follow = (JsonObject) f;
            out.add(follow.get("user").getAsString() + ":" + follow.get("speaker").getAsString());
        }
        return out;
    }

    /** A finger drags the view up by 40 pixels a step, slowly, then lifts. */
    private static void drag(View view, int steps) {
        // A negative step moves the finger upward, which scrolls the list toward its end.
        int dy = -40;
        long t = SystemClock.uptimeMillis();
        // The gesture starts in the horizontal middle, 10 pixels above the bottom edge.
        float x = view.getWidth() / 2f, y = view.getHeight() - 10;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= steps; i++) {
            // Each move comes 100 ms after the last, and the lift 100 ms after the final move, so
            // the list follows the finger rather than flinging.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y + i * dy, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + steps * 100 + 100, MotionEvent.ACTION_UP, x, y + steps * dy, 0));
        // Idling the main looper for a second lets the scroll and its listeners run before settle
        // waits for any page request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppRunner.settle();
    }

    @Test
    public void browsesTheSpeakersPageByPageAndRefreshes() {
        MainActivity home = AppSession.select(AppSession.pick(0), "Speakers");
        ListView list = home.findViewById(AppResources.Id.speaker_and_visitor_list);
        List<String> texts = AppRunner.texts(list);
        assertTrue(texts.toString(), texts.containsAll(List.of("Marta Alves", "Lisbon, Portugal", "Marta speaks on energy.")));
        // The first page gives 30 rows.
        assertEquals(30, list.getCount());

        // Drags until the last row shows; the extra drag at the end is what makes the list ask for
        // the next page.
        while (list.getLastVisiblePosition() < list.getCount() - 1) {
            drag(list, 20);
        }
        drag(list, 5);
        // Footer views are subtracted so only speakers count: 30 from page one plus 4 from page
        // two gives 34.
        assertEquals(34, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertTrue(AppRunner.texts(list).toString(), AppRunner.texts(list).contains("Daniel Pinto"));
        // Only the first two requests are checked, so any later request does not fail the test.
        assertEquals(List.of("1", "2"), pages().subList(0, 2));

        // pulled down: the refresh layout tells its listener
        server.calls.clear();
        ((SwipeRefreshLayout.OnRefreshListener) speakers(home)).onRefresh();
        AppRunner.settle();
        // A refresh asks for page 1 only, and the list goes back to 30 rows instead of keeping the
        // second page.
        assertEquals(List.of("1"), pages());
        assertEquals(30, list.getCount());
        assertTrue(AppRunner.texts(list).contains("Marta Alves"));
    }

    @Test
    public void aFailedPageIsAskedAgainAndEveryAnswerEndsTheLoading() {
        // a speaker without a city comes without a location
        for (Object speaker : server.data.getAsJsonObject("speakers").getAsJsonArray("speakers")) {
            if (((JsonObject) speaker).get("id").getAsString().equals("301")) {
                ((JsonObject) speaker).remove("city");
            }
        }
        MainActivity home = AppSession.select(AppSession.pick(0), "Speakers");
        ListView list = home.findViewById(AppResources.Id.speaker_and_visitor_list);
        assertTrue(AppRunner.texts(list).toString(), AppRunner.texts(list).contains("Marta Alves"));

        // the second page fails, and the next stop at the end asks for it again
        server.failing = call -> "2".equals(call.param("page"));
        // While page 2 fails, the drag at the end adds no rows; once failing is cleared, the next
        // drag asks for page 2 again, giving the sequence 1, 2, 2.
        while (list.getLastVisiblePosition() < list.getCount() - 1) {
            drag(list, 20);
        }
        drag(list, 5);
        server.failing = null;
        drag(list, 5);
        assertEquals(34, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertEquals(List.of("1", "2", "2"), pages().subList(0, 3));

        // pulled down while the server fails, then while it answers status code 0
        SwipeRefreshLayout refresh = home.findViewById(AppResources.Id.refresh_layout);
        SwipeRefreshLayout.OnRefreshListener speakers = (SwipeRefreshLayout.OnRefreshListener) speakers(home);
        // Every speaker request fails here, yet the spinner must still stop and the list stay
        // visible.
        server.failing = call -> call.path.startsWith("/index.php/v1/event/speakers/");
        // Set by hand because calling onRefresh directly does not turn the spinner on, and the
        // wait below needs it on to mean anything.
        refresh.setRefreshing(true);
        speakers.onRefresh();
        AppRunner.waitFor(() -> !refresh.isRefreshing());
        assertEquals(View.VISIBLE, list.getVisibility());
        server.failing = null;
        // With failing cleared, the changed token is the only thing that sets this refresh's
        // answer apart from a normal one.
        server.users.byEmail("ana.silva@mail.example").addProperty("token", "expired");
        refresh.setRefreshing(true);
        speakers.onRefresh();
        AppRunner.waitFor(() -> !refresh.isRefreshing());
        assertEquals(View.VISIBLE, list.getVisibility());

        // pulled down while the server fails, and left before the failure comes
        server.failing = call -> call.path.startsWith("/index.php/v1/event/speakers/");
        // The failing request is still open when the tab changes; the test passes only if its late
        // failure does not stop the Visitors fragment from taking main_view.
        speakers.onRefresh();
        AppSession.select(home, "Visitors");
        assertTrue(speakers(home) instanceof com.activity.Fragment.VisitorListFragment);
    }

    @Test
    public void followsASpeakerFromTheList() {
        MainActivity home = AppSession.select(AppSession.pick(0), "Speakers");
        ListView list = home.findViewById(AppResources.Id.speaker_and_visitor_list);
        ImageView follow = AppSession.row(list, "Marta Alves").findViewById(AppResources.Id.connect_btn);
        follow.performClick();
        AppRunner.settle();
        assertEquals("You are following Marta Alves now", ShadowToast.getTextOfLatestToast());
        // The click stores exactly one follow for this user and that speaker, and shows a
        // confirming toast.
        assertEquals(List.of("501:301"), follows());

        // Calls are cleared so the empty check below proves the second click sent nothing.
        server.calls.clear();
        // The row is looked up again because the list may have rebuilt its row views after the
        // follow.
        follow = AppSession.row(list, "Marta Alves").findViewById(AppResources.Id.connect_btn);
        assertEquals(AppResources.Drawable.exhibitor_chk, shadowOf(follow.getDrawable()).getCreatedFromResId());
        follow.performClick();
        AppRunner.settle();
        // An already followed speaker gets a toast and no request.
        assertEquals("Already following", ShadowToast.getTextOfLatestToast());
        assertTrue(server.calls.isEmpty());
    }

    @Test
    public void followsASpeakerFromTheCardAndTheListRefreshes() {
        MainActivity home = AppSession.select(AppSession.pick(0), "Speakers");
        ListView list = home.findViewById(AppResources.Id.speaker_and_visitor_list);
        list.performItemClick(AppSession.row(list, "Joao Henriques"), 1, 1);
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // The card is started for result with request code 5557; the same number later comes back
        // as the card's result code.
        assertEquals(5557, started.requestCode);
        // Built from the captured intent, so the card opens on the speaker that was tapped.
        Activity card = Robolectric.buildActivity(VBCard.class, started.intent).setup().get();
        AppRunner.settle();
        List<String> texts = AppRunner.texts(card.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("Joao Henriques", "Head of Research", "Follow")));
        // The speaker's description is shown wrapped in double quotes.
        assertTrue(texts.toString(), texts.contains("\"Joao speaks on data.\""));

        card.findViewById(R.id.send_message).performClick();
        AppRunner.settle();
        // On the card, the send_message button does the following; its label turns to Following
        // and a follow is stored on the server.
        assertEquals("Following", ((TextView) card.findViewById(R.id.send_message)).getText().toString());
        assertEquals(List.of("501:302"), follows());

        AppSession.up(card);
        // Leaving by up sets result code 5557 on the card.
        assertEquals(5557, shadowOf(card).getResultCode());
        server.calls.clear();
        // Handing that result to the home makes the list reload from page 1, and the row then
        // shows the followed icon without another follow call.
        shadowOf(home).receiveResult(started.intent, 5557, shadowOf(card).getResultIntent());
        AppRunner.settle();
        assertEquals(List.of("1"), pages());
        ImageView follow = AppSession.row(list, "Joao Henriques").findViewById(AppResources.Id.connect_btn);
        assertEquals(AppResources.Drawable.exhibitor_chk, shadowOf(follow.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void anEventWithoutSpeakersSaysSo() {
        // An empty speakers array on the server makes the list area show the no-speakers text.
        server.data.getAsJsonObject("speakers").add("speakers", new JsonArray());
        MainActivity home = AppSession.select(AppSession.pick(0), "Speakers");
        assertTrue(AppRunner.texts(home.findViewById(AppResources.Id.main_view)).contains("No Speakers Found"));
    }

    @Test
    public void aProfileWithoutCityCannotFollow() {
        // Without a city in the user's profile, a follow click shows a profile dialog and stores
        // no follow.
        server.users.byEmail("ana.silva@mail.example").remove("city");
        MainActivity home = AppSession.select(AppSession.pick(0), "Speakers");
        ListView list = home.findViewById(AppResources.Id.speaker_and_visitor_list);
        AppSession.row(list, "Marta Alves").findViewById(AppResources.Id.connect_btn).performClick();
        AppRunner.settle();
        assertTrue(AppSession.dialogTexts().contains("Please complete your profile!!"));
        assertTrue(follows().isEmpty());
    }
}
