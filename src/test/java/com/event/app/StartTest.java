/*
 * Robolectric tests of what the app shows at launch. Each test starts from AppSession.freshServer,
 * launches MainActivity through AppRunner and inspects the fragment held in main_view. Signed out,
 * the sign-in fragment appears, and tapping sign_in_msg followed by AppRunner.settle reveals the
 * email and password fields. Signed in, the event list appears; signing in again with "101" as the
 * third argument makes the next launch open that event's home, with its title and bottom tabs.
 */
package com.event.app;

import android.support.v4.app.Fragment;
import android.view.View;

import com.activity.Fragment.EventListFragment;
import com.activity.Fragment.LoginFragment;
import com.activity.MainActivity;
import com.app.res.AppResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ApiServer;
import stubs.server.AppRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 1: the start, from the launcher that the manifest declares. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static Fragment shown(MainActivity main) {
        // Gives null when nothing sits in main_view, and null fails both instanceof assertions in
        // the tests.
        return main.getSupportFragmentManager().findFragmentById(AppResources.Id.main_view);
    }

    @Test
    public void signedOutShowsTheSignInScreenWithItsFields() {
        AppSession.freshServer();
        MainActivity main = (MainActivity) AppRunner.launch();
        assertTrue(shown(main) instanceof LoginFragment);
        main.findViewById(AppResources.Id.sign_in_msg).performClick();
        AppRunner.settle();
        assertEquals(View.VISIBLE, main.findViewById(AppResources.Id.login_email_edit_text).getVisibility());
        assertTrue(main.findViewById(AppResources.Id.login_password_edit_text).isShown());
    }

    @Test
    public void signedInShowsTheEventsThenTheChosenEvent() {
        ApiServer server = AppSession.freshServer();
        AppSession.signIn(server, "ana.silva@mail.example", null);
        assertTrue(shown((MainActivity) AppRunner.launch()) instanceof EventListFragment);

        AppSession.signIn(server, "ana.silva@mail.example", "101");
        MainActivity home = (MainActivity) AppRunner.launch();
        assertEquals("Lisbon Tech Expo 2027", home.toolbarTitle);
        assertEquals(View.VISIBLE, home.tabBottom.getVisibility());
    }
}
