/*
 * Drives an event's exhibitor and product screens under Robolectric against the ApiServer from
 * AppSession.freshServer(), then reads the server's JSON data back to check what the app sent.
 * Each test opens a tab by its title through the shared home activity and waits until its list
 * shows an exact row count. It then taps, scrolls or pulls, and checks both the views and the
 * server's recorded requests. Failures are injected by setting server.failing to a predicate over
 * incoming calls and are lifted by setting it back to null. The products helpers first select the
 * Exhibitors screen's second tab, so open() must already have shown that screen.
 */
package com.event.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.Fragment.ProductListFragment;
import com.activity.Fragment.ExhibitorProductList;
import com.activity.MainActivity;
import com.activity.VBCard;
import com.app.res.AppResources;
import com.app.res.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stubs.server.ApiServer;
import stubs.server.AppRunner;
import stubs.server.Json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExhibitorsTest {
    /**
     * Rebuilt before every test; tests edit server.data and server.users directly, and the app
     * sees those edits on its next request.
     */
    private ApiServer server;
    /**
     * The event home that every tab opens in; open() replaces the fragment in main_view, so views
     * fetched earlier belong to whichever tab was opened last.
     */
    private MainActivity home;

    /** Signed in, picks the first event from the event list and opens that event's home. */
    @Before
    public void openTheEvent() {
        server = AppSession.freshServer();
        home = AppSession.home(server, "ana.silva@mail.example");
    }

    /** Taps the event home's tab with this title; its screen. */
    private View open(String title) {
        AppSession.select(home, title);
        // The result is the root view of whatever fragment sits in main_view after the select,
        // that is, the tab just chosen.
        return home.getSupportFragmentManager().findFragmentById(AppResources.Id.main_view).getView();
    }

    /** The screen's list, once it shows this many rows. */
    private static ListView list(View screen, int rows) {
        ListView list = (ListView) screen.findViewById(AppResources.Id.speaker_and_visitor_list);
        // Footer views are subtracted because a paging list can hold a loading footer. For
        // example, 30 rows plus one footer gives getCount() 31, yet matches rows == 30. The wait
        // needs the exact number, so a list holding more rows than asked for also never matches.
        AppRunner.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == rows);
        // Settling after the wait lets pending layout finish, so the row views exist before
        // AppSession.row looks for them.
        AppRunner.settle();
        return list;
    }

    /** Taps the view and waits until the answer has done what the condition sees. */
    private static void tap(View view, BooleanSupplier done) {
        view.performClick();
        // The click only starts the request, so asserting at once would still see the old state;
        // the condition is polled until the answer has been applied.
        AppRunner.waitFor(done);
        AppRunner.settle();
    }

    private JsonArray requests() {
        // Both contact requests and bookmarks land in this array of the server's exhibitors data,
        // which is why the bookmark test also reads it.
        return server.data.getAsJsonObject("exhibitors").getAsJsonArray("requests");
    }

    private static int icon(View row) {
        ImageView button = (ImageView) row.findViewById(AppResources.Id.connect_btn);
        // Gives the resource id that the button's drawable was created from, which is how
        // exhibitor_unchk is told apart from exhibitor_chk.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listsAllExhibitorsAndSendsAContactRequest() {
        // The first page of the exhibitor list holds exactly 30 rows.
        ListView exhibitors = list(open("Exhibitors"), 30);
        View row = AppSession.row(exhibitors, "Atlas Wind");
        assertTrue(AppRunner.texts(row).contains("Booth# A2"));
        assertEquals(AppResources.Drawable.exhibitor_unchk, icon(row));

        // The success toast marks the server's answer. The row is found again afterwards because
        // the list may have rebuilt its row views.
        tap(row.findViewById(AppResources.Id.connect_btn), () -> "Successfully sent".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(AppResources.Drawable.exhibitor_chk, icon(AppSession.row(exhibitors, "Atlas Wind")));
        assertEquals(1, requests().size());
        JsonObject request = requests().get(0).getAsJsonObject();
        // The saved request pairs the signed-in user's id 501 with the tapped exhibitor's id 202.
        assertEquals("501", Json.str(request, "user"));
        assertEquals("202", Json.str(request, "exhibitor"));
    }

    @Test
    public void refusesAContactRequestForAnIncompleteProfileOrOverTheDailyLimit() {
        // Without a city the profile counts as incomplete, and the connect tap stops at a dialog
        // instead of sending.
        server.users.byId("501").remove("city");
        ListView exhibitors = list(open("Exhibitors"), 30);
        tap(AppSession.row(exhibitors, "Atlas Wind").findViewById(AppResources.Id.connect_btn), () -> AppSession.dialogTexts() != null);
        assertTrue(AppSession.dialogTexts().contains("Please complete your profile!!"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRunner.settle();
        assertNull(AppSession.dialogTexts());

        // The profile is complete again, but a daily limit of 0 leaves no request allowed, so the
        // second tap reaches the limit dialog instead.
        server.users.byId("501").addProperty("city", "Lisbon");
        server.data.getAsJsonObject("exhibitors").addProperty("dailyLimit", 0);
        tap(AppSession.row(exhibitors, "Atlas Wind").findViewById(AppResources.Id.connect_btn), () -> AppSession.dialogTexts() != null);
        assertTrue(AppSession.dialogTexts().contains("You have exhausted your daily limit"));
        // Neither refusal writes a request or turns the icon to checked.
        assertEquals(0, requests().size());
        assertEquals(AppResources.Drawable.exhibitor_unchk, icon(AppSession.row(exhibitors, "Atlas Wind")));
    }

    /** The Products tab of the Exhibitors screen. */
    private Fragment productsTab() {
        View screen = open("Exhibitors");
        ((TabLayout) screen.findViewById(AppResources.Id.tabs)).getTabAt(1).select();
        AppRunner.settle();
        Fragment products = null;
        // Keeps the last ProductListFragment among the Exhibitors screen's child fragments; the
        // result stays null if none is present.
        for (Fragment tab : home.getSupportFragmentManager().findFragmentById(AppResources.Id.main_view).getChildFragmentManager().getFragments()) {
            products = tab instanceof ProductListFragment ? tab : products;
        }
        return products;
    }

    /** Taps the first product; its exhibitors' screen. */
    private ExhibitorProductList firstProduct(ListView products) {
        // Robolectric records a started activity instead of launching it, so the intent is read
        // from the shadow and the activity is built by hand, with setup() taking it through its
        // lifecycle.
        products.performItemClick(products.getChildAt(0), 0, 0);
        Intent started = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(ExhibitorProductList.class, started).setup().get();
    }

    @Test
    public void filtersProductsAndPagesAProductsExhibitors() {
        View products = productsTab().getView();
        ListView list = list(products, 4);
        // Each product row shows its name and its exhibitor count, in the order the server returns
        // them.
        assertEquals("[Renewable Energy, 31, Smart Home, 4, Cloud Software, 2, Robotics, 0]", AppRunner.texts(list).toString());

        EditText search = (EditText) products.findViewById(R.id.search_exhibitors);
        // The uppercase query still matches "Smart Home", so the search ignores case.
        search.setText("HOME");
        AppRunner.settle();
        assertEquals("[Smart Home, 4]", AppRunner.texts(list).toString());
        // The clear button empties the search and brings back all four products.
        products.findViewById(AppResources.Id.clearable_button_clear).performClick();
        AppRunner.settle();
        assertEquals(4, list.getAdapter().getCount());

        // The first product counts 31 exhibitors: page one shows 30 of them, and the scroll below
        // fetches the 31st.
        ExhibitorProductList productList = firstProduct(list);
        View page = productList.getWindow().getDecorView();
        ListView exhibitors = list(page, 30);
        assertTrue(AppRunner.texts(page).contains("Renewable Energy"));
        // Selecting the last row and then reporting an idle scroll state is what asks for the next
        // page; list(page, 31) waits until it is appended.
        exhibitors.setSelection(29);
        AppRunner.settle();
        productList.onScrollStateChanged(exhibitors, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        list(page, 31);
        // a tap on an exhibitor opens its website
        View row = AppSession.row(exhibitors, "Lagos Light");
        exhibitors.performItemClick(row, exhibitors.getPositionForView(row), 0);
        // Tapping an exhibitor row starts an activity whose data is that exhibitor's website.
        assertEquals("https://lagos-light.example", shadowOf(productList).getNextStartedActivity().getDataString());
    }

    @Test
    public void productsAndTheirExhibitorsEndAFailedOrEmptyRefresh() {
        Fragment products = productsTab();
        ListView list = list(products.getView(), 4);
        // Every listing call now fails. pull() reports whether the spinner is still on, so false
        // means the failed answer ended the refresh.
        server.failing = call -> call.path.startsWith("/index.php/listing/");
        assertFalse(pull(products));
        assertTrue(AppRunner.texts(products.getView()).contains("Server is not responding. Please try again later."));
        server.failing = null;
        // Once calls succeed again, a pull shows the list and removes the error text.
        assertFalse(pull(products));
        assertTrue(list.isShown());
        assertFalse(AppRunner.texts(products.getView()).contains("Server is not responding. Please try again later."));

        ExhibitorProductList productList = firstProduct(list);
        ListView exhibitors = list(productList.getWindow().getDecorView(), 30);
        // the second page fails: the thirty rows stay
        server.failing = call -> call.path.startsWith("/index.php/listing/");
        exhibitors.setSelection(29);
        AppRunner.settle();
        productList.onScrollStateChanged(exhibitors, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        AppRunner.settle();
        // A failed next page leaves the list on screen.
        assertTrue(exhibitors.isShown());
        // A pull while the listing still fails also stops spinning.
        assertFalse(pull(productList, productList.getWindow().getDecorView()));
        server.failing = null;
        // With every exhibitor's product list emptied, the product has no exhibitors, and that
        // empty refresh must end too.
        for (JsonElement exhibitor : server.data.getAsJsonObject("exhibitors").getAsJsonArray("exhibitors")) {
            exhibitor.getAsJsonObject().add("products", new JsonArray());
        }
        assertFalse(pull(productList, productList.getWindow().getDecorView()));
    }

    @Test
    public void aSwipeToProductsSelectsItsTab() {
        View screen = open("Exhibitors");
        ((ViewPager) screen.findViewById(AppResources.Id.viewpager)).setCurrentItem(1);
        AppRunner.settle();
        TabLayout tabs = screen.findViewById(AppResources.Id.tabs);
        assertEquals("Products", String.valueOf(tabs.getTabAt(tabs.getSelectedTabPosition()).getText()));
    }

    @Test
    public void bookmarksAnExhibitorFromItsCard() {
        ListView exhibitors = list(open("Exhibitors"), 30);
        // The tap opens the exhibitor's card activity, taken from the recorded intent just below.
        exhibitors.performItemClick(AppSession.row(exhibitors, "Sunlit Energy"), 0, 0);
        Intent started = shadowOf(home).getNextStartedActivity();
        VBCard card = Robolectric.buildActivity(VBCard.class, started).setup().get();
        // On the card, the send_message view is the bookmark button, and its text shows the
        // bookmark state.
        TextView button = (TextView) card.findViewById(R.id.send_message);
        assertTrue(AppRunner.texts(card.getWindow().getDecorView()).contains("Booth# A1"));
        assertEquals("Add Bookmark", button.getText().toString());
        // The button text changes once the server answers, and the stored request carries this
        // exhibitor's id, 201.
        tap(button, () -> "Bookmarked".equals(button.getText().toString()));
        assertEquals("201", Json.str(requests().get(0).getAsJsonObject(), "exhibitor"));
        // Going up finishes the card with a result. Robolectric does not deliver that result by
        // itself, so it is passed to home with receiveResult, after which the list row shows the
        // checked icon.
        AppSession.up(card);
        shadowOf(home).receiveResult(started, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        AppRunner.settle();
        assertEquals(AppResources.Drawable.exhibitor_chk, icon(AppSession.row(exhibitors, "Sunlit Energy")));

        // My Exhibitors now lists exactly the one bookmark.
        ListView bookmarks = list(open("My Exhibitors"), 1);
        bookmarks.performItemClick(AppSession.row(bookmarks, "Sunlit Energy"), 0, 0);
        VBCard again = Robolectric.buildActivity(VBCard.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // A new card for the same exhibitor opens already showing "Bookmarked".
        assertEquals("Bookmarked", ((TextView) again.findViewById(R.id.send_message)).getText().toString());
    }

    /** Pulls the screen's list down: it refreshes; whether it still spins once the answer is in. */
    private static boolean pull(Object screen, View view) {
        // The layout is set to refreshing as a real pull would leave it. onRefresh() is then
        // called directly, so the screen passed in must be its own OnRefreshListener or the cast
        // throws.
        SwipeRefreshLayout layout = view.findViewById(AppResources.Id.refresh_layout);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) screen).onRefresh();
        AppRunner.settle();
        return layout.isRefreshing();
    }

    private static boolean pull(Fragment screen) {
        // Fragments pass their own root view as the view that holds refresh_layout.
        return pull(screen, screen.getView());
    }

    @Test
    public void myExhibitorsEndTheirPagingAndRefreshes() {
        // Seeds 30 bookmarks for user 501, with exhibitor ids 201 to 230, which fills the first
        // page exactly.
        for (int i = 0; i < 30; i++) {
            requests().add(Json.obj("user", "501", "exhibitor", String.valueOf(201 + i), "event", "101", "status", "1", "date", "2027-01-01"));
        }
        View view = open("My Exhibitors");
        Fragment screen = home.getSupportFragmentManager().findFragmentById(AppResources.Id.main_view);
        ListView bookmarks = list(view, 30);
        // the second page comes back empty: the thirty rows stay
        bookmarks.setSelection(29);
        AppRunner.settle();
        ((AbsListView.OnScrollListener) screen).onScrollStateChanged(bookmarks, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        AppRunner.settle();
        // The last call to the bookmarks endpoint asked for page 2, and its empty answer left the
        // 30 rows as they were.
        assertEquals("2", AppSession.last(server, "/index.php/v1/event/exhibitors/").param("page"));
        assertTrue(bookmarks.isShown());
        assertEquals(30, bookmarks.getAdapter().getCount() - bookmarks.getFooterViewsCount());

        // A pull while the endpoint fails must still end its spinner.
        server.failing = call -> call.path.startsWith("/index.php/v1/event/exhibitors/");
        assertFalse(pull(screen));
        // no row of the emptied list is left to tap
        for (int i = 0; i < bookmarks.getChildCount(); i++) {
            bookmarks.performItemClick(bookmarks.getChildAt(i), i, 0);
        }
        server.failing = null;
        // an answer without a list: the sign-in has lapsed
        String token = Json.str(server.users.byId("501"), "token");
        server.users.byId("501").addProperty("token", "lapsed");
        assertFalse(pull(screen));
        server.users.byId("501").addProperty("token", token);
        // Removes index 0 until the array is empty, since each removal shifts the remaining
        // entries down.
        while (requests().size() > 0) {
            requests().remove(0);
        }
        assertFalse(pull(screen));
        // With no bookmarks on the server, the screen shows its empty-list text.
        assertTrue(AppRunner.texts(view).contains("No exhibitors found"));
    }
}
