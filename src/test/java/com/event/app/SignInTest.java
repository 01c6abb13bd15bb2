/*
 * Drives the sign-in screens through Robolectric as a person would, clicking views by id, typing
 * into fields and answering activities started for a result, then checks both what the screen
 * shows and what the server recorded. start() gives each test a fresh server and a freshly
 * launched activity, so users, recorded calls and data never carry over between tests. The click
 * helper settles AppRunner after every click so work the click set off has run before the next
 * check. signedIn is the shared final check: the stored login detail must match the server's user,
 * and MainActivity must be the next activity started.
 */
package com.event.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.Social_Login.Facebook_Login;
import com.activity.AppController;
import com.activity.MainActivity;
import com.google.gson.JsonObject;
import com.syravel.events.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ApiServer;
import stubs.server.AppRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in (jobs 2-9): from the app's start, as a person signs in, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Tests read its users, recorded calls and data to check what the app sent and to fetch values
     * the app never shows, such as the one-time code.
     */
    ApiServer server;
    /**
     * The activity every helper acts on; some tests replace it with a relaunch or with what
     * AppSession.pick returns, and later helpers then act on that one.
     */
    Activity main;

    @Before
    public void start() {
        server = AppSession.freshServer();
        main = AppRunner.launch();
    }

    /**
     * Settling after the click means any request it sends and any screen change it causes are done
     * before the caller checks.
     */
    void click(int id) {
        main.findViewById(id).performClick();
        AppRunner.settle();
    }

    /**
     * Only fills the field; nothing happens until a later click.
     */
    void type(int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    void see(String text) {
        // texts gives a list of strings, so contains matches a whole shown text, not part of one.
        AppRunner.waitFor(() -> AppRunner.texts(main.getWindow().getDecorView()).contains(text));
    }

    /** Answers what the app started for a result, as the other app would. */
    void answer(Activity from, int resultCode, Intent data) {
        // Takes the oldest pending request off the queue, so each call answers one request, in the
        // order they were started.
        ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).receiveResult(asked.intent, resultCode, data);
        AppRunner.settle();
    }

    /** Signed in as the server's user with this email, and gone on to a new MainActivity. */
    UserInfo signedIn(String email) {
        // A successful sign-in finishes this activity; waiting for that first means the login
        // detail read next is the stored one.
        AppRunner.waitFor(() -> main.isFinishing());
        UserInfo info = AppController.getInstance().getLoginDetail();
        JsonObject user = server.users.byEmail(email);
        // The id and the token must both match the server's record for that email; the token is
        // kept in encodeUser.
        assertEquals(user.get("id").getAsString(), info.id);
        assertEquals(user.get("token").getAsString(), info.encodeUser);
        assertEquals(email, info.email);
        // getNextStartedActivity consumes the started intent, so this must be the first
        // MainActivity start the test reads.
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        return info;
    }

    @Test
    public void emailAndPassword() {
        click(R.id.sign_in_msg);
        type(R.id.login_email_edit_text, "ana.silva@mail");
        type(R.id.login_password_edit_text, "secret123");
        click(R.id.signup_btn);
        // An address with no dot after the at-sign gets an error on the email field itself.
        assertEquals("Please enter valid Email id", ((TextView) main.findViewById(R.id.login_email_edit_text)).getError().toString());
        type(R.id.login_email_edit_text, "ana.silva@mail.example");
        type(R.id.login_password_edit_text, "wrong");
        click(R.id.signup_btn);
        // The wrong password is rejected with the server's message, and the user stays on the form
        // for another try.
        see("Invalid password !!!");
        type(R.id.login_password_edit_text, "secret123");
        click(R.id.signup_btn);
        // The Login call's user parameter carries the email and the password joined with fixed
        // prefixes, as the expected string shows.
        assertEquals("emp_ana.silva@mail.example_ps_secret123", AppSession.last(server, "loginMethod", "Login").param("user"));
        assertEquals("Atlantic Labs", signedIn("ana.silva@mail.example").company);
    }

    @Test
    public void signUpWithOneTimeCode() {
        // On this screen the first field takes a name and the second an email, although their ids
        // say email and password.
        click(R.id.custom_email);
        type(R.id.login_email_edit_text, "Ana");
        type(R.id.login_password_edit_text, "ana.silva@mail.example");
        click(R.id.signup_btn);
        see("Email Id already exist");
        type(R.id.login_email_edit_text, "Rui Lopes");
        type(R.id.login_password_edit_text, "rui.lopes@mail.example");
        click(R.id.signup_btn);
        see("[Enter OTP Code]");
        // The one-time code is read from the server's record for the new user, since the app never
        // shows it.
        String code = server.users.byEmail("rui.lopes@mail.example").get("otp").getAsString();
        // A leading zero makes the code wrong, which gives a toast and leaves the user on the code
        // screen for the retry below.
        type(R.id.event_code, "0" + code);
        click(R.id.enter);
        assertEquals("verification failed", ShadowToast.getTextOfLatestToast());
        type(R.id.event_code, code);
        click(R.id.enter);
        assertEquals("Rui Lopes", signedIn("rui.lopes@mail.example").name);
    }

    @Test
    public void forgottenPassword() {
        click(R.id.sign_in_msg);
        type(R.id.login_email_edit_text, "nobody@mail.example");
        click(R.id.forgot_password);
        // An email the server does not know gives this message, and the user can type another one.
        see("Invalid email id please try again");
        type(R.id.login_email_edit_text, "bruno.costa@mail.example");
        click(R.id.forgot_password);
        assertTrue(AppSession.dialogTexts().contains("Password reset link is sent to your email id"));
        // Besides the dialog, the server must have stored a reset code for that user.
        assertTrue(server.users.byEmail("bruno.costa@mail.example").has("resetCode"));
    }

    @Test
    public void googleAccount() {
        click(R.id.email_login_btn);
        // The account picker's answer needs only the authAccount extra; the Gmail call's user is
        // that email with an em_ prefix.
        answer(main, Activity.RESULT_OK, new Intent().putExtra("authAccount", "carla.mendes@mail.example"));
        assertEquals("em_carla.mendes@mail.example", AppSession.last(server, "loginMethod", "Gmail").param("user"));
        signedIn("carla.mendes@mail.example");
    }

    @Test
    public void facebook() {
        click(R.id.fb_login_button);
        // The request is peeked, not taken, so its intent can start Facebook_Login while the main
        // activity's request stays pending for the answer below.
        Intent asked = shadowOf(main).peekNextStartedActivityForResult().intent;
        Activity facebook = Robolectric.buildActivity(Facebook_Login.class, asked).setup().get();
        // Facebook_Login starts its own request for result; the profile JSON given here is its
        // answer.
        answer(facebook, Activity.RESULT_OK, new Intent().putExtra("profile",
                "{\"id\":\"10457\",\"name\":\"Dora Reis\",\"email\":\"dora.reis@mail.example\"}"));
        assertEquals(1001, shadowOf(facebook).getResultCode());
        // Facebook_Login finishes with result code 1001, and its result intent is passed unchanged
        // to the main activity as the answer to the first request.
        answer(main, 1001, shadowOf(facebook).getResultIntent());
        assertTrue(AppSession.last(server, "loginMethod", "fb").param("metadata").contains("dora.reis@mail.example"));
        assertEquals("Dora Reis", signedIn("dora.reis@mail.example").name);
    }

    @Test
    public void linkedIn() {
        click(R.id.linkedin_login_btn);
        answer(main, Activity.RESULT_OK, new Intent().putExtra("profile",
                "{\"id\":\"x7Yq\",\"firstName\":\"Eva\",\"lastName\":\"Rocha\",\"emailAddress\":\"eva.rocha@mail.example\"}"));
        // The name kept is the profile's first and last name joined by a space.
        assertEquals("Eva Rocha", signedIn("eva.rocha@mail.example").name);
    }

    @Test
    public void restrictedEvent() {
        AppSession.signIn(server, "bruno.costa@mail.example", null);
        main = AppSession.pick(1);
        type(R.id.login_email_edit_text, "bruno.costa@mail.example");
        type(R.id.login_password_edit_text, "secret123");
        click(R.id.signup_btn);
        see("Please enter your registered Email");
        // Even when refused, the attend call went out, with the email in the user parameter
        // (prefixed em_) and in the LoginKey query.
        assertEquals("em_bruno.costa@mail.example", AppSession.last(server, "action", "attend").param("user"));
        assertEquals("bruno.costa@mail.example", AppSession.last(server, "action", "attend").query.get("LoginKey"));
        main = AppRunner.launch();
        // After a relaunch the restricted title is still shown, so the app keeps the chosen
        // restricted event across starts.
        assertEquals(View.VISIBLE, main.findViewById(R.id.restricted_title).getVisibility());
        type(R.id.login_email_edit_text, "ana.silva@mail.example");
        type(R.id.login_password_edit_text, "secret123");
        click(R.id.signup_btn);
        assertEquals("102", signedIn("ana.silva@mail.example").eventId);
        // Signing in with a registered email admits the user to event 102, and the server then
        // lists 102 for that user.
        assertTrue(server.users.byEmail("ana.silva@mail.example").toString().contains("\"102\""));
        admitted("Porto Food Fair 2027");
    }

    /** A start after admission opens the event's home. */
    void admitted(String event) {
        MainActivity home = (MainActivity) AppRunner.launch();
        // Waiting for eventModel lets the home finish loading the event before the title and
        // bottom tabs are checked.
        AppRunner.waitFor(() -> home.eventModel != null);
        assertEquals(event, home.toolbarTitle);
        assertEquals(View.VISIBLE, home.tabBottom.getVisibility());
    }

    @Test
    public void invitationCode() {
        AppSession.signIn(server, "bruno.costa@mail.example", null);
        main = AppSession.pick(2);
        type(R.id.event_code, "MDW27");
        click(R.id.enter);
        assertEquals("Invalid event code", ((TextView) main.findViewById(R.id.event_code)).getError().toString());
        // A refused code sends no attend call at all.
        assertNull(AppSession.last(server, "action", "attend"));
        main = AppRunner.launch();
        type(R.id.event_code, "MDW27-C");
        click(R.id.enter);
        // The accepted code sends an attend call with attendFlag 1, and the server adds event 103
        // to the user's events.
        assertEquals("1", AppSession.last(server, "action", "attend").param("attendFlag"));
        assertTrue(server.users.byEmail("bruno.costa@mail.example").get("events").toString().contains("103"));
        assertEquals("103", signedIn("bruno.costa@mail.example").eventId);
        admitted("Madrid Design Week 2027");
    }
}
