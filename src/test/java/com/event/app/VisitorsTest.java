/*
 * Robolectric tests of the Visitors tab of event 101, driven as a user would drive it. Each test
 * starts from AppSession.freshServer and reaches the tab as Ana through AppSession.home and
 * select. It then types into search_visitor, clicks rows and buttons, and calls the fragment's
 * scroll and refresh listeners directly. Every asynchronous step is followed by AppRunner.settle
 * or waitFor before anything is asserted. Results are checked in three places: the texts in the
 * view tree, the calls the ApiServer recorded (read through AppSession.last) and the connection
 * records kept in server.data. The failing predicate on the server makes chosen calls fail.
 */
package com.event.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.ListView;

import com.activity.ChatActivity;
import com.activity.MainActivity;
import com.activity.VBCard;
import com.activity.WebViewOpen;
import com.app.res.AppResources;
import com.app.res.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.syravel.events.ConnectionItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.ApiServer;
import stubs.server.AppRunner;
import stubs.server.Call;
import stubs.server.Json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VisitorsTest {

    /** Signed in as Ana: from the start, picks the Lisbon event and taps the Visitors tab. */
    private static MainActivity visitors(ApiServer server) {
        // The tab is found by its label "Visitors", and every test passes through here, so each
        // one assumes that Ana can reach the home of event 101.
        return AppSession.select(AppSession.home(server, "ana.silva@mail.example"), "Visitors");
    }

    /** The first row that a search of the visitors for name lists. */
    private static View row(MainActivity home, String name) {
        EditText search = home.findViewById(AppResources.Id.search_visitor);
        search.setText(name);
        // Sends the keyboard's search action; settle then lets the request answer and the list
        // refill before the first row is read.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppRunner.settle();
        ListView list = home.findViewById(AppResources.Id.speaker_and_visitor_list);
        // getChildAt counts only laid-out rows, so this is the first visible row. It is null when
        // nothing matches, and the callers then throw.
        return list.getChildAt(0);
    }

    /** The card of the visitor that a search for name finds, opened from its row. */
    private static VBCard card(MainActivity home, String name) {
        // Only the visitor_profile area inside the row opens the card; the cast throws if the
        // activity started by the click is not a VBCard.
        row(home, name).findViewById(AppResources.Id.visitor_profile).performClick();
        return (VBCard) AppSession.started(home);
    }

    private static ImageView connectButton(MainActivity home, String name) {
        // Searches afresh on every call, so a button read after a click comes from a newly bound
        // row and shows its current icon.
        return row(home, name).findViewById(AppResources.Id.connect_btn);
    }

    /** The requests that the server keeps from sender to receiver. */
    private static List<JsonObject> requests(ApiServer server, String sender, String receiver) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement e : server.data.getAsJsonArray("connections")) {
            JsonObject c = e.getAsJsonObject();
            // A request counts only while pending (status "0") and only for event 101; sender and
            // receiver are user ids compared as strings, such as "501" and "502".
            if (Json.str(c, "sender").equals(sender) && Json.str(c, "receiver").equals(receiver)
                    && Json.str(c, "status").equals("0") && Json.str(c, "event").equals("101")) {
                found.add(c);
            }
        }
        return found;
    }

    private static List<String> texts(Activity activity) {
        // Reads the whole decor view, so toolbar titles and list footers such as "No More Result"
        // count along with the rows.
        return AppRunner.texts(activity.getWindow().getDecorView());
    }

    @Test
    public void browsesPageByPageAndSearchesByName() {
        ApiServer server = AppSession.freshServer();
        // Alice's large photo fails: her own row shows her plain photo instead
        for (JsonElement e : server.data.getAsJsonObject("visitors").getAsJsonArray("people")) {
            // Only visitor 621 gets the alice image address, so the failure set below can reach no
            // other row.
            if (Json.str(e.getAsJsonObject(), "id").equals("621")) {
                e.getAsJsonObject().addProperty("profile_picture", server.imageUrl("alice"));
            }
        }
        // The predicate is tested against each recorded Call and stays set for the rest of this
        // test, so every large request for alice fails while the plain one succeeds.
        server.failing = call -> call.path.equals("/images/alice.png") && "large".equals(call.query.get("type"));
        MainActivity home = visitors(server);
        ListView list = home.findViewById(AppResources.Id.speaker_and_visitor_list);
        // When the ListView has a footer, getAdapter returns a wrapper whose count includes that
        // footer, so the footer is subtracted; 30 rows make the first page.
        assertEquals(30, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertTrue(texts(home).toString(), texts(home).contains("Alice Antunes"));
        AppRunner.settle();
        ImageView alice = list.getChildAt(0).findViewById(AppResources.Id.profile_pic);
        // Compared by simple name because Picasso's drawable class is not public; any
        // PicassoDrawable shows that an image, here the plain one, was set.
        assertEquals("PicassoDrawable", alice.getDrawable().getClass().getSimpleName());
        Call page = AppSession.last(server, "/index.php/v1/event/visitors/");
        assertEquals("101", page.query.get("id"));
        assertEquals("1", page.query.get("page"));

        // scrolled to the end, the next page comes
        AbsListView.OnScrollListener scrolling = (AbsListView.OnScrollListener) home.getSupportFragmentManager().getFragments().get(0);
        list.setSelection(list.getAdapter().getCount() - 1);
        // Five visible rows starting at count - 5 end on the last row, which stands for a list
        // scrolled to its end before the scroll stops.
        scrolling.onScroll(list, list.getAdapter().getCount() - 5, 5, list.getAdapter().getCount());
        scrolling.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        AppRunner.settle();
        assertEquals("2", AppSession.last(server, "/index.php/v1/event/visitors/").query.get("page"));
        // Page 2 brings 6 more rows: 30 + 6 = 36.
        assertEquals(36, list.getAdapter().getCount() - list.getFooterViewsCount());
        scrolling.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        AppRunner.settle();
        list.setSelection(list.getAdapter().getCount() - 1);
        AppRunner.settle();
        // Stopping again at the end after the short second page, and showing the last row, leads
        // to the "No More Result" footer.
        assertTrue(texts(home).toString(), texts(home).contains("No More Result"));

        EditText search = home.findViewById(AppResources.Id.search_visitor);
        search.setText("hugo");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppRunner.settle();
        // The search uses the same visitors endpoint with the text in q, and its single match
        // replaces the 36 browsed rows instead of joining them.
        assertEquals("hugo", AppSession.last(server, "/index.php/v1/event/visitors/").query.get("q"));
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertTrue(texts(home).toString(), texts(home).contains("Hugo Dias"));

        search.setText("nobody");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppRunner.settle();
        assertTrue(texts(home).toString(), texts(home).contains("No Attendee Found"));
    }

    /** Stops scrolling at the end of the list; the fragment asks for the next page, if any. */
    private static void scrollToTheEnd(MainActivity home, ListView list) {
        AbsListView.OnScrollListener scrolling = (AbsListView.OnScrollListener) home.getSupportFragmentManager().getFragments().get(0);
        int count = list.getAdapter().getCount();
        // With count 36, the five visible rows are 31 to 35, so the last visible row is the list's
        // last index.
        scrolling.onScroll(list, count - 5, 5, count);
        scrolling.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        AppRunner.settle();
    }

    @Test
    public void findsTwoWordsEndingInASpaceAndAFriendsRowOpensTheChat() {
        ApiServer server = AppSession.freshServer();
        MainActivity home = visitors(server);
        ListView list = home.findViewById(AppResources.Id.speaker_and_visitor_list);
        EditText search = home.findViewById(AppResources.Id.search_visitor);
        search.setText("Hugo Dias ");
        // The clear button is clicked while the field still holds text, and the server receives
        // the search trimmed to "Hugo Dias" as q.
        home.findViewById(AppResources.Id.clearable_button_clear).performClick();
        AppRunner.settle();
        assertEquals("Hugo Dias", AppSession.last(server, "/index.php/v1/event/visitors/").query.get("q"));
        assertTrue(texts(home).toString(), texts(home).contains("Hugo Dias"));

        search.setText("Carla Mendes ");
        // A trailing space before the search key still finds exactly one row.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppRunner.settle();
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
        // Clicking Carla's row starts ChatActivity rather than a card, with the connection id
        // "9001" in the extra id.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("9001", chat.getStringExtra("id"));
    }

    @Test
    public void aFailedPageIsAskedAgainAndAFailedOrEmptyRefreshStopsTheSpinner() {
        ApiServer server = AppSession.freshServer();
        MainActivity home = visitors(server);
        ListView list = home.findViewById(AppResources.Id.speaker_and_visitor_list);
        // Only page 2 fails, so the first scroll's page is lost. After failing is cleared, the
        // same scroll must ask for page 2 again to reach 36 rows.
        server.failing = call -> "2".equals(call.param("page"));
        scrollToTheEnd(home, list);
        server.failing = null;
        scrollToTheEnd(home, list);
        assertEquals(36, list.getAdapter().getCount() - list.getFooterViewsCount());

        // pulled down while the server fails, then while nobody attends
        SwipeRefreshLayout refresh = home.findViewById(AppResources.Id.refresh_layout);
        SwipeRefreshLayout.OnRefreshListener visitors = (SwipeRefreshLayout.OnRefreshListener) home.getSupportFragmentManager().getFragments().get(0);
        // Now every visitors request fails, page 1 of the refresh included.
        server.failing = call -> call.path.startsWith("/index.php/v1/event/visitors/");
        // The spinner is switched on by hand because onRefresh is called directly rather than
        // through a pull; waitFor then needs the fragment to switch it off, even when the request
        // fails.
        refresh.setRefreshing(true);
        visitors.onRefresh();
        AppRunner.waitFor(() -> !refresh.isRefreshing());
        assertEquals(View.VISIBLE, list.getVisibility());
        server.failing = null;
        // Events are removed from both the users store and the visitor list, so the refresh that
        // follows has no one attending to show.
        for (JsonElement person : server.users.all()) {
            person.getAsJsonObject().remove("events");
        }
        for (JsonElement person : server.data.getAsJsonObject("visitors").getAsJsonArray("people")) {
            person.getAsJsonObject().remove("events");
        }
        refresh.setRefreshing(true);
        visitors.onRefresh();
        AppRunner.waitFor(() -> !refresh.isRefreshing());
        assertTrue(texts(home).toString(), texts(home).contains("No Attendee Found"));
    }

    @Test
    public void showsAVisitorsCardWithTheBioAndItsLinks() {
        ApiServer server = AppSession.freshServer();
        VBCard card = card(visitors(server), "Filipa");
        List<String> texts = texts(card);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Filipa Almeida", "Engineer", "Atlantic Labs",
                "\"Visiting for the talks on robots.\"", "Lisbon, Portugal", "filipa.almeida@mail.example", "Connect")));
        // Checked on the last call to that path, so a later bio call would be the one compared.
        Call bio = AppSession.last(server, "/index.php/v2/auth/");
        assertEquals("encode_601", bio.form.get("user"));

        // Each profile button starts an activity that carries the profile address in the extra
        // url.
        card.findViewById(R.id.fb_login_button).performClick();
        assertEquals("https://www.facebook.com/filipa.almeida",
                shadowOf(card).getNextStartedActivity().getStringExtra("url"));
        card.findViewById(R.id.linkedin_login_btn).performClick();
        assertEquals("https://www.linkedin.com/in/filipa-almeida",
                shadowOf(card).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void opensTheWebPageAndHandsFacebookToItsApp() {
        ApiServer server = AppSession.freshServer();
        VBCard card = card(visitors(server), "Filipa");
        card.findViewById(R.id.linkedin_login_btn).performClick();
        // The LinkedIn address opens inside WebViewOpen's webView, and "Event App" is among the
        // page's texts.
        WebViewOpen page = (WebViewOpen) AppSession.started(card);
        assertEquals("https://www.linkedin.com/in/filipa-almeida",
                shadowOf((WebView) page.findViewById(AppResources.Id.webView)).getLastLoadedUrl());
        assertTrue(texts(page).toString(), texts(page).contains("Event App"));

        // without the Facebook app, the page goes to the browser; with it, to the app
        card.findViewById(R.id.fb_login_button).performClick();
        WebViewOpen facebook = (WebViewOpen) AppSession.started(card);
        // Without the app, WebViewOpen hands the address to another activity as its data and
        // finishes itself.
        assertEquals("https://www.facebook.com/filipa.almeida", shadowOf(facebook).getNextStartedActivity().getDataString());
        assertTrue(facebook.isFinishing());
        PackageInfo app = new PackageInfo();
        app.packageName = "com.facebook.katana";
        app.versionCode = 4000000;
        shadowOf(card.getPackageManager()).installPackage(app);
        card.findViewById(R.id.fb_login_button).performClick();
        assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/filipa.almeida",
                shadowOf(AppSession.started(card)).getNextStartedActivity().getDataString());
    }

    @Test
    public void sendsConnectionRequestsFromTheListAndTheCard() {
        ApiServer server = AppSession.freshServer();
        MainActivity home = visitors(server);
        // Tapping Bruno's connect button stores a pending request from 501 to 502, whose message
        // is built from his name and the event title.
        connectButton(home, "Bruno").performClick();
        AppRunner.settle();
        assertEquals("Your request has been sent successfully to Bruno Costa", ShadowToast.getTextOfLatestToast());
        assertEquals("Hi Bruno Costa, As both of us are attending Lisbon Tech Expo 2027, I would like to meet you during this event.",
                Json.str(requests(server, "501", "502").get(0), "message"));
        // Searching again rebinds the row, whose button then shows the pending drawable; a second
        // tap gives the "Request Pending" toast.
        ImageView button = connectButton(home, "Bruno");
        assertEquals(AppResources.Drawable.pending, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.performClick();
        assertEquals("Request Pending", ShadowToast.getTextOfLatestToast());

        // a friend's button opens the chat with them
        connectButton(home, "Carla").performClick();
        // The connection travels as a serializable ConnectionItem under "Connection_Pending_model"
        // and carries the id "9001".
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals("9001", ((ConnectionItem) chat.getSerializableExtra("Connection_Pending_model")).connectionId);

        VBCard card = card(home, "Clara");
        Button send = card.findViewById(R.id.send_message);
        // From Clara's card, send_message makes one pending request from 501 to 623 and turns the
        // button's text to "Pending".
        send.performClick();
        AppRunner.settle();
        assertEquals("Pending", send.getText().toString());
        assertEquals(1, requests(server, "501", "623").size());
        AppSession.up(card);
        assertEquals(5552, shadowOf(card).getResultCode());
        // Robolectric does not hand results back on its own, so the card's result code 5552 and
        // its intent are fed to home with receiveResult; the list then holds 30 rows.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, 5552, shadowOf(card).getResultIntent());
        AppRunner.settle();
        ListView list = home.findViewById(AppResources.Id.speaker_and_visitor_list);
        assertEquals(30, list.getAdapter().getCount() - list.getFooterViewsCount());
    }

    @Test
    public void refusesRequestsWithTheCodesDialogs() {
        ApiServer server = AppSession.freshServer();
        MainActivity home = visitors(server);
        // A dailyLimit of 0 makes the request from Clara's card meet the "Limit exceed!!" dialog.
        server.data.getAsJsonObject("visitors").addProperty("dailyLimit", 0);
        VBCard card = card(home, "Clara");
        card.findViewById(R.id.send_message).performClick();
        AppRunner.settle();
        List<String> dialog = AppSession.dialogTexts();
        assertTrue(dialog.toString(), dialog.containsAll(Arrays.asList("Limit exceed!!", "You have exhausted your daily limit")));

        server.data.getAsJsonObject("visitors").addProperty("dailyLimit", 10);
        // Without Ana's city her profile counts as incomplete, and the connect button in the list
        // then brings the complete-profile dialog.
        server.users.byEmail("ana.silva@mail.example").remove("city");
        connectButton(home, "Bruno").performClick();
        AppRunner.settle();
        dialog = AppSession.dialogTexts();
        assertTrue(dialog.toString(), dialog.containsAll(Arrays.asList("Please complete your profile!!",
                "To make connection's you need to complete your profile", "Complete", "Cancel")));
        // Neither refusal may leave a pending request in the server's data.
        assertEquals(0, requests(server, "501", "502").size() + requests(server, "501", "623").size());
    }
}
