/*
 * Tests the event's Feed, Sponsors and Organiser tabs under Robolectric, starting from the first
 * event of a signed-in user. Feed paging is checked through feedPages(), which lists the page
 * parameter of every feed call the server received, in order, repeats included. listing() reads
 * the server arrays that the app fills or that tests seed. The contact() helper walks through the
 * organiser's chooser dialog, and network(), pull() and retry() simulate going offline, a pull to
 * refresh and a snackbar retry. readOn() mimics a person scrolling to the end. Failures are
 * injected through server.failing and lifted by setting it back to null.
 */
package com.event.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.MainActivity;
import com.app.res.AppResources;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.server.ApiServer;
import stubs.server.AppRunner;
import stubs.server.Call;
import stubs.server.Json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListingTest {
    /**
     * Rebuilt and signed in before every test; tests seed and read its data directly.
     */
    private ApiServer server;

    @Before
    public void signIn() {
        server = AppSession.freshServer();
        AppSession.signIn(server, "ana.silva@mail.example", null);
    }

    private List<String> feedPages() {
        List<String> out = new ArrayList<String>();
        // server.calls holds requests in the order received. Only calls of type feed are kept, so
        // a page fetched twice appears twice.
        for (Call call : server.calls) {
            if ("feed".equals(call.query.get("type"))) {
                out.add(call.query.get("page"));
            }
        }
        return out;
    }

    private JsonArray listing(String name) {
        // The arrays under "listing" hold the feed, the sponsors and the enquiries that the
        // organiser screen sends.
        return server.data.getAsJsonObject("listing").getAsJsonArray(name);
    }

    @Test
    public void readsTheFeedPageByPage() {
        Activity home = AppSession.select(AppSession.pick(0), "Feed");
        RecyclerView feed = home.findViewById(AppResources.Id.recycler_view);
        List<String> texts = AppRunner.texts(feed);
        assertTrue(texts.toString(), texts.containsAll(List.of("Doors open at 9:00", "Update 1: doors open at 9:00.", "2027-03-01 09:00")));
        // The first feed page holds 30 items.
        assertEquals(30, feed.getAdapter().getItemCount());
        // Scrolls until the adapter grows past 30, that is, until page 2 has been appended; the
        // loop never ends if it never grows.
        while (feed.getAdapter().getItemCount() == 30) {
            feed.scrollBy(0, 2000);
            AppRunner.settle();
        }
        // Page 2 brought only 5 items (35 in all), fewer than a full page. Scrolling further asks
        // for no page 3, so feedPages() holds only "1" and "2".
        feed.scrollBy(0, 2000);
        AppRunner.settle();
        assertEquals(35, feed.getAdapter().getItemCount());
        assertTrue(AppRunner.texts(feed).contains("Update 35: lunch is served in the garden."));
        assertEquals(List.of("1", "2"), feedPages());
    }

    @Test
    public void aPostsActionOpensTheScreenItNames() {
        MainActivity home = AppSession.select(AppSession.pick(0), "Feed");
        View post = AppSession.row(home.findViewById(AppResources.Id.recycler_view), "Doors open at 9:00");
        assertTrue(AppRunner.texts(post).contains("See the agenda"));
        // The post's action button switches main_view to the agenda screen, whose text then holds
        // the keynote title.
        post.findViewById(AppResources.Id.action).performClick();
        AppRunner.settle();
        assertTrue(AppRunner.texts(home.findViewById(AppResources.Id.main_view)).contains("Opening keynote: software that travels"));
    }

    @Test
    public void showsTheSponsors() {
        Activity home = AppSession.select(AppSession.pick(0), "Sponsors");
        List<String> texts = AppRunner.texts(home.findViewById(AppResources.Id.recycler_view));
        // Rows list their company and then their title, in server order.
        assertEquals(List.of("Lumen Energy", "Gold sponsor", "Tejo Cloud", "Silver sponsor", "Nazare Data", "Media partner"), texts);
    }

    @Test
    public void aSponsorWithoutALogoKeepsItsTextAndLeavesTheOthersTheirs() {
        ((JsonObject) listing("sponsors").get(0)).remove("logo");
        // Adds 15 sponsors with logos (i runs from 10 to 24), enough rows for scrolling to reuse
        // the top row views.
        for (int i = 10; i < 25; i++) {
            listing("sponsors").add(Json.obj("event", "101", "company", "Sponsor " + i, "title", "Partner", "logo", "sponsor-tejo"));
        }
        RecyclerView list = AppSession.select(AppSession.pick(0), "Sponsors").findViewById(AppResources.Id.recycler_view);
        assertEquals(List.of("Lumen Energy", "Gold sponsor"), AppRunner.texts(list.getChildAt(0)));
        // scrolled on, the rows reused from the top show their sponsors' logos
        for (int step = 0; step < 10; step++) {
            list.scrollBy(0, 300);
            AppRunner.settle();
            // In every visible row, the image is GONE only for the sponsor without a logo. A
            // reused row that once hid its image must therefore show it again.
            for (int i = 0; i < list.getChildCount(); i++) {
                List<String> texts = AppRunner.texts(list.getChildAt(i));
                int shown = list.getChildAt(i).findViewById(AppResources.Id.sponser_image).getVisibility();
                assertEquals(texts.toString(), texts.contains("Lumen Energy") ? View.GONE : View.VISIBLE, shown);
            }
        }
    }

    @Test
    public void anEventWithoutFeedOrSponsorsSaysSo() {
        // Both arrays emptied: each tab should show its empty text instead of a list.
        server.data.getAsJsonObject("listing").add("feed", new JsonArray());
        server.data.getAsJsonObject("listing").add("sponsors", new JsonArray());
        MainActivity home = AppSession.select(AppSession.pick(0), "Feed");
        assertTrue(AppRunner.texts(home.findViewById(AppResources.Id.main_view)).contains("No feeds"));
        AppSession.select(home, "Sponsors");
        assertTrue(AppRunner.texts(home.findViewById(AppResources.Id.main_view)).contains("coming soon"));
    }

    /** Taps the contact button, picks the option (none when -1) and confirms; the dialog that follows, if any. */
    private static AlertDialog contact(Activity home, int option) {
        // Opens the chooser. An option of -1 leaves every item unchosen before confirming.
        home.findViewById(AppResources.Id.contact_option).performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView options = choice.getListView();
        if (option >= 0) {
            options.performItemClick(options.getChildAt(option), option, option);
        }
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.settle();
        Dialog next = ShadowDialog.getLatestDialog();
        // Returns a new AlertDialog only if one different from the chooser is showing. An option
        // that sends at once, like 0, returns null.
        return next != choice && next instanceof AlertDialog ? (AlertDialog) next : null;
    }

    @Test
    public void contactsTheOrganiser() {
        Activity home = AppSession.select(AppSession.pick(0), "Organiser");
        List<String> texts = AppRunner.texts(home.findViewById(AppResources.Id.main_view));
        assertTrue(texts.toString(), texts.containsAll(List.of("Organiser", "Northwind Expositions", "Rosa Marques",
                "stands@northwind-expo.example", "+351-210000102")));

        // Option 2 opens a message box before anything is sent.
        AlertDialog message = contact(home, 2);
        ((EditText) message.findViewById(AppResources.Id.message_box)).setText("Where do I park?");
        message.findViewById(AppResources.Id.send).performClick();
        AppRunner.settle();
        assertEquals("Successfully sent", ShadowToast.getTextOfLatestToast());

        message = contact(home, 1);
        ((EditText) message.findViewById(AppResources.Id.message_box)).setText("Gold, please");
        message.findViewById(AppResources.Id.send).performClick();
        AppRunner.settle();
        JsonArray enquiries = listing("enquiries");
        assertEquals(2, enquiries.size());
        assertEquals("Where do I park?", ((JsonObject) enquiries.get(0)).get("message").getAsString());
        // Messages sent under option 1 are stored with a sponsorship marker appended to the typed
        // text.
        assertEquals("Gold, please/*Sponsorship request*/", ((JsonObject) enquiries.get(1)).get("message").getAsString());

        // The toast is reset so the next assertion can only see a toast from the option 0 send.
        ShadowToast.reset();
        contact(home, 0);
        assertEquals("Successfully sent", ShadowToast.getTextOfLatestToast());
        // Option 0 sends at once, without a message dialog, and records its type as "stall".
        assertEquals("stall", ((JsonObject) listing("enquiries").get(2)).get("type").getAsString());
    }

    @Test
    public void sendsOnlyTheChosenContactEachToItsOwnAddress() {
        Activity home = AppSession.select(AppSession.pick(0), "Organiser");
        // Confirming with nothing chosen opens no dialog and sends no enquiry.
        assertNull(contact(home, -1));
        assertEquals(0, listing("enquiries").size());
        contact(home, 0);
        // The stall request carries the signed-in user's token as c_token; it is found by its
        // source parameter.
        assertEquals(server.users.byEmail("ana.silva@mail.example").get("token").getAsString(),
                AppSession.last(server, "source", "stall").query.get("c_token"));
        AlertDialog message = contact(home, 1);
        ((EditText) message.findViewById(AppResources.Id.message_box)).setText("Gold, please");
        message.findViewById(AppResources.Id.send).performClick();
        AppRunner.settle();
        assertEquals(2, listing("enquiries").size());
        // the stall booking's attend stays its own: the message's address is not an attend's
        assertNull(AppSession.last(server, "action", "enquiry").query.get("action"));
    }

    @Test
    public void theOrganiserTellsOfServerErrors() {
        // Both the event's detail and the organiser contacts fail, so the screen loads with
        // nothing to show.
        server.failing = call -> call.path.startsWith("/index.php/v1/event/detail/")
                || call.path.startsWith("/index.php/listing/organizer_contacts");
        Activity home = AppSession.select(AppSession.pick(0), "Organiser");
        // The progress bar is hidden once the failed loads have ended.
        assertFalse(home.findViewById(AppResources.Id.progress_bar).isShown());
        // without the event's detail there is no organiser to write to
        AlertDialog message = contact(home, 1);
        ((EditText) message.findViewById(AppResources.Id.message_box)).setText("Gold, please");
        message.findViewById(AppResources.Id.send).performClick();
        AppRunner.settle();
        // The send fails on screen, and no enquiry call ever reaches the server.
        assertTrue(AppRunner.texts(home.getWindow().getDecorView()).contains("Failed to send"));
        assertNull(AppSession.last(server, "action", "enquiry"));
    }

    @Test
    public void anEmptyMessageIsNotSent() {
        Activity home = AppSession.select(AppSession.pick(0), "Organiser");
        AlertDialog message = contact(home, 2);
        // Sending an empty message sets an error on the field, keeps the dialog open and sends
        // nothing.
        message.findViewById(AppResources.Id.send).performClick();
        AppRunner.settle();
        assertEquals("Please enter message", ((EditText) message.findViewById(AppResources.Id.message_box)).getError().toString());
        assertTrue(message.isShowing());
        assertEquals(0, listing("enquiries").size());
    }

    /** Takes the device off the network, or back on it (null: the network it had). */
    private static NetworkInfo network(NetworkInfo info) {
        // Sets the active network through the shadow; null means offline. The previous value is
        // returned so the caller can restore it.
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo was = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(info);
        return was;
    }

    /** Pulls the home's screen down: it refreshes; whether it still spins once the answer is in. */
    private static boolean pull(MainActivity home) {
        Fragment screen = home.getSupportFragmentManager().findFragmentById(AppResources.Id.main_view);
        // The refresh layout is looked up inside the fragment currently in main_view, so this
        // works for whichever tab is shown.
        SwipeRefreshLayout layout = screen.getView().findViewById(AppResources.Id.refresh_layout);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) screen).onRefresh();
        AppRunner.settle();
        return layout.isRefreshing();
    }

    /** Taps the Retry of the snackbar that a pull offline shows. */
    private static void retry(View view) {
        // Depth-first walk that clicks every shown TextView reading "Retry"; any other group is
        // searched through its children.
        if (view instanceof TextView && "Retry".contentEquals(((TextView) view).getText()) && view.isShown()) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                retry(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Drags the feed from its top and scrolls it to its end, as a person reading on does. */
    private static void readOn(RecyclerView feed) {
        // Starts from the top, drags 300 pixels upward with a real touch sequence, then jumps to
        // the end. The drag makes the feed see a user's scroll and not only programmatic ones.
        feed.scrollToPosition(0);
        AppRunner.settle();
        long now = SystemClock.uptimeMillis();
        feed.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 400, 0));
        feed.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 100, 0));
        feed.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 100, 0));
        feed.scrollBy(0, 100000);
        AppRunner.settle();
    }

    @Test
    public void theFeedPagesOnAfterAFailedPageOrPull() {
        MainActivity home = AppSession.select(AppSession.pick(0), "Feed");
        RecyclerView feed = home.findViewById(AppResources.Id.recycler_view);
        // page 2 fails: reading on asks for it again
        server.failing = call -> "2".equals(call.query.get("page"));
        feed.scrollBy(0, 100000);
        AppRunner.settle();
        server.failing = null;
        readOn(feed);
        // Reading on after the failure asks for page 2 again, and the feed reaches its 35 items.
        assertEquals(List.of("1", "2", "2"), feedPages());
        assertEquals(35, feed.getAdapter().getItemCount());
        // a pull offline keeps the list and its page: reading on asks for page 3
        NetworkInfo online = network(null);
        assertFalse(pull(home));
        network(online);
        readOn(feed);
        // Reading on after coming back online asks for page 3, and the 35 items stay.
        assertEquals(List.of("1", "2", "2", "3"), feedPages());
        assertEquals(35, feed.getAdapter().getItemCount());
        // its Retry pulls again once online
        network(null);
        pull(home);
        network(online);
        // The snackbar's Retry refreshes from page 1, so the feed drops back to one page of 30.
        retry(home.getWindow().getDecorView());
        AppRunner.settle();
        assertEquals(30, feed.getAdapter().getItemCount());

        // A pull whose feed call fails ends, and so does a pull that brings back an empty feed.
        server.failing = call -> "feed".equals(call.query.get("type"));
        assertFalse(pull(home));
        server.failing = null;
        server.data.getAsJsonObject("listing").add("feed", new JsonArray());
        assertFalse(pull(home));
    }

    @Test
    public void aRetryOrAFailedPullOfTheSponsorsEnds() {
        MainActivity home = AppSession.select(AppSession.pick(0), "Sponsors");
        NetworkInfo online = network(null);
        pull(home);
        network(online);
        // After an offline pull, the Retry reloads the sponsors, and the same six texts are shown
        // again.
        retry(home.getWindow().getDecorView());
        AppRunner.settle();
        assertEquals(List.of("Lumen Energy", "Gold sponsor", "Tejo Cloud", "Silver sponsor", "Nazare Data", "Media partner"),
                AppRunner.texts(home.findViewById(AppResources.Id.recycler_view)));

        server.failing = call -> "sponsor".equals(call.query.get("type"));
        // A failed sponsors pull ends and shows the server error text; an empty answer then shows
        // the "coming soon" text.
        assertFalse(pull(home));
        assertTrue(AppRunner.texts(home.findViewById(AppResources.Id.main_view)).contains("Server is not responding. Please try again later."));
        server.failing = null;
        server.data.getAsJsonObject("listing").add("sponsors", new JsonArray());
        assertFalse(pull(home));
        assertTrue(AppRunner.texts(home.findViewById(AppResources.Id.main_view)).contains("coming soon"));
    }
}
