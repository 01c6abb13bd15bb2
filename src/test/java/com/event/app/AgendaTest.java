/*
 * Robolectric tests of an event's Agenda tab: one tab per day, pull-to-refresh reloads of the
 * schedule, reminders set from a list row or from a session's card, and refusals and failures of
 * those requests. Each test starts from a reset server and may change its JSON data. It then
 * drives the real screens and calls AppRunner.settle so requests and UI updates finish before
 * views are read. The helpers walk from the home to the current day's fragment, its ListView row
 * and the row's alarm icon. The server's recorded calls and stored follows show what the app sent.
 */
package com.event.app;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.MainActivity;
import com.activity.VBCard;
import com.app.res.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syravel.events.AgendaDelegate;
import com.syravel.events.AgendaItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.server.ApiServer;
import stubs.server.AppRunner;
import stubs.server.Call;
import stubs.server.Json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AgendaTest {

    /** Signed in as Ana: from the start, picks the Lisbon event; the home opens on its Agenda tab. */
    private static MainActivity home(ApiServer server) {
        return AppSession.home(server, "ana.silva@mail.example");
    }

    /** The day tab that the agenda shows now. */
    private static Fragment day(MainActivity home) {
        // Reads the page the pager shows now. Callers use the fragment's view, so the adapter's
        // getItem must return the page already attached at that position.
        ViewPager pager = home.findViewById(R.id.agenda_view_pager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    private static List<String> texts(View view) {
        return AppRunner.texts(view);
    }

    /** The shown row of the current day whose title is this. */
    private static View row(MainActivity home, String title) {
        return AppSession.row((ListView) day(home).getView().findViewById(R.id.lv_agenda), title);
    }

    private static int alarm(View row) {
        ImageView icon = row.findViewById(R.id.agendaReminder);
        // Returns the resource the icon was created from, so a test can tell the plain alarm
        // drawable from alarm_added without comparing bitmaps.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /** Taps a row's alarm and, in the reminder dialog, the option with this id; the dialog's texts. */
    private static String remind(MainActivity home, String title, int option) {
        row(home, title).findViewById(R.id.agendaReminder).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's texts are read before the tap, because once an option is chosen the dialog
        // closes and dialogTexts would return null.
        String shown = AppSession.dialogTexts().toString();
        dialog.findViewById(option).performClick();
        AppRunner.settle();
        // Every reminder option must close its dialog. A refusal therefore shows as a new latest
        // dialog, which callers read after this returns.
        assertFalse(dialog.isShowing());
        return shown;
    }

    private static int detailCalls(ApiServer server) {
        int count = 0;
        for (Call call : server.calls) {
            // Counts only schedule fetches, by path prefix. Tests compare the count before and
            // after a refresh to prove that exactly one new fetch happened.
            count += call.path.startsWith("/index.php/v1/event/detail/") ? 1 : 0;
        }
        return count;
    }

    private static JsonObject reminder(ApiServer server, String key) {
        // Null when no follow is stored under that key; the daily-limit test relies on this.
        return server.data.getAsJsonObject("eventDetails").getAsJsonObject("follows").getAsJsonObject(key);
    }

    /**
     * The first day is selected on opening, so its sessions show and the second day's do not;
     * selecting tab 1 swaps them.
     */
    @Test
    public void showsOneTabADayAndReloadsOnPull() {
        ApiServer server = AppSession.freshServer();
        MainActivity home = home(server);
        TabLayout tabs = home.findViewById(R.id.tabs_agenda);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Day 2", String.valueOf(tabs.getTabAt(1).getText()));
        List<String> shown = texts(day(home).getView());
        assertTrue(shown.toString(), shown.containsAll(List.of("2027-03-10", "Opening keynote: software that travels",
                "09:30 AM", "10:30 AM", "Building offline-first mobile apps")));
        assertFalse(shown.toString(), shown.contains("Start-up pitch session"));

        tabs.getTabAt(1).select();
        AppRunner.settle();
        shown = texts(day(home).getView());
        assertTrue(shown.toString(), shown.containsAll(List.of("2027-03-11", "Start-up pitch session", "02:00 PM")));
        assertFalse(shown.toString(), shown.contains("Opening keynote: software that travels"));

        // Renames the second day's first session on the server, so the new title after the refresh
        // can only come from a new fetch.
        server.data.getAsJsonObject("eventDetails").getAsJsonObject("details").getAsJsonObject("101")
                .getAsJsonArray("days").get(1).getAsJsonObject().getAsJsonArray("sessions").get(0).getAsJsonObject()
                .addProperty("title", "Start-up pitch final");
        int before = detailCalls(server);
        ((SwipeRefreshLayout.OnRefreshListener) day(home)).onRefresh();
        AppRunner.settle();
        assertEquals(before + 1, detailCalls(server));
        shown = texts(day(home).getView());
        assertTrue(shown.toString(), shown.contains("Start-up pitch final"));
        // There are four sessions over the three days, so home.items holds every day's sessions,
        // not only those of the refreshed tab.
        assertEquals(4, home.items.size());
        assertFalse(((SwipeRefreshLayout) day(home).getView().findViewById(R.id.refresh_layout)).isRefreshing());
    }

    /**
     * Paging the ViewPager to index 2 must move the TabLayout selection with it.
     */
    @Test
    public void aSwipeToADaySelectsItsTab() {
        MainActivity home = home(AppSession.freshServer());
        ((ViewPager) home.findViewById(R.id.agenda_view_pager)).setCurrentItem(2);
        AppRunner.settle();
        TabLayout tabs = home.findViewById(R.id.tabs_agenda);
        assertEquals("Day 3", String.valueOf(tabs.getTabAt(tabs.getSelectedTabPosition()).getText()));
        assertTrue(texts(day(home).getView()).contains("Closing panel: the year ahead"));
    }

    @Test
    public void setsAndChangesAReminderFromTheList() {
        ApiServer server = AppSession.freshServer();
        MainActivity home = home(server);
        String title = "Opening keynote: software that travels";
        assertEquals(R.drawable.alarm, alarm(row(home, title)));
        // The dialog heading tells a new reminder from a change: Set for the first one, Modify
        // once a reminder exists.
        assertTrue(remind(home, title, R.id.ten_minutes).contains("Set Reminder Alert?"));
        Call call = server.calls.get(server.calls.size() - 1);
        // The request names the session in the form field entity, as agenda_ followed by its id.
        assertEquals("agenda_1001", call.form.get("entity"));
        // Ten minutes before the 09:30 AM start gives 09:20; the sixty-minute option below gives
        // 08:30.
        assertEquals("2027-03-10 09:20:00", reminder(server, "501:1001").get("alertTime").getAsString());
        assertEquals("Your reminder is successfully added ", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.alarm_added, alarm(row(home, title)));

        assertTrue(remind(home, title, R.id.sixty_minutes).contains("Modify Reminder Alert?"));
        assertEquals("2027-03-10 08:30:00", reminder(server, "501:1001").get("alertTime").getAsString());

        // the schedule reloaded reports it
        ((SwipeRefreshLayout.OnRefreshListener) day(home)).onRefresh();
        AppRunner.settle();
        // After a reload, the follow flag read back from the server keeps the added icon on the
        // first session only.
        assertEquals("1", home.items.get(0).follow);
        assertEquals(R.drawable.alarm_added, alarm(row(home, title)));
        assertEquals(R.drawable.alarm, alarm(row(home, "Building offline-first mobile apps")));
    }

    /** Taps the session's row: its card shows the session's time, location and speaker, and gets the speaker's designation and company. */
    private static VBCard card(MainActivity home, String title) {
        // The card is started for a result with request code 5553, which the home later uses to
        // reload.
        row(home, title).findViewById(R.id.ll_main).performClick();
        ShadowActivity.IntentForResult next = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(5553, next.requestCode);
        VBCard card = Robolectric.buildActivity(VBCard.class, next.intent).setup().get();
        AppRunner.settle();
        List<String> shown = texts(card.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(List.of(title, "11:00 AM to 12:00 PM",
                "Feira Internacional de Lisboa", "Tom Hughes")));
        // Designation and company travel in the serialized AgendaItem extra rather than as card
        // texts.
        AgendaDelegate speaker = ((AgendaItem) next.intent.getSerializableExtra("agendaModel")).delegates.get(0);
        assertEquals("Engineer", speaker.designation);
        assertEquals("Northsea Apps", speaker.company);
        return card;
    }

    @Test
    public void opensTheSessionCardAndSetsTheReminderThere() {
        ApiServer server = AppSession.freshServer();
        // this session's reminder comes without its status
        server.data.getAsJsonObject("eventDetails").getAsJsonObject("follows").add("501:1002",
                Json.obj("alertTime", "", "venue", "Feira Internacional de Lisboa"));
        MainActivity home = home(server);
        VBCard card = card(home, "Building offline-first mobile apps");
        Intent started = card.getIntent();
        // An empty alertTime counts as no reminder, so the card offers to set one.
        assertTrue(texts(card.getWindow().getDecorView()).contains("Set Reminder"));

        card.findViewById(R.id.send_message).performClick();
        String dialog = AppSession.dialogTexts().toString();
        assertTrue(dialog, dialog.contains("Set Reminder Alert?"));
        ShadowDialog.getLatestDialog().findViewById(R.id.thirty_minutes).performClick();
        AppRunner.settle();
        // Thirty minutes before the 11:00 AM start gives 10:30.
        assertEquals("2027-03-10 10:30:00", reminder(server, "501:1002").get("alertTime").getAsString());
        // Once the answer is in, the card's button turns to its modify label.
        assertTrue(texts(card.getWindow().getDecorView()).contains("MODIFY REMINDER"));

        // The up button finishes the card with result code 5553 and request_sent set, which is
        // what the home acts on.
        AppSession.up(card);
        assertTrue(card.isFinishing());
        assertEquals(5553, shadowOf(card).getResultCode());
        Intent result = shadowOf(card).getResultIntent();
        assertTrue(result.getBooleanExtra("request_sent", false));
        int before = detailCalls(server);
        // Handing that result back to the home must fetch the schedule again and mark the
        // session's alarm as added.
        shadowOf(home).receiveResult(started, 5553, result);
        AppRunner.settle();
        assertTrue(detailCalls(server) > before);
        assertEquals(4, home.items.size());
        assertEquals(R.drawable.alarm_added, alarm(row(home, "Building offline-first mobile apps")));
        // the reloaded session is the same on its card
        card(home, "Building offline-first mobile apps");
    }

    @Test
    public void refusesAReminderWithoutCityOrOverTheDailyLimit() {
        ApiServer server = AppSession.freshServer();
        MainActivity home = home(server);
        JsonObject ana = server.users.byEmail("ana.silva@mail.example");
        // Removing city leaves the profile incomplete. It is restored below so that the limit case
        // runs on a full profile.
        String city = ana.remove("city").getAsString();
        String title = "Opening keynote: software that travels";
        remind(home, title, R.id.ten_minutes);
        String dialog = AppSession.dialogTexts().toString();
        assertTrue(dialog, dialog.contains("Please complete your profile!!"));
        assertEquals(R.drawable.alarm, alarm(row(home, title)));

        ana.addProperty("city", city);
        // A daily limit of one lets the first reminder through and refuses the second, new one.
        server.data.getAsJsonObject("agenda").addProperty("dailyLimit", 1);
        remind(home, title, R.id.ten_minutes);
        remind(home, "Building offline-first mobile apps", R.id.ten_minutes);
        dialog = AppSession.dialogTexts().toString();
        assertTrue(dialog, dialog.contains("Limit exceed!!"));
        // A refused reminder leaves nothing stored for that session.
        assertEquals(null, reminder(server, "501:1002"));
        // changing a reminder already set is no new one
        remind(home, title, R.id.thirty_minutes);
        // Thirty minutes before 09:30 gives 09:00, and it is stored even though the limit is
        // reached.
        assertEquals("2027-03-10 09:00:00", reminder(server, "501:1001").get("alertTime").getAsString());
    }

    /** Pulls the current day's list down: it refreshes; its refresh layout once the answer is in. */
    private static SwipeRefreshLayout pull(MainActivity home) {
        SwipeRefreshLayout layout = day(home).getView().findViewById(R.id.refresh_layout);
        // Set to refreshing first, so the assertion on the returned layout proves that the
        // fragment cleared the flag itself.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) day(home)).onRefresh();
        AppRunner.settle();
        return layout;
    }

    @Test
    public void aRefreshThatFailsOrReadsAnOddScheduleEnds() {
        ApiServer server = AppSession.freshServer();
        MainActivity home = home(server);
        JsonArray days = server.data.getAsJsonObject("eventDetails").getAsJsonObject("details").getAsJsonObject("101")
                .getAsJsonArray("days");
        // a session sent without a delegate list is read like the others
        days.get(1).getAsJsonObject().getAsJsonArray("sessions").get(0).getAsJsonObject().remove("speakers");
        assertFalse(pull(home).isRefreshing());
        assertEquals(4, home.items.size());

        // Every schedule fetch now fails while other calls still succeed.
        server.failing = call -> call.path.startsWith("/index.php/v1/event/detail/");
        assertFalse(pull(home).isRefreshing());
        TextView problem = day(home).getView().findViewById(R.id.con_problem_view);
        assertTrue(problem.isShown());
        // The problem view's text offers a tap to retry.
        assertEquals("Server is not responding. Please try again later. Tap to retry", problem.getText().toString());
        // the other days show none of the sessions emptied from the list, so each row still shown opens
        ((TabLayout) home.findViewById(R.id.tabs_agenda)).getTabAt(1).select();
        AppRunner.settle();
        ListView dayTwo = day(home).getView().findViewById(R.id.lv_agenda);
        for (int i = 0; i < dayTwo.getChildCount(); i++) {
            // These taps assert nothing; the test only needs each row's card to start without an
            // exception.
            dayTwo.getChildAt(i).findViewById(R.id.ll_main).performClick();
        }

        server.failing = null;
        // A day date written in a format other than the seeded one must still let the refresh end.
        days.get(0).getAsJsonObject().addProperty("date", "10 March 2027");
        assertFalse(pull(home).isRefreshing());
        days.forEach(day -> day.getAsJsonObject().add("sessions", new JsonArray()));
        assertFalse(pull(home).isRefreshing());
        // With every day's sessions emptied, the day shows its default message instead of a list.
        assertTrue(day(home).getView().findViewById(R.id.defualt_message).isShown());
    }
}
