/*
 * Robolectric tests for the connections screen: its three swipeable lists (friends, pending
 * requests and a third list), paging, confirming and declining requests, and refresh failures.
 * Each test takes a fresh stub server, adds or removes records in its JSON data, and can make
 * chosen calls fail through its failing predicate. It then signs a user into the home screen and
 * picks the Connections menu entry. The helpers swipe to a page, wait for the server's answers and
 * look up raw server records, so the asserts can check both the views and what was sent.
 */
package com.event.app;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.activity.ChatActivity;
import com.activity.Fragment.VisitorListFragment;
import com.activity.MainActivity;
import com.app.res.AppResources;
import com.syravel.events.ConnectionItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.ApiServer;
import stubs.server.AppRunner;
import stubs.server.Call;
import stubs.server.Json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectionsTest {

    /** Runs the app until the condition holds (the server's answers have been delivered). */
    static void await(BooleanSupplier condition) {
        AppRunner.waitFor(condition);
        AppRunner.settle();
    }

    /**
     * Waits until the toast count passes before, so passing 0 waits for the first toast of the
     * test.
     */
    static void awaitToast(int before) {
        await(() -> ShadowToast.shownToastCount() > before);
    }

    /** Swipes the connections screen to its page at position, and gives the page's view. */
    static View page(MainActivity home, int position) {
        // The pager must be moved before the fragments are searched, because a page's view exists
        // only once the pager has built it.
        ViewPager pager = home.findViewById(AppResources.Id.viewpager);
        pager.setCurrentItem(position);
        AppRunner.settle();
        // The tab strip must follow the pager, so a wrong selected tab fails here rather than in a
        // later lookup.
        assertEquals(position, ((TabLayout) home.findViewById(AppResources.Id.tabs)).getSelectedTabPosition());
        Fragment tabs = home.getSupportFragmentManager().findFragmentById(AppResources.Id.main_view);
        // Position indexes this array: 0 is the friends page, 1 the pending requests page and 2
        // the third list; the page is found by its class among the child fragments of the fragment
        // in main_view.
        Class<?>[] pages = {com.activity.Fragment.ConnectionFragment.class,
                com.activity.Fragment.PendingRequestFragment.class, com.activity.Fragment.ConnectionsFragment.class};
        for (Fragment fragment : tabs.getChildFragmentManager().getFragments()) {
            if (pages[position].isInstance(fragment)) {
                return fragment.getView();
            }
        }
        // Reached when no child fragment has the class for that position, for example when the
        // page has not been built.
        throw new AssertionError("no page " + position);
    }

    static RecyclerView list(View page) {
        return page.findViewById(AppResources.Id.list_by_recycler);
    }

    @Test
    public void listsTheConnectionsPageByPageAndOpensTheChat() {
        ApiServer server = AppSession.freshServer();
        // Adds 30 accepted connections, ids 9601 to 9630, whose senders 601 to 630 are all sent to
        // user 501.
        for (int id = 601; id <= 630; id++) {
            server.data.getAsJsonArray("connections").add(Json.obj("id", "9" + id, "sender", "" + id, "receiver", "501",
                    "event", "101", "status", "1", "message", "Nice to meet you", "date", "2027-03-09 09:00:00"));
        }
        // Carla's large photo fails: her row falls back to her plain photo
        server.users.byId("503").addProperty("profile_picture", server.imageUrl("carla"));
        // Only the request for the large image fails, so the row's later request for the same file
        // without a type parameter gets an answer.
        server.failing = call -> call.path.equals("/images/carla.png") && "large".equals(call.query.get("type"));
        MainActivity home = AppSession.home(server, "ana.silva@mail.example");
        AppSession.select(home, "Connections");
        RecyclerView friends = list(page(home, 0));
        await(() -> friends.getAdapter().getItemCount() > 0);
        assertEquals(30, friends.getAdapter().getItemCount());
        // The last request for that image has no query, which shows the row fell back to the plain
        // photo after the large one failed.
        assertTrue(AppSession.last(server, "/images/carla.png").query.isEmpty());
        // The first row is connection 9001, which comes from the fresh server's own data and not
        // from the 30 added above, since those all carry the message "Nice to meet you".
        assertEquals("[Carla Mendes, Thanks for the heads-up., 09 March, 1]", AppRunner.texts(friends.getChildAt(0)).toString());
        assertEquals("1", AppSession.last(server, "connect", "friends").param("page"));

        // Scrolling far past the end makes the list ask for page 2; the count then goes from 30 to
        // 32.
        friends.scrollBy(0, 100000);
        await(() -> friends.getAdapter().getItemCount() > 30);
        assertEquals("2", AppSession.last(server, "connect", "friends").param("page"));
        assertEquals(32, friends.getAdapter().getItemCount());

        friends.scrollToPosition(0);
        AppRunner.settle();
        friends.getChildAt(0).performClick();
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The tapped row's model travels to the chat as a serializable extra under this key.
        ConnectionItem carla = (ConnectionItem) chat.getSerializableExtra("Connection_Pending_model");
        assertEquals("9001", carla.connectionId);
        assertEquals("Carla Mendes", carla.name);

        RecyclerView support = list(page(home, 2));
        await(() -> support.getAdapter().getItemCount() > 0);
        assertEquals(1, support.getAdapter().getItemCount());
        assertTrue(AppRunner.texts(support).contains("Expo Help Desk"));
    }

    @Test
    public void withNoConnectionsTheMessageOpensTheVisitors() {
        ApiServer server = AppSession.freshServer();
        MainActivity home = AppSession.home(server, "bruno.costa@mail.example");
        AppSession.select(home, "Connections");
        // This user has no connections on the fresh server, so the friends page shows its default
        // message instead of rows.
        View empty = page(home, 0).findViewById(AppResources.Id.default_connection_msg);
        await(() -> empty.getVisibility() == View.VISIBLE);
        empty.performClick();
        AppRunner.settle();
        boolean visitors = false;
        // The click should have added a VisitorListFragment to the activity's fragments, so any
        // match is enough.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            visitors |= fragment instanceof VisitorListFragment;
        }
        assertTrue(visitors);
    }

    @Test
    public void confirmsOneRequestAndDeclinesAnother() {
        ApiServer server = AppSession.freshServer();
        // With an empty message, request 9004's row shows only a name and a date, as the later
        // assert checks.
        connection(server, "9004").addProperty("message", "");
        MainActivity home = AppSession.home(server, "ana.silva@mail.example");
        AppSession.select(home, "Connections");
        RecyclerView requests = list(page(home, 1));
        await(() -> requests.getAdapter().getItemCount() > 0);
        assertEquals(2, requests.getAdapter().getItemCount());
        assertTrue(AppRunner.texts(requests.getChildAt(0)).contains("Diogo Ferreira"));

        requests.getChildAt(0).findViewById(AppResources.Id.confirm).performClick();
        awaitToast(0);
        assertEquals("You are now connected with Diogo Ferreira", ShadowToast.getTextOfLatestToast());
        // Confirming writes status "1" into the server's record 9003 and drops the row from the
        // requests list.
        assertEquals("1", Json.str(connection(server, "9003"), "status"));
        assertEquals(1, requests.getAdapter().getItemCount());
        // Eva's request, without a message, in the row that showed Diogo's
        assertEquals("[Eva Santos, 09 March]", AppRunner.texts(requests.getChildAt(0)).toString());

        requests.getChildAt(0).findViewById(AppResources.Id.cancel).performClick();
        await(() -> requests.getAdapter().getItemCount() == 0);
        // Declining deletes record 9004 from the server, so the lookup returns null.
        assertNull(connection(server, "9004"));
        assertEquals(0, requests.getAdapter().getItemCount());

        AppSession.select(home, "Connections");
        RecyclerView friends = list(page(home, 0));
        // The confirmed request now counts among the friends, bringing that list to 3.
        await(() -> friends.getAdapter().getItemCount() == 3);
        assertTrue(AppRunner.texts(friends).contains("Diogo Ferreira"));
    }

    @Test
    public void aWithdrawnRequestStaysListed() {
        ApiServer server = AppSession.freshServer();
        MainActivity home = AppSession.home(server, "ana.silva@mail.example");
        AppSession.select(home, "Connections");
        RecyclerView requests = list(page(home, 1));
        await(() -> requests.getAdapter().getItemCount() > 0);
        // The record is deleted on the server after the list has loaded it, so the confirm call
        // fails. The app shows a problem toast and keeps both rows.
        server.data.getAsJsonArray("connections").remove(connection(server, "9003"));
        requests.getChildAt(0).findViewById(AppResources.Id.confirm).performClick();
        awaitToast(0);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Problem while connecting with"));
        assertEquals(2, requests.getAdapter().getItemCount());
    }

    /** The three lists of the connections screen, all built once the middle one shows. */
    static List<Fragment> lists(MainActivity home) {
        // Showing the middle page makes the pager build the pages on both sides of it, since a
        // ViewPager keeps one page beside the current one by default.
        page(home, 1);
        return home.getSupportFragmentManager().findFragmentById(AppResources.Id.main_view).getChildFragmentManager().getFragments();
    }

    /** The pages of the lists that the server was asked for, in order. */
    static List<String> pages(ApiServer server) {
        List<String> pages = new ArrayList<String>();
        for (Call call : server.calls) {
            // Only list requests carry a connect parameter, so image and other calls are skipped;
            // the result's toString, such as "[2, 2]", is what the paging test compares.
            if (call.param("connect") != null) {
                pages.add(call.param("page"));
            }
        }
        return pages;
    }

    @Test
    public void eachListAsksForItsNextPageOnceAndAgainAfterAFailure() {
        ApiServer server = AppSession.freshServer();
        // 30 friends, all but Carla the app's contacts, and 30 requests: the second pages are empty
        for (int id = 601; id <= 628; id++) {
            server.data.getAsJsonArray("connections").add(Json.obj("id", "9" + id, "sender", "" + id, "receiver", "501",
                    "event", "101", "status", "1", "message", "Hello", "date", "2027-03-09 09:00:00"));
            server.data.getAsJsonArray("connections").add(Json.obj("id", "8" + id, "sender", "" + id, "receiver", "501",
                    "event", "101", "status", "0", "message", "Hello", "date", "2027-03-09 09:00:00"));
            server.data.getAsJsonObject("visitors").getAsJsonArray("people").get(id - 601).getAsJsonObject()
                    .addProperty("appContact", "1");
        }
        MainActivity home = AppSession.home(server, "ana.silva@mail.example");
        AppSession.select(home, "Connections");
        List<String> seen = new ArrayList<String>();
        for (int tab = 0; tab < 3; tab++) {
            View page = page(home, tab);
            RecyclerView list = list(page);
            await(() -> list.getAdapter().getItemCount() > 0);
            // Clearing the recorded calls leaves only the calls made while scrolling this tab.
            server.calls.clear();
            server.failing = call -> "2".equals(call.param("page"));
            // scrolled to the end, and on while the next page loads and fails
            list.scrollBy(0, 100000);
            list.scrollBy(0, -50);
            list.scrollBy(0, 50);
            AppRunner.settle();
            // Once page 2 stops failing, more scrolling must ask for it again, exactly once.
            server.failing = null;
            // scrolled on: the failed page comes, empty; then on again
            for (int i = 0; i < 2; i++) {
                list.scrollBy(0, -50);
                list.scrollBy(0, 50);
                AppRunner.settle();
            }
            // the pages asked for, and whether the loading bar still shows
            seen.add(pages(server) + " " + page.findViewById(AppResources.Id.loading_bar).isShown());
        }
        // Each list must have asked for page 2 twice, once failing and once retried, and its
        // loading bar must be hidden afterwards.
        assertEquals(List.of("[2, 2] false", "[2, 2] false", "[2, 2] false"), seen);
    }

    @Test
    public void aFailedRefreshStopsTheSpinnerAndLeavingBeforeTheAnswerIsSafe() {
        ApiServer server = AppSession.freshServer();
        MainActivity home = AppSession.home(server, "ana.silva@mail.example");
        AppSession.select(home, "Connections");
        List<Fragment> lists = lists(home);
        assertEquals(3, lists.size());
        // Every list request fails, so each refresh ends in a failure.
        server.failing = call -> call.param("connect") != null;
        for (Fragment list : lists) {
            ((SwipeRefreshLayout) list.getView().findViewById(AppResources.Id.refresh_layout)).setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) list).onRefresh();
        }
        for (Fragment list : lists) {
            SwipeRefreshLayout refresh = list.getView().findViewById(AppResources.Id.refresh_layout);
            await(() -> !refresh.isRefreshing());
            // After the failure the list stays visible and the loading bar is gone.
            assertEquals(View.VISIBLE, list(list.getView()).getVisibility());
            assertEquals(View.GONE, list.getView().findViewById(AppResources.Id.loading_bar).getVisibility());
        }

        // refreshed again, and the screen is left before the failures come
        for (Fragment list : lists) {
            ((SwipeRefreshLayout.OnRefreshListener) list).onRefresh();
        }
        // The screen is replaced while the refresh failures are still pending; the switch must
        // still complete, with the visitors list in main_view.
        AppSession.select(home, "Visitors");
        assertTrue(home.getSupportFragmentManager().findFragmentById(AppResources.Id.main_view) instanceof VisitorListFragment);
    }

    /**
     * Scans the server's connections array and returns the first record with the given id, or null
     * when none matches; a deleted record is checked this way.
     */
    static com.google.gson.JsonObject connection(ApiServer server, String id) {
        for (com.google.gson.JsonElement e : server.data.getAsJsonArray("connections")) {
            if (Json.str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
