/*
 * Checks the profile screens from sign-in onward under Robolectric: the Settings tab, the profile
 * editor, the form that attending with an event code asks the user to complete, photo changes and
 * sign-out. pick() signs in, stores the login with a server image URL for the picture, and picks
 * an event row; main then holds the current activity, which signedOut() replaces when the app
 * starts again. click(), type() and texts() all act on main, and suggest() drives the city and
 * designation autocompletes. Photos go through a permission request and a chooser dialog, and the
 * result is handed back through the activity's shadow. count() and AppSession.last read
 * server.calls to prove what was or was not sent.
 */
package com.event.app;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.activity.AppController;
import com.activity.MainActivity;
import com.google.gson.JsonObject;
import com.onesignal.OneSignal;
import com.syravel.events.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import stubs.server.ApiServer;
import stubs.server.AppRunner;
import stubs.server.Json;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile and settings (jobs 32-35) and sign-out (job 10): from the app's start, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Rebuilt before every test; tests change users' fields and tokens directly.
     */
    ApiServer server;
    /**
     * The activity under test; after a sign-out it is replaced by the newly started one.
     */
    Activity main;

    @Before
    public void start() {
        server = AppSession.freshServer();
    }

    /** Signed in (with the picture that sign-in stores), the person picks the event of this row. */
    void pick(String email, int row) {
        UserInfo info = AppSession.signIn(server, email, null);
        // The stored login gets a server image named after the user's id, so the header has a
        // picture to load.
        info.profilePicture = server.imageUrl("user" + info.id);
        AppController.getInstance().saveLoginDetail(info);
        main = AppSession.pick(row);
    }

    /** Ana at the first event's home, on the Settings tab. */
    void openSettings() {
        pick("ana.silva@mail.example", 0);
        AppSession.select((MainActivity) main, "Settings");
    }

    /** Settings' edit button: the profile editor. */
    void openEditor() {
        openSettings();
        // The edit button on the Settings tab opens the editor in the same activity.
        click(R.id.edit);
    }

    void click(int id) {
        main.findViewById(id).performClick();
        // Settling after each click lets the request and its answer finish before the next check.
        AppRunner.settle();
    }

    void type(int id, String text) {
        ((TextView) main.findViewById(id)).setText(text);
    }

    List<String> texts() {
        return AppRunner.texts(main.getWindow().getDecorView());
    }

    /** Focuses a suggesting field, types, and picks the suggestion at position; answers the suggestions. */
    String[] suggest(int id, String typed, final int position) {
        // The field is focused first and then typed into. The wait lasts until the suggestions
        // hold more than position entries, so the chosen index exists.
        final AutoCompleteTextView field = main.findViewById(id);
        field.requestFocus();
        AppRunner.settle();
        field.setText(typed);
        AppRunner.waitFor(() -> field.getAdapter().getCount() > position);
        AppRunner.settle();
        String[] shown = new String[field.getAdapter().getCount()];
        for (int i = 0; i < shown.length; i++) {
            // Each suggestion's shown text is read from its tv_dis view, through the adapter's own
            // getView.
            shown[i] = ((TextView) field.getAdapter().getView(i, null, null).findViewById(R.id.tv_dis)).getText().toString();
        }
        // under Robolectric the window stays GONE, so the filter itself does not show the list
        field.showDropDown();
        AppRunner.settle();
        // Selecting the row and then calling performCompletion writes that suggestion into the
        // field, as a tap would.
        field.setListSelection(position);
        AppRunner.settle();
        field.performCompletion();
        return shown;
    }

    /** Waits until the view shows a picture that Picasso loaded, of this size. */
    void shows(ImageView view, int width, int height) {
        // Matching on the drawable's class name and the bitmap's exact size keeps the wait going
        // through any other drawable or size.
        AppRunner.waitFor(() -> view.getDrawable() != null && view.getDrawable().getClass().getSimpleName().equals("PicassoDrawable")
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == width
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight() == height);
    }

    @Test
    public void settingsShowTheProfileAndTurnPushOff() {
        openSettings();
        assertTrue(texts().containsAll(Arrays.asList("Ana Silva", "Product Manager", "Atlantic Labs",
                "Lisbon, Portugal", "ana.silva@mail.example", "Turn OFF")));
        // the photo cropped to a circle (64 x 64 as served), behind it the same photo blurred at half size
        shows((ImageView) main.findViewById(R.id.user_profile_photo), 64, 64);
        shows((ImageView) main.findViewById(R.id.user_background), 32, 32);
        // Switching push off changes the label, unsubscribes from OneSignal and stores false under
        // PREFRENCE_ON_OFF, which reads true when absent.
        click(R.id.mySwitch);
        assertTrue(texts().contains("Turn ON"));
        assertFalse(OneSignal.isSubscribed());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("PREFRENCE_ON_OFF", true));
    }

    @Test
    public void editTheProfileRefreshedFromTheServer() {
        // The company is changed on the server before the editor opens, so the shown value proves
        // the editor refreshed from the server.
        server.users.byEmail("ana.silva@mail.example").addProperty("company", "Atlantic Labs Lda");
        openEditor();
        assertEquals("Profile Refreshed", ShadowToast.getTextOfLatestToast());
        assertEquals("Atlantic Labs Lda", ((TextView) main.findViewById(R.id.user_company)).getText().toString());
        // "manag" matches four designations; position 1 picks "Project Manager".
        assertArrayEquals(new String[]{"Product Manager", "Project Manager", "Sales Manager", "Marketing Manager"},
                suggest(R.id.actv_designation, "manag", 1));
        // text that no designation holds empties the suggestions, and the list showing them is told
        TextView designation = main.findViewById(R.id.actv_designation);
        ListAdapter suggested = ((AutoCompleteTextView) designation).getAdapter();
        // A one-element array lets the observer count onInvalidated calls; the count must be
        // exactly one.
        int[] told = {0};
        suggested.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onInvalidated() {
                told[0]++;
            }
        });
        // No designation contains this text, so the suggestions empty and the list is invalidated
        // once.
        designation.setText("Project Managerx");
        assertEquals(0, suggested.getCount());
        assertEquals(1, told[0]);
        designation.setText("Project Manager");
        // Picking "Porto, Portugal" fills the field with the full suggestion text.
        assertArrayEquals(new String[]{"Porto, Portugal"}, suggest(R.id.actv_loaction, "Porto", 0));
        assertEquals("Porto, Portugal", ((TextView) main.findViewById(R.id.actv_loaction)).getText().toString());
        // a save that the server refuses (the sign-in gone stale) keeps nothing and says so
        JsonObject ana = server.users.byEmail("ana.silva@mail.example");
        String token = Json.str(ana, "token");
        // A stale token makes the server refuse the save. The stored login keeps its old
        // designation, and no new toast appears.
        ana.addProperty("token", "stale");
        click(R.id.btn_submit);
        assertTrue(texts().contains("Could not update details"));
        assertEquals("Profile Refreshed", ShadowToast.getTextOfLatestToast());
        assertEquals("Product Manager", AppController.getInstance().getLoginDetail().designation);
        ana.addProperty("token", token);
        // With the token restored, the save stores the city and designation on the server, and
        // sends the picked place's id and country.
        click(R.id.btn_submit);
        assertEquals("Saved Successfully!", ShadowToast.getTextOfLatestToast());
        assertEquals("Project Manager", Json.str(ana, "designation"));
        assertEquals("Porto", Json.str(ana, "city"));
        assertEquals("porto", AppSession.last(server, "action", "Update_Details").param("place_id"));
        assertEquals("Portugal", AppSession.last(server, "action", "Update_Details").param("country"));
        // The header title and the stored login both take the new designation, and the stored
        // login keeps event id 101.
        assertEquals("Project Manager", ((MainActivity) main).profileTitle.getText().toString());
        UserInfo stored = AppController.getInstance().getLoginDetail();
        assertEquals("Project Manager", stored.designation);
        assertEquals("101", stored.eventId);
        // Back closes the editor over Settings, then the app
        main.onBackPressed();
        AppRunner.settle();
        // After one Back the editor's submit button is gone and Settings shows again. A second
        // Back finishes the activity.
        assertNull(main.findViewById(R.id.btn_submit));
        assertTrue(texts().containsAll(Arrays.asList("Edit profile", "Turn OFF", "Settings")));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void changeThePhotoWithTheCamera() {
        openEditor();
        click(R.id.profileEditImage);
        ShadowActivity screen = shadowOf(main);
        // Tapping the photo asks for permissions that include CAMERA. They are granted and the
        // result is delivered by hand, since Robolectric does not answer the request itself.
        String[] asked = screen.getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.CAMERA));
        shadowOf(main.getApplication()).grantPermissions(asked);
        main.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        AppRunner.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult camera = screen.getNextStartedActivityForResult();
        assertEquals(1016, camera.requestCode);
        Bitmap taken = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        // An 80 x 60 bitmap comes back in the "data" extra. Its upload sets the user's
        // profilePicture on the server and in the stored login.
        screen.receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", taken));
        AppRunner.settle();
        String url = Json.str(server.users.byEmail("ana.silva@mail.example"), "profilePicture");
        assertEquals("https://im.eventscdn.example/uploads/501_1.jpg", url);
        assertEquals(url, AppController.getInstance().getLoginDetail().profilePicture);
        // the header shows the uploaded picture (80 x 60): as a 100 x 100 circle, and blurred at half size
        MainActivity home = (MainActivity) main;
        shows(home.profileImage, 100, 100);
        shows(home.backgroundImage, 40, 30);
    }

    /** Signed out: the login and its push tag gone, "islogout" kept, and the app back at the sign-in screen. */
    void signedOut() {
        // A sign-out clears the stored login, sends a login_value of false as the last OneSignal
        // tag, sets islogout and finishes the activity. The next activity shows the sign-in email
        // field.
        assertNull(AppController.getInstance().getLoginDetail());
        assertEquals(false, OneSignal.sentTags.get(OneSignal.sentTags.size() - 1).opt("login_value"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("islogout", false));
        assertTrue(main.isFinishing());
        main = AppSession.started(main);
        assertNotNull(main.findViewById(R.id.login_email_edit_text));
    }

    /** Rita, new, enters Madrid's invitation code: attending asks her to complete the profile. */
    void attendWithTheCode() {
        // Creates a new user, picks the third event row and enters its invitation code; attending
        // then opens the profile form.
        server.users.create("Rita Lopes", "rita.lopes@mail.example");
        pick("rita.lopes@mail.example", 2);
        type(R.id.event_code, "MDW27-C");
        click(R.id.enter);
    }

    @Test
    public void signOutFromEitherProfileForm() {
        openEditor();
        // The hjd view signs out from the editor and from the completion form alike.
        click(R.id.hjd);
        signedOut();
        attendWithTheCode();
        click(R.id.hjd);
        signedOut();
    }

    @Test
    public void completeTheProfileThatAttendingAsksFor() {
        attendWithTheCode();
        // The form asks for completion and arrives with the user's email already filled in.
        assertTrue(texts().contains("Please complete your profile"));
        assertEquals("rita.lopes@mail.example", ((TextView) main.findViewById(R.id.user_email)).getText().toString());
        type(R.id.user_company, "Tagus Design");
        suggest(R.id.actv_designation, "Design", 0);
        // "madr" is completed to a city picked from the list, which stores both city and country.
        suggest(R.id.actv_loaction, "madr", 0);
        type(R.id.user_mobile_number, "912345678");
        // A successful save stores the profile, adds event 103 to the user's events and finishes
        // the activity. The restarted home shows its bottom tabs.
        click(R.id.btn_submit);
        JsonObject rita = server.users.byEmail("rita.lopes@mail.example");
        assertEquals("Madrid", Json.str(rita, "city"));
        assertEquals("Designer", Json.str(rita, "designation"));
        assertTrue(rita.get("events").toString().contains("103"));
        assertTrue(main.isFinishing());
        MainActivity home = (MainActivity) AppSession.started(main);
        assertEquals(View.VISIBLE, home.tabBottom.getVisibility());
    }

    /** Picks a photo in the open form: the chooser's item (0 camera, 1 gallery), answered so. */
    void photo(int item, Intent answer) {
        // Both permissions are granted up front, so tapping the photo goes straight to the
        // chooser.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.profileEditImage);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        ShadowActivity screen = shadowOf(main);
        // The answer is delivered to the activity started from the chosen item.
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK, answer);
        AppRunner.settle();
    }

    /** How many requests of this action the server received. */
    long count(String action) {
        // Counts the requests received whose action parameter equals the given action.
        return server.calls.stream().filter(call -> action.equals(call.param("action"))).count();
    }

    @Test
    public void theProfileFormSendsATypedLocationAndKeepsNoRefusedSave() {
        attendWithTheCode();
        JsonObject rita = server.users.byEmail("rita.lopes@mail.example");
        // A stale token makes the save fail on the server after the form itself has accepted it.
        rita.addProperty("token", "stale");
        type(R.id.actv_loaction, "Madrid,");
        type(R.id.user_company, "Tagus Design");
        type(R.id.actv_designation, "Designer");
        type(R.id.user_mobile_number, "912345678");
        click(R.id.btn_submit);
        // "Madrid," splits into city "Madrid" and an empty country.
        assertEquals("Madrid", AppSession.last(server, "action", "Update_Details").param("city"));
        assertEquals("", AppSession.last(server, "action", "Update_Details").param("country"));
        // the server refused the save (the sign-in gone stale): nothing is kept, no attend follows
        assertTrue(texts().contains("Could not update details"));
        // The refused save leaves the stored company empty, and the single attend is the one made
        // when the code was entered.
        assertEquals("", AppController.getInstance().getLoginDetail().company);
        assertEquals(1, count("attend"));
    }

    @Test
    public void theProfileFormUploadsOnceOnlyAPhotoPickedInIt() {
        Intent taken = new Intent().putExtra("data", Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888));
        attendWithTheCode();
        // Takes a photo and then signs out before saving, so it is never uploaded.
        photo(0, taken);
        // signed out with the photo not sent; back in, a new form
        click(R.id.hjd);
        pick("rita.lopes@mail.example", 2);
        type(R.id.event_code, "MDW27-C");
        click(R.id.enter);
        // a gallery pick whose file cannot be read
        photo(1, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        type(R.id.actv_loaction, "Madrid, Spain");
        type(R.id.user_company, "Tagus Design");
        type(R.id.actv_designation, "Designer");
        type(R.id.user_mobile_number, "912345678");
        click(R.id.btn_submit);
        assertEquals(0, count("photo_upload"));
        assertNotNull(AppSession.last(server, "action", "Update_Details"));
        // Only a photo taken in this form is uploaded, and only once, even though the form is
        // saved twice.
        photo(0, taken);
        click(R.id.btn_submit);
        // a typed city, not one picked from the list, leaves the profile incomplete on the
        // server, so attending asks again; saved again
        assertFalse(main.isFinishing());
        click(R.id.btn_submit);
        assertEquals(1, count("photo_upload"));
    }

    /** The form filled as it passes, but for one field; saving is refused with that field's own message. */
    void refused(int id, String bad, String error) {
        // Every field is first given a value that passes, and then only the field under test is
        // overwritten with the bad value.
        type(R.id.actv_loaction, "Madrid, Spain");
        type(R.id.user_name, "Rita Lopes");
        type(R.id.user_email, "rita.lopes@mail.example");
        type(R.id.user_company, "Tagus Design");
        type(R.id.actv_designation, "Designer");
        type(R.id.user_mobile_number, "912345678");
        type(id, bad);
        click(R.id.btn_submit);
        TextView field = main.findViewById(id);
        // The refused field takes the focus and shows its own error, or none at all when error is
        // null.
        assertTrue(field.hasFocus());
        assertEquals(error, field.getError() == null ? null : field.getError().toString());
    }

    @Test
    public void theProfileFormRefusesWhatItChecks() {
        attendWithTheCode();
        // A city without ", country" is refused with the city message.
        refused(R.id.actv_loaction, "Madrid", "Please Enter Your City,Country");
        refused(R.id.user_name, " ", "Please enter your Name");
        // a bad email only takes the focus
        refused(R.id.user_email, "rita.lopes@mail", null);
        refused(R.id.user_company, "", "Please enter your Company");
        refused(R.id.actv_designation, " ", "Please enter your Designation");
        // Mobile numbers that are too short, too long or not all digits are refused.
        refused(R.id.user_mobile_number, "12345", "Please enter valid mobile number");
        refused(R.id.user_mobile_number, "12345678901234567", "Please enter valid mobile number");
        refused(R.id.user_mobile_number, "91234a678", "Please enter valid mobile number");
        // None of the refused saves reached the server.
        assertNull(AppSession.last(server, "action", "Update_Details"));
    }
}
