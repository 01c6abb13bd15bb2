/*
 * Robolectric tests of ChatActivity: opening a conversation from the connections screen, paging
 * older messages, sending, answering pending requests, pushed messages, and retries after failed
 * loads and server refusals. open goes from the home to the Connections tab, a list page and a
 * person's row, then builds the started ChatActivity. loaded waits until either the input form or
 * the pending-request answers show, which marks the history as in. Many steps run asynchronously,
 * so the tests wait with ConnectionsTest.await or awaitToast. They read results from the list's
 * adapter, the toasts and the server's stored JSON.
 */
package com.event.app;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.activity.ChatActivity;
import com.activity.MainActivity;
import com.activity.VBCard;
import com.app.res.AppResources;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;
import com.syravel.events.AgendaDelegate;
import com.syravel.events.ChatRow;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import stubs.server.ApiServer;
import stubs.server.AppRunner;
import stubs.server.Json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /** From the event's home, the connections screen's page, then the row of this person. */
    static ChatActivity open(MainActivity home, int page, String name) {
        AppSession.select(home, "Connections");
        RecyclerView list = ConnectionsTest.list(ConnectionsTest.page(home, page));
        // The list fills only after its request, so the test waits for the row before looking it
        // up.
        ConnectionsTest.await(() -> AppRunner.texts(list).contains(name));
        AppSession.row(list, name).performClick();
        return loaded((ChatActivity) AppSession.started(home));
    }

    /** The conversation once its history has come: the input bar or the answers to a request show. */
    static ChatActivity loaded(ChatActivity chat) {
        // The form shows for a connected person and the pending layout for an unanswered request;
        // either one means loading ended.
        ConnectionsTest.await(() -> chat.findViewById(AppResources.Id.form).getVisibility() == View.VISIBLE
                || chat.findViewById(AppResources.Id.pending_layout).getVisibility() == View.VISIBLE);
        return chat;
    }

    static ListView messages(ChatActivity chat) {
        return chat.findViewById(AppResources.Id.listView1);
    }

    /** The text of the last message shown. */
    static String lastMessage(ChatActivity chat) {
        ListView list = messages(chat);
        // The adapter's last item is the newest message, so the list must not be empty.
        return ((ChatRow) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).text;
    }

    @Test
    public void opensTheConversationWithOlderPagesAndTheCard() {
        ApiServer server = AppSession.freshServer();
        ChatActivity chat = open(AppSession.home(server, "ana.silva@mail.example"), 0, "Carla Mendes");
        assertTrue(AppRunner.texts(chat.findViewById(AppResources.Id.toolbar)).contains("Carla Mendes"));
        ListView list = messages(chat);
        // The first load holds 20 messages, with the newest last.
        assertEquals(20, list.getAdapter().getCount());
        assertEquals("Thanks for the heads-up.", lastMessage(chat));
        // Message times are shown as hours and minutes.
        assertEquals("12:40", ((ChatRow) list.getAdapter().getItem(14)).time);
        assertEquals(View.VISIBLE, chat.findViewById(AppResources.Id.form).getVisibility());

        list.setSelection(0);
        AppRunner.settle();
        // Called directly with the idle state while the top row shows; this is what asks for the
        // older page.
        chat.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        ConnectionsTest.await(() -> list.getAdapter().getCount() > 20);
        // The older page adds two messages, and the oldest now comes first.
        assertEquals(22, list.getAdapter().getCount());
        assertEquals("Hi Ana, let's keep in touch.", ((ChatRow) list.getAdapter().getItem(0)).text);

        chat.findViewById(AppResources.Id.toolbar).performClick();
        Intent card = shadowOf(chat).getNextStartedActivity();
        assertEquals(VBCard.class.getName(), card.getComponent().getClassName());
        // The card is told it comes from the chat list and gets the person as an AgendaDelegate
        // carrying the connection id.
        assertEquals("chat_list", card.getStringExtra("activity"));
        AgendaDelegate carla = (AgendaDelegate) card.getSerializableExtra("listData");
        assertEquals("9001", carla.connectionId);
        VBCard shown = Robolectric.buildActivity(VBCard.class, card).setup().get();
        AppRunner.settle();
        List<String> texts = AppRunner.texts(shown.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Carla Mendes") && texts.contains("UX Researcher")
                && texts.contains("Lisbon, Portugal") && texts.contains("carla.mendes@mail.example"));
    }

    @Test
    public void sendsAMessage() {
        ApiServer server = AppSession.freshServer();
        MainActivity home = AppSession.home(server, "ana.silva@mail.example");
        ChatActivity chat = open(home, 0, "Carla Mendes");
        EditText input = chat.findViewById(AppResources.Id.chatText);
        int calls = server.calls.size();
        // Whitespace-only text sends nothing, so the server's call count stays the same.
        input.setText("  ");
        chat.findViewById(AppResources.Id.buttonSend).performClick();
        AppRunner.settle();
        assertEquals(calls, server.calls.size());

        input.setText("See you at 8:30");
        chat.findViewById(AppResources.Id.buttonSend).performClick();
        // This check runs before the wait below, so the message must be listed before the server
        // answers.
        assertEquals("See you at 8:30", lastMessage(chat));
        // The server's chat store grows by one, from 22 to 23 messages.
        ConnectionsTest.await(() -> server.data.getAsJsonArray("chat").size() == 23);
        JsonArray stored = server.data.getAsJsonArray("chat");
        JsonObject sent = stored.get(stored.size() - 1).getAsJsonObject();
        assertEquals("See you at 8:30", Json.str(sent, "message"));
        assertEquals("501", Json.str(sent, "sender"));

        // Reopening the conversation loads the sent message back from the server.
        assertEquals("See you at 8:30", lastMessage(open(home, 0, "Carla Mendes")));
    }

    @Test
    public void answersPendingRequestsFromTheChat() {
        ApiServer server = AppSession.freshServer();
        // Adds an unanswered request with status 0 to the pending page; the rejection below
        // removes it.
        server.data.getAsJsonArray("connections").add(Json.obj("id", "9601", "sender", "601", "receiver", "501",
                "event", "101", "status", "0", "message", "Hello", "date", "2027-03-09 09:00:00"));
        MainActivity home = AppSession.home(server, "ana.silva@mail.example");
        ChatActivity chat = open(home, 1, "Diogo Ferreira");
        assertEquals(View.VISIBLE, chat.findViewById(AppResources.Id.pending_layout).getVisibility());
        assertEquals(View.GONE, chat.findViewById(AppResources.Id.form).getVisibility());
        chat.findViewById(AppResources.Id.accept).performClick();
        // awaitToast gets the count of toasts shown before this answer, here none.
        ConnectionsTest.awaitToast(0);
        assertEquals("You are now connected with Diogo Ferreira", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, chat.findViewById(AppResources.Id.form).getVisibility());
        // Accepting stores status 1 and swaps the answers for the input form.
        assertEquals("1", Json.str(ConnectionsTest.connection(server, "9003"), "status"));

        chat = open(home, 1, "Eva Santos");
        chat.findViewById(AppResources.Id.report).performClick();
        ConnectionsTest.awaitToast(1);
        assertEquals("You reported Eva Santos as a spam user", ShadowToast.getTextOfLatestToast());
        // Reporting closes the chat and stores status -2.
        assertTrue(chat.isFinishing());
        assertEquals("-2", Json.str(ConnectionsTest.connection(server, "9004"), "status"));

        chat = open(home, 1, "Filipa Almeida");
        chat.findViewById(AppResources.Id.cancel).performClick();
        ConnectionsTest.awaitToast(2);
        assertEquals("You rejected connection with Filipa Almeida", ShadowToast.getTextOfLatestToast());
        // Rejecting deletes the connection from the server instead of changing its status.
        assertEquals(null, ConnectionsTest.connection(server, "9601"));
    }

    @Test
    public void aPushedMessageShowsInItsConversation() throws Exception {
        ApiServer server = AppSession.freshServer();
        ChatActivity chat = open(AppSession.home(server, "ana.silva@mail.example"), 0, "Carla Mendes");
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // A push for another conversation comes first and must not be added here.
        OneSignal.receive(push("9002", "Welcome desk here", now));
        OneSignal.receive(push("9001", "Are you still at the expo?", now));
        ConnectionsTest.await(() -> messages(chat).getAdapter().getCount() > 20);
        // The 20 loaded messages plus this conversation's push give 21.
        assertEquals(21, messages(chat).getAdapter().getCount());
        assertEquals("Are you still at the expo?", lastMessage(chat));
        // substring(11, 16) of the formatted time is its HH:mm part, the form the list shows.
        assertTrue(AppRunner.texts(messages(chat)).contains(now.substring(11, 16)));
        // the pushed messages go to this app alone
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            assertEquals(chat.getPackageName(), sent.getPackage());
        }
    }

    /** Ana's conversation with Carla, opened as a tapped chat push opens it. */
    static Intent carla() {
        return new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("id", "9001");
    }

    @Test
    public void failedLoadsOfTheConversationCanBeTriedAgain() {
        ApiServer server = AppSession.freshServer();
        // Signed in with the event already set, since the activity is built directly without the
        // home.
        AppSession.signIn(server, "ana.silva@mail.example", "101");
        server.failing = call -> call.path.startsWith("/index.php/v2/conversation");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, carla()).setup().get();
        AppRunner.settle();
        int calls = server.calls.size();
        // A second settle makes no new call, so a failed load is not retried on its own.
        AppRunner.settle();
        assertEquals(calls, server.calls.size());
        View problem = chat.findViewById(AppResources.Id.con_problem_view);
        assertTrue(problem.isShown());
        server.failing = null;
        // Tapping the problem view retries, and the full first page of 20 loads.
        problem.performClick();
        ListView list = messages(loaded(chat));
        assertEquals(20, list.getAdapter().getCount());

        // a failed older page is asked for again at the next scroll to the top
        server.failing = call -> "2".equals(call.param("page"));
        // The first pass fails on page 2 and then clears the failure; the second pass asks again
        // and succeeds, giving 22.
        for (int i = 0; i < 2; i++) {
            list.setSelection(0);
            AppRunner.settle();
            chat.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            AppRunner.settle();
            server.failing = null;
        }
        ConnectionsTest.await(() -> list.getAdapter().getCount() > 20);
        assertEquals(22, list.getAdapter().getCount());
    }

    @Test
    public void aClosedChatOpensAgainWhenBroughtToTheFront() {
        AppSession.signIn(AppSession.freshServer(), "ana.silva@mail.example", "101");
        ActivityController<ChatActivity> closed = Robolectric.buildActivity(ChatActivity.class, carla()).setup();
        loaded(closed.get());
        // The first chat is destroyed before the second is built with REORDER_TO_FRONT.
        closed.pause().stop().destroy();
        ChatActivity again = Robolectric.buildActivity(ChatActivity.class,
                carla().addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)).setup().get();
        // With no chat left to bring forward, the new one must not finish itself and must load the
        // history.
        assertFalse(again.isFinishing());
        assertEquals("Thanks for the heads-up.", lastMessage(loaded(again)));
    }

    static OSNotification push(String connection, String message, String time) throws Exception {
        OSNotification notification = new OSNotification();
        // Marked as arriving while the app is in focus, as it does while a chat shows.
        notification.isAppInFocus = true;
        notification.payload.title = "New message";
        notification.payload.additionalData = new JSONObject().put("activity", "chat").put("id", connection)
                .put("message", message).put("time", time);
        return notification;
    }

    @Test
    public void refusalsOfTheServerAreShown() {
        ApiServer server = AppSession.freshServer();
        MainActivity home = AppSession.home(server, "ana.silva@mail.example");
        ChatActivity chat = open(home, 0, "Carla Mendes");
        // Deleting the connection on the server makes the next send be refused.
        server.data.getAsJsonArray("connections").remove(ConnectionsTest.connection(server, "9001"));
        ((EditText) chat.findViewById(AppResources.Id.chatText)).setText("Still there?");
        chat.findViewById(AppResources.Id.buttonSend).performClick();
        ChatActivity sending = chat;
        ConnectionsTest.await(() -> AppRunner.texts(sending.getWindow().getDecorView())
                .contains("Failed to send message,Please try again."));
        // The refused message stays in the list while the failure text shows.
        assertEquals("Still there?", lastMessage(chat));
        assertTrue(AppRunner.texts(chat.getWindow().getDecorView()).contains("Failed to send message,Please try again."));

        chat = open(home, 1, "Diogo Ferreira");
        // The request is removed after the chat opened, so accepting fails, shows a toast and
        // keeps the answers visible.
        server.data.getAsJsonArray("connections").remove(ConnectionsTest.connection(server, "9003"));
        int toasts = ShadowToast.shownToastCount();
        chat.findViewById(AppResources.Id.accept).performClick();
        ConnectionsTest.awaitToast(toasts);
        assertEquals("Connection problem", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, chat.findViewById(AppResources.Id.pending_layout).getVisibility());
    }
}
