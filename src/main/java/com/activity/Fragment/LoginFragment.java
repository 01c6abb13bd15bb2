/*
 * Drives the app's login screen. One layout holds Google-account, Facebook, LinkedIn and typed
 * email/password sign-in, a name-and-email sign-up form with an OTP step, and an event-code form,
 * and the fragment switches among them by changing view visibility. The showLoginPage argument
 * picks the starting form. loginMode, read from it, later decides whether a successful identity
 * goes straight to AuthHelper or is first checked against the event's registration list by
 * checkRegisteredUser. Every AuthHelper is given responseHandler, whose switch on arg1 routes
 * replies to a snackbar, the OTP prompt, a reset-link dialog or handleLoginResponse. A confirmed
 * login is saved through AppController, tagged for OneSignal, and ends by launching MainActivity
 * and finishing the host activity.
 */
package com.activity.Fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Social_Login.Facebook_Login;
import com.activity.AppController;
import com.activity.MainActivity;
import com.syravel.events.UserInfo;
import com.google.android.gms.common.AccountPicker;
import com.social.linkedin.LinkedInManager;
import com.social.linkedin.LinkedInApi;
import com.social.linkedin.errors.LinkedInApiError;
import com.social.linkedin.errors.LinkedInAuthError;
import com.social.linkedin.listeners.LinkedInApiListener;
import com.social.linkedin.listeners.LinkedInApiResponse;
import com.social.linkedin.listeners.LinkedInAuthListener;
import com.social.linkedin.scope.LinkedInScope;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.res.AppResources;
import com.network.AuthHelper;
import com.network.JsonPostRequest;
import com.network.NetworkUtils;
import com.onesignal.OneSignal;
import com.utils.StringUtils;
import com.utils.ViewUtil;
import org.scribe.model.Token;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the views, the active-form flags and the profile loaded from AppController; isSignInMode
 * and isSignUpMode together choose what the shared submit button sends.
 */
public final class LoginFragment extends Fragment {
    /**
     * Value of the showLoginPage argument: "1" opens the restricted-event sign-in form and "2" the
     * event-code form. It stays null when the fragment has no arguments, and then every social or
     * Google login is posted straight to AuthHelper.
     */
    String loginMode;
    /**
     * Query string last built by attendEvent or checkRegisteredUser; it is only read while
     * building that request's URL.
     */
    String queryString;
    /**
     * Set from each invalidData entry of a status "0" reply, so after the loop these hold the last
     * entry's what and why.
     */
    String invalidField;
    String invalidReason;
    /**
     * Address the OTP belongs to, captured from passwordEdit when the OTP prompt opens and reused
     * when the code is submitted.
     */
    String typedEmail;
    /**
     * Login details loaded from AppController in onCreateView. attendEvent and checkRegisteredUser
     * read its ids, and checkRegisteredUser overwrites its fields before saving it back.
     */
    UserInfo userProfile;
    /**
     * App version sent as the version_num OneSignal tag after a login.
     */
    String versionNumber;
    /**
     * Default shared preferences, where handleLoginResponse commits islogout as false.
     */
    SharedPreferences preferences;
    ProgressBar progressBar;
    CoordinatorLayout coordinatorLayout;
    /**
     * Progress overlay that hideProgress hides when the Facebook flow returns.
     */
    LinearLayout progressLayout;
    private LinearLayout webviewLayout;
    private WebView webView;
    /**
     * Request and access token store used by the verifier exchange in onResume.
     */
    private SharedPreferences oauthPrefs;
    private Token oauthToken;
    private OAuthService oauthService;
    private TextView customEmailText;
    private TextView signInMsg;
    /**
     * emailEdit and passwordEdit change role with the form: sign-in uses them for email and
     * password, sign-up for name and email, and the OTP prompt reads the email back from
     * passwordEdit.
     */
    private EditText emailEdit;
    private EditText passwordEdit;
    private TextView optionText;
    private TextView forgotPassword;
    /**
     * Shared submit button; its label comes from the form that was opened and its action from
     * isSignInMode and isSignUpMode.
     */
    private Button signUpButton;
    private LinearLayout signUpView;
    /**
     * Loaded by the form-opening click listeners; slideAnim is attached to signUpView whenever a
     * form is shown.
     */
    private Animation pushUpAnim;
    private Animation slideAnim;
    private TextView cancelText;
    /**
     * Panel used by both the event-code form and the OTP prompt. Each of them sets the enter
     * button's listener, so whichever was shown last decides what the button submits.
     */
    private LinearLayout eventCodeLayout;
    private TextView eventCodeHeading;
    private TextView eventCodeMsg;
    private LinearLayout loginButtonLayout;
    EditText eventCodeEdit;
    private Button emailLoginButton;
    private Button linkedinLoginButton;
    private Button fbLoginButton;
    private TextView versionText;
    private ImageView titleImage;
    private ImageView closeImage;
    private int mainLimit = 5;
    private int secondaryLimit = 5;
    /**
     * Read by signUpButton. Sign-in is checked first, so it wins when both are true, and
     * cancelText clears both.
     */
    private Boolean isSignUpMode = false;
    private Boolean isSignInMode = false;
    private View rootView;
    int pendingCount = 0;

    /**
     * Dispatches on msg.arg1. Each reply is expected to carry its JSON text under the response
     * key, except code 404, which carries a display text under msg.
     */
    Handler responseHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.arg1) {
                // Sign-up reply. A userExists of 1 means the email is taken. Otherwise a mail_send
                // of otp moves on to the OTP prompt, and any other mail_send value is reported as
                // a taken email. A reply without userData or userExists shows nothing, and a parse
                // error is only logged.
                case 1:
                    if (msg.getData() != null && msg.getData().getString("response") != null) {
                        try {
                            JSONObject jObj = new JSONObject(msg.getData().getString("response"));
                            if (jObj.has("userData")) {
                                JSONObject user = jObj.getJSONObject("userData");
                                if (user.has("userExists")) {
                                    if (user.getInt("userExists") == 1) {
                                        Snackbar.make(coordinatorLayout, "Email Id already exist", Snackbar.LENGTH_LONG).show();
                                    } else if (user.has("mail_send")) {
                                        if (user.getString("mail_send").equals("otp")) {
                                            // The OTP prompt is reached by posting a new message
                                            // with arg1 8 and the same data instead of calling it
                                            // directly, so it runs on a later pass of this
                                            // handler.
                                            Message m1 = Message.obtain(responseHandler);
                                            m1.arg1 = 8;
                                            m1.setData(msg.getData());
                                            m1.sendToTarget();
                                        } else {
                                            Snackbar.make(coordinatorLayout, "Email Id already exist", Snackbar.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Codes 2, 0 and 9 all finish a login through handleLoginResponse; only code 0
                // checks for a missing response string first.
                case 2:
                    handleLoginResponse(msg.getData().getString("response"));
                    break;
                case 0:
                    if (msg.getData() != null && msg.getData().getString("response") != null) {
                        handleLoginResponse(msg.getData().getString("response"));
                    }
                    break;
                case 8:
                    showOtpPrompt();
                    break;
                case 9:
                    handleLoginResponse(msg.getData().getString("response"));
                    break;
                // 404 carries a ready-made text under msg, which is shown as it is; a missing text
                // shows nothing.
                case 404:
                    String message = msg.getData().getString("msg");
                    if(message!=null){
                        Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG).show();
                    }
                    break;
                // 212 confirms a password reset; the dialog's only button just dismisses it.
                case 212:
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext()).setMessage("Password reset link is sent to your email id")
                            .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    alertDialog.show();
            }
            // Returning false lets Handler go on to its own handleMessage, which does nothing for
            // a plain Handler built from a callback.
            return false;
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(AppResources.Layout.login_page, container, false);
        progressLayout = (LinearLayout) rootView.findViewById(AppResources.Id.ll_progress_bar);
        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(AppResources.Id.coordinatorLayout);
        // The version string is read here for the OneSignal tag and read again further down for
        // versionText.
        versionNumber = AppController.getInstance().getAppVersion("abc");
        userProfile = AppController.getInstance().getLoginDetail();
        signUpView = (LinearLayout) rootView.findViewById(AppResources.Id.custom_signUp_view);
        emailEdit = (EditText) rootView.findViewById(AppResources.Id.login_email_edit_text);
        passwordEdit = (EditText) rootView.findViewById(AppResources.Id.login_password_edit_text);
        signUpButton = (Button) rootView.findViewById(AppResources.Id.signup_btn);
        eventCodeHeading = (TextView) rootView.findViewById(AppResources.Id.event_code_heading);
        eventCodeMsg = (TextView) rootView.findViewById(AppResources.Id.event_code_msg);
        forgotPassword = (TextView) rootView.findViewById(AppResources.Id.forgot_password);
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        versionText = (TextView) rootView.findViewById(AppResources.Id.version_number);
        emailLoginButton = (Button) rootView.findViewById(AppResources.Id.email_login_btn);

        fbLoginButton = (Button) rootView.findViewById(AppResources.Id.fb_login_button);
        linkedinLoginButton = (Button) rootView.findViewById(AppResources.Id.linkedin_login_btn);
        webviewLayout = (LinearLayout) rootView.findViewById(AppResources.Id.ll_webview);
        webView = (WebView) rootView.findViewById(AppResources.Id.webview);
        loginButtonLayout = (LinearLayout) rootView.findViewById(AppResources.Id.ll_login_btn);
        eventCodeLayout = (LinearLayout) rootView.findViewById(AppResources.Id.event_code_base_login);
        closeImage = (ImageView) rootView.findViewById(AppResources.Id.close);
        cancelText = (TextView) rootView.findViewById(AppResources.Id.cancel);
        customEmailText = (TextView) rootView.findViewById(AppResources.Id.custom_email);
        titleImage = (ImageView) rootView.findViewById(AppResources.Id.title);
        eventCodeEdit = (EditText) rootView.findViewById(AppResources.Id.event_code);
        signInMsg = (TextView) rootView.findViewById(AppResources.Id.sign_in_msg);
        optionText = (TextView) rootView.findViewById(AppResources.Id.option_text);
        // Pan mode shifts the window so the focused field stays visible when the keyboard opens,
        // instead of resizing the layout.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Cancelling the OTP or code panel returns to the login buttons without clearing what was
        // typed.
        TextView cancelOTP = (TextView) rootView.findViewById(AppResources.Id.cancel_otp);
        cancelOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginButtonLayout.getVisibility() == View.GONE) {
                    loginButtonLayout.setVisibility(View.VISIBLE);
                }
                if (eventCodeLayout.getVisibility() == View.VISIBLE) {
                    eventCodeLayout.setVisibility(View.GONE);
                }
            }
        });

        // The showLoginPage argument chooses the starting form; without arguments the layout stays
        // as inflated.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            loginMode = bundle.getString("showLoginPage");
            // Mode 1 goes straight to the email/password sign-in form for a restricted event. The
            // Google, Facebook and LinkedIn buttons and the "or" separator are hidden, the
            // restricted notice is shown, and isSignInMode is set so the submit button calls
            // submitSignIn.
            if (loginMode.equals("1")) {
                if (eventCodeLayout.getVisibility() == View.VISIBLE) {
                    eventCodeLayout.setVisibility(View.GONE);
                }
                if (loginButtonLayout.getVisibility() == View.GONE) {
                    loginButtonLayout.setVisibility(View.VISIBLE);
                }
                TextView restrictedTitle = (TextView) rootView.findViewById(AppResources.Id.restricted_title);
                TextView restrictedMsg = (TextView) rootView.findViewById(AppResources.Id.restricted_msg);
                if (restrictedMsg.getVisibility() == View.GONE) {
                    restrictedMsg.setVisibility(View.VISIBLE);
                }
                if (restrictedTitle.getVisibility() == View.GONE) {
                    restrictedTitle.setVisibility(View.VISIBLE);
                }
                if (emailLoginButton.getVisibility() == View.VISIBLE) {
                    emailLoginButton.setVisibility(View.GONE);
                }
                if (fbLoginButton.getVisibility() == View.VISIBLE) {
                    fbLoginButton.setVisibility(View.GONE);
                }
                if (linkedinLoginButton.getVisibility() == View.VISIBLE) {
                    linkedinLoginButton.setVisibility(View.GONE);
                }
                isSignInMode = true;
                TextView option = (TextView) rootView.findViewById(AppResources.Id.or_logic);

                option.setVisibility(View.GONE);

                // The password variation masks typed characters; showSignUpForm switches the same
                // field back to plain text when it holds an email.
                passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                customEmailText.setVisibility(View.GONE);
                signInMsg.setVisibility(View.GONE);

                if (forgotPassword.getVisibility() == View.GONE) {
                    forgotPassword.setVisibility(View.VISIBLE);
                }
                emailEdit.setHint("Email");
                passwordEdit.setHint("Password");
                signUpView.setVisibility(View.VISIBLE);
                // slideAnim is only loaded by the click listeners below, so on first creation no
                // animation is attached here.
                signUpView.setAnimation(slideAnim);
                signUpButton.setText("Sign In");
                cancelText.setVisibility(View.GONE);
                optionText.setVisibility(View.GONE);

            } else if (loginMode.equals("2")) {
                if (loginButtonLayout.getVisibility() == View.VISIBLE) {
                    loginButtonLayout.setVisibility(View.GONE);
                }
                if (eventCodeLayout.getVisibility() == View.GONE) {
                    eventCodeLayout.setVisibility(View.VISIBLE);
                }
                eventCodeHeading.setText(getText(AppResources.Strings.invite_code));
                eventCodeMsg.setText(getText(AppResources.Strings.invite_code_msg));
                eventCodeEdit.setHint("Enter Event Code");
                loginButtonLayout.setVisibility(View.GONE);
                Button enterCode = (Button) rootView.findViewById(AppResources.Id.enter);
                enterCode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The typed code must equal userProfile.editionId exactly, with case and
                        // spaces included; for example, a stored ABC12 rejects abc12. A match runs
                        // attendEvent, and a mismatch puts an error on the field.
                        String typedCode = eventCodeEdit.getText().toString();
                        if (userProfile.editionId.equals(typedCode)) {
                            attendEvent();
                            ((MainActivity) getActivity()).hideKeyboard();
                        } else {
                            eventCodeEdit.setError("Invalid event code");
                        }
                    }
                });
            }
        }

        ((MainActivity) getActivity()).drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        RelativeLayout layout = (RelativeLayout) rootView.findViewById(AppResources.Id.loginLayout);
        Animation animZoomIn = AnimationUtils.loadAnimation(getContext(), AppResources.Anim.zoom_in);
        layout.startAnimation(animZoomIn);
        emailLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    // The account picker lists the device's accounts of the two Google types, with
                    // alwaysPromptForAccount set to false. The chosen account comes back to
                    // onActivityResult under request code 29740.
                    Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google", "com.google.android.legacyimap"}, false, null, null, null, null);
                    startActivityForResult(intent, 29740);
                } else {
                    Snackbar.make(coordinatorLayout, "Please check your network setting!! ", Snackbar.LENGTH_LONG).show();
                }
            }
        });

        // Facebook login is started only when NetworkUtils reports a connection; otherwise a
        // snackbar asks the user to check the network.
        fbLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    loginWithFacebook();
                } else {
                    Snackbar.make(coordinatorLayout, "Please check your network setting!! ", Snackbar.LENGTH_LONG).show();
                }
            }
        });

        customEmailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The animations are loaded before the form opens so showSignUpForm can attach
                // slideAnim. isSignUpMode is set before the network check and stays set if that
                // check fails.
                pushUpAnim = AnimationUtils.loadAnimation(getContext(), AppResources.Anim.push_up_in);
                slideAnim = AnimationUtils.loadAnimation(getContext(), AppResources.Anim.slide_left_to_right);
                isSignUpMode = true;
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    showSignUpForm();
                } else {
                    Snackbar.make(coordinatorLayout, "Please check your network setting!! ", Snackbar.LENGTH_LONG).show();
                }

            }
        });

        signInMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pushUpAnim = AnimationUtils.loadAnimation(getContext(), AppResources.Anim.push_up_in);
                slideAnim = AnimationUtils.loadAnimation(getContext(), AppResources.Anim.slide_left_to_right);
                // Unlike sign-up, isSignInMode is set only after the form has opened, so an
                // offline tap leaves the flags unchanged.
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    showSignInForm();
                    isSignInMode = true;
                } else {
                    Snackbar.make(coordinatorLayout, "Please check your network setting!! ", Snackbar.LENGTH_LONG).show();
                }
            }
        });

        // Cancel returns to the opening prompt, wipes both fields and clears both mode flags, so
        // the submit button sends nothing until a form is chosen again.
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slideAnim = AnimationUtils.loadAnimation(getContext(), AppResources.Anim.slide_left_to_right);
                showAddNewMailPrompt();
                emailEdit.setText("");
                passwordEdit.setText("");
                isSignInMode = false;
                isSignUpMode = false;
            }
        });

        // The keyboard is hidden before the network check. With both flags false, as right after
        // cancel, a tap sends nothing.
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).hideKeyboard();
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    if (isSignInMode) {
                        submitSignIn();
                    } else if (isSignUpMode) {
                        submitSignUp();
                    }
                } else {
                    Snackbar.make(coordinatorLayout, "Please check your network setting!! ", Snackbar.LENGTH_LONG).show();
                }


            }
        });

        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    onForgotPassword();
                } else {
                    Snackbar.make(coordinatorLayout, "Please check your network setting!! ", Snackbar.LENGTH_LONG).show();
                }
            }
        });

        // LinkedIn login is started only when NetworkUtils reports a connection; otherwise the
        // same network snackbar is shown.
        linkedinLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    loginWithLinkedIN();
                } else {
                    Snackbar.make(coordinatorLayout, "Please check your network setting!! ", Snackbar.LENGTH_LONG).show();
                }
            }
        });

        // A failure in getAppVersion is only logged and leaves the version label unset.
        try {
            String versionName = AppController.getInstance().getAppVersion("abc");
            versionText.setText(versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ViewUtil viewUtil = new ViewUtil();

        // The event logo is decoded from resources and drawn into titleImage with rounded corners.
        loadRoundedImage(titleImage, BitmapFactory.decodeResource(getResources(), AppResources.Drawable.event_logo));
        // Closing the web view panel brings back the login buttons.
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webviewLayout.getVisibility() == View.VISIBLE) {
                    webviewLayout.setVisibility(View.GONE);
                }
                loginButtonLayout.setVisibility(View.VISIBLE);
            }
        });

        // A view keeps a single click listener, so this registration takes the place of the
        // earlier one, and taps call onForgotPassword without the network check.
        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onForgotPassword();
            }
        });

        return rootView;
    }

    /**
     * Reuses the sign-in fields for sign-up. emailEdit becomes the name field, and passwordEdit,
     * switched to plain text, becomes the email field. submitSignUp and showOtpPrompt read the two
     * fields in that arrangement.
     */
    private void showSignUpForm() {
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        forgotPassword.setVisibility(View.GONE);
        customEmailText.setVisibility(View.GONE);
        signInMsg.setVisibility(View.GONE);
        emailEdit.setHint("Name");
        passwordEdit.setHint("Email id");
        signUpView.setVisibility(View.VISIBLE);
        signUpView.setAnimation(slideAnim);
        signUpButton.setText("Sign Up");
        titleImage.setVisibility(View.GONE);
        signInMsg.setVisibility(View.GONE);
        optionText.setText("Enter your Name and Email");
    }

    /**
     * Restores the two fields to email and masked password, shows the forgot-password link, and
     * hides the title image.
     */
    private void showSignInForm() {
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        customEmailText.setVisibility(View.GONE);
        signInMsg.setVisibility(View.GONE);
        if (forgotPassword.getVisibility() == View.GONE) {
            forgotPassword.setVisibility(View.VISIBLE);
        }
        emailEdit.setHint("Email");
        passwordEdit.setHint("Password");
        signUpView.setVisibility(View.VISIBLE);
        signUpView.setAnimation(slideAnim);
        signUpButton.setText("Sign In");
        titleImage.setVisibility(View.GONE);
        optionText.setText("Enter your Registered Email and Password");

    }

    /**
     * Returns to the opening prompt: hides the form and brings back the title image and the
     * sign-up and sign-in links. Clearing the field texts and mode flags is left to the caller.
     */
    private void showAddNewMailPrompt() {
        if (customEmailText.getVisibility() == View.GONE) {
            customEmailText.setVisibility(View.VISIBLE);
        }
        customEmailText.setText(AppResources.Strings.add_new_mail);
        if (signUpView.getVisibility() == View.VISIBLE) {
            signUpView.setVisibility(View.GONE);
        }
        if (titleImage.getVisibility() == View.GONE) {
            titleImage.setVisibility(View.VISIBLE);
        }
        if (signInMsg.getVisibility() == View.GONE) {
            signInMsg.setVisibility(View.VISIBLE);
        }
        signInMsg.setText("Already a member? Sign in");
    }

    private void submitSignIn() {
        String password = passwordEdit.getText().toString();
        if (StringUtils.isNotEmpty(password)) {
            if(emailEdit.getText().toString()!=null && isValidEmail(emailEdit.getText().toString()) ){
                Bundle b = new Bundle();
                b.putString("email_id", emailEdit.getText().toString());
                b.putString("password", passwordEdit.getText().toString());
                AuthHelper authHelper = new AuthHelper(getContext(), responseHandler, b);
                authHelper.submitAuth("signup", "Login");
            }else{
                emailEdit.setError("Please enter valid Email id");
                emailEdit.requestFocus();
            }
        } else {
            passwordEdit.setError("Please enter your password");
            passwordEdit.requestFocus();
        }
    }

    /**
     * Mirrors submitSignIn with the roles swapped. The name from emailEdit must be non-empty and
     * the email from passwordEdit must match the email pattern; then name and email_id go out as a
     * SignUp.
     */
    private void submitSignUp() {
        String name = emailEdit.getText().toString();
        if (StringUtils.isNotEmpty(name)) {
            if(passwordEdit.getText()!=null && isValidEmail(passwordEdit.getText().toString())){
                Bundle b = new Bundle();
                b.putString("name", emailEdit.getText().toString());
                b.putString("email_id", passwordEdit.getText().toString());
                AuthHelper authHelper = new AuthHelper(getContext(), responseHandler, b);
                authHelper.submitAuth("signup", "SignUp");
            }else{
                passwordEdit.setError("Please enter valid Email id");
                passwordEdit.requestFocus();
            }
        } else {
            emailEdit.setError("Please enter your name");
            emailEdit.requestFocus();
        }

    }

    /**
     * Needs a non-empty, well-formed address in emailEdit; then only email_id is sent under the
     * password route.
     */
    private void onForgotPassword() {
        String email = emailEdit.getText().toString();
        ((MainActivity) getActivity()).hideKeyboard();
        if (!StringUtils.isNotEmpty(email) || !isValidEmail(emailEdit.getText().toString())) {
            emailEdit.setError("Please enter valid Email id");
            emailEdit.requestFocus();
        } else {
            Bundle b = new Bundle();
            b.putString("email_id", emailEdit.getText().toString());
            AuthHelper authHelper = new AuthHelper(getContext(), responseHandler, b);
            authHelper.submitAuth("password", "password");
        }
    }

    /**
     * Registers the current user for userProfile.eventId. The user id, event id and encoded user
     * token go both into the query string and into the POST params. A non-cancelable progress
     * dialog blocks the screen until one of the two listeners dismisses it.
     */
    private void attendEvent() {
        final ProgressDialog pDialog = new ProgressDialog(getContext());
        pDialog.setTitle("Please wait..");
        pDialog.setMessage("Attending Event...");
        pDialog.setCancelable(false);
        pDialog.show();
        queryString = "?Screen=LoginEmailRestriction&user_id=" + userProfile.id + "&event_id=" + userProfile.eventId + "&action=attend&c_token=" + userProfile.encodeUser;
        String url = "https://api.eventapp.example/index.php/v2/auth/" + queryString;

        final Map<String, String> params = new HashMap<>();
        // user is encode_<id>_<encodeUser>; for example, id 42 with encodeUser abc gives
        // encode_42_abc.
        params.put("user", "encode_" + userProfile.id + "_" + userProfile.encodeUser);
        params.put("key", getString(AppResources.Strings.api_key));
        params.put("meinfo", "YOUR_MEINFO_KEY");
        params.put("event_id", userProfile.eventId);
        params.put("action", "attend");
        params.put("attendFlag", "1");
        // source joins api_user and app_id with no separator.
        params.put("source", getString(AppResources.Strings.api_user) + getString(AppResources.Strings.app_id));

        JsonPostRequest req = new JsonPostRequest(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pDialog.dismiss();
                // Only status 1 and 0 are acted on; any other status, or a null response, just
                // closes the dialog.
                if (response != null) {
                    String status = response.optString("status");
                    if (status.equals("1")) {
                        Snackbar.make(coordinatorLayout, "You are Attending this event", Snackbar.LENGTH_SHORT).show();
                        // eventPrivacy is set to 0 and the profile is saved before MainActivity
                        // starts, so the saved copy already carries it.
                        userProfile.eventPrivacy = "0";
                        AppController.getInstance().saveLoginDetail(userProfile);
                        try {
                            Intent main = new Intent(getContext(), MainActivity.class);
                            // The host activity is finished and then MainActivity is started from
                            // this fragment with request code 1131; a failure here is only logged.
                            getActivity().finish();
                            startActivityForResult(main, 1131);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (status.equals("0")) {
                        // A status 0 reply lists its problems in error.invalidData, where each
                        // entry's what names a field and why gives the reason.
                        try {
                            JSONObject errMsg = response.getJSONObject("error");
                            JSONArray invalidData = errMsg.getJSONArray("invalidData");
                            for (int i = 0; i < invalidData.length(); i++) {
                                JSONObject reqobj = invalidData.getJSONObject(i);
                                invalidField = reqobj.getString("what");
                                invalidReason = reqobj.getString("why");
                                // A missing city or country opens EditProfileFragment in
                                // add_more_fragment. commitAllowingStateLoss lets the transaction
                                // go through even when the activity state has already been saved
                                // by the time this async reply arrives.
                                if (invalidField.equals("city") || invalidField.equals("country")) {
                                    getActivity().getSupportFragmentManager().beginTransaction().add(AppResources.Id.add_more_fragment, new EditProfileFragment()).commitAllowingStateLoss();
                                    Toast.makeText(getContext(), "Please complete your profile!! \nTo attend this event you need to complete your profile", Toast.LENGTH_SHORT).show();
                                } else if (invalidField.equals("exceed-limit")) {
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), AppResources.Style.AppCompatAlertDialogStyle)
                                            .setTitle(invalidField)
                                            .setMessage(invalidReason);
                                    alertDialog.show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            // A network or server error only closes the dialog, and the user sees no message.
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
            }
        }) {
            // Each request carries a User-Agent header built by AppController.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("User-Agent", AppController.getInstance().buildUserAgent("abc"));
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * Hands off to Facebook_Login with the fblogin flag. The outcome comes back to
     * onActivityResult, which tests result codes 1001, 1002 or 1003 rather than this request code.
     */
    public void loginWithFacebook() {
        progressBar = new ProgressBar(getContext());
        Intent intent = new Intent(getActivity(), Facebook_Login.class);
        intent.putExtra("fblogin", true);
        startActivityForResult(intent, 1001);
    }

    /**
     * Starts LinkedIn authorization with profile and email scope. Only a successful authorization
     * continues to startLinkedInLogin; authorization errors are dropped.
     */
    public void loginWithLinkedIN() {


        LinkedInManager.getInstance(getContext()).login(getActivity(), linkedInScope(), new LinkedInAuthListener() {

            public void onAuthSuccess() {

                startLinkedInLogin();

            }

            public void onAuthError(LinkedInAuthError linkedInAuthError) {
            }
        }, true);
    }

    /**
     * Runs only with a live LinkedIn session. It fetches the member's profile fields and treats
     * the raw JSON text like a Facebook callback. In mode 1 the text goes to checkRegisteredUser
     * as li metadata; otherwise it is posted through AuthHelper under signup and li.
     */
    private void startLinkedInLogin() {

        if (LinkedInManager.getInstance(getContext()).getSession().isLoggedIn()) {
            LinkedInApi.getInstance(getContext()).fetch(getContext(), "https://api.linkedin.com/v1/people/~:(id,first-name,email-address,location,phone-numbers,last-name,summary,specialties,positions,picture-url,public-profile-url,date-of-birth,headline,educations:(school-name,field-of-study,start-date,end-date,degree,activities))", new LinkedInApiListener() {
                @Override
                public void onApiSuccess(LinkedInApiResponse response) {
                    String profile = response.getResponseData().toString();
                    if (StringUtils.isNotEmpty(loginMode)) {
                        if (loginMode.equals("1")) {
                            checkRegisteredUser(profile, "li");
                        } else {
                            // In mode 2 the bundle also carries type li; with no mode set it
                            // carries only metadata.
                            Bundle b = new Bundle();
                            b.putString("metadata", profile);
                            b.putString("type", "li");
                            AuthHelper authHelper = new AuthHelper(getContext(), responseHandler, b);
                            authHelper.submitAuth("signup", "li");
                        }
                    } else {
                        Bundle b = new Bundle();
                        b.putString("metadata", profile);
                        AuthHelper authHelper = new AuthHelper(getContext(), responseHandler, b);
                        authHelper.submitAuth("signup", "li");
                    }

                }

                // API errors are ignored, and the screen stays as it is.
                @Override
                public void onApiError(LinkedInApiError liError) {
                }
            });
        }
    }

    /**
     * Requests basic profile and email permission together for the LinkedIn login.
     */
    private static LinkedInScope linkedInScope() {
        return LinkedInScope.create(LinkedInScope.PROFILE_PERMISSION, LinkedInScope.EMAIL_PERMISSION);
    }


    /**
     * Handles three sources in separate blocks, and more than one block can run for a single call.
     * Facebook results are keyed by result code, the Google account pick by request code 29740,
     * and LinkedIn results by request code 3672. For example, a pick returning RESULT_OK (-1)
     * skips the first block, because -1 matches none of 1001, 1002 or 1003.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1001) {
            // callBack is the Facebook profile text from Facebook_Login. In mode 1 it is checked
            // against the event; otherwise it is posted as metadata with type fb.
            String callBack = data.getStringExtra("callBack");

            String type = "fb";
            if (StringUtils.isNotEmpty(loginMode)) {
                if (loginMode.equals("1")) {
                    checkRegisteredUser(callBack, type);
                } else {
                    Bundle b = new Bundle();
                    b.putString("metadata", callBack);
                    AuthHelper authHelper = new AuthHelper(getContext(), responseHandler, b);
                    authHelper.submitAuth("signup", type);
                }
            } else {
                Bundle b = new Bundle();
                b.putString("metadata", callBack);
                AuthHelper authHelper = new AuthHelper(getContext(), responseHandler, b);
                authHelper.submitAuth("signup", type);
            }


        } else if (resultCode == 1003) {

            // 1003 hides the progress overlay without a message.
            hideProgress();
        } else if (resultCode == 1002) {
            // 1002 shows a retry message and then hides the progress overlay.
            Snackbar.make(coordinatorLayout, "Something went wrong. Please try again", Snackbar.LENGTH_LONG).show();
            hideProgress();
        }
        if (requestCode == 29740) {
            if (resultCode == Activity.RESULT_OK) {
                // authAccount is the standard key for the chosen account's name, here the Google
                // address. An empty name is ignored; otherwise the address is checked in mode 1 or
                // sent as a Gmail login.
                String accountName = data.getStringExtra("authAccount");
                if (StringUtils.isNotEmpty(accountName)) {
                    if (StringUtils.isNotEmpty(loginMode)) {
                        if (loginMode.equals("1")) {
                            checkRegisteredUser(accountName, "email");
                        } else {
                            Bundle b = new Bundle();
                            b.putString("email_id", accountName);
                            AuthHelper authHelper = new AuthHelper(getContext(), responseHandler, b);
                            authHelper.submitAuth("signup", "Gmail");
                        }
                    } else {
                        Bundle b = new Bundle();
                        b.putString("email_id", accountName);
                        AuthHelper authHelper = new AuthHelper(getContext(), responseHandler, b);
                        authHelper.submitAuth("signup", "Gmail");
                    }
                }
            }
        }

        // Only a RESULT_OK LinkedIn result is passed on to LinkedInManager, which finishes its
        // sign-in.
        if (requestCode == 3672) {
            if (resultCode == Activity.RESULT_OK) {
                LinkedInManager.getInstance(getContext()).onActivityResult(getActivity(),
                        requestCode, resultCode, data);
            }
        }
    }

    /**
     * Hides the overlay only when it is showing, so calling this twice does no harm.
     */
    private void hideProgress() {
        if (progressLayout.getVisibility() == View.VISIBLE) {
            progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reports the screen view before the superclass call. When a profile exists and the activity
     * was opened with a URI, the oauth_verifier query value and the stored request token and
     * secret are exchanged for an access token. The request pair in oauthPrefs is then replaced by
     * the access pair.
     */
    @Override
    public void onResume() {
        AppController.getInstance().sendScreenView(AppController.getInstance().fetchPackageName("abc") + ",Login Screen");
        super.onResume();
        if (userProfile != null) {
            Intent intent = getActivity().getIntent();
            if (intent != null) {
                Uri uri = intent.getData();
                if (uri != null) {
                    String verifierString = uri.getQueryParameter("oauth_verifier");
                    Verifier verifier = new Verifier(verifierString);
                    String token = this.oauthPrefs.getString("requestToken", null);
                    String secret = this.oauthPrefs.getString("requestSecret", null);
                    this.oauthToken = new Token(token, secret);
                    Token oauthToken = this.oauthService.getAccessToken(this.oauthToken, verifier);
                    SharedPreferences.Editor editor = this.oauthPrefs.edit();
                    editor.remove("requestToken");
                    editor.remove("requestSecret");
                    editor.putString("accessToken", oauthToken.getToken());
                    editor.putString("accessSecret", oauthToken.getSecret());
                    // commit writes synchronously, so the access pair is stored before onResume
                    // returns.
                    editor.commit();
                }
            }
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    private static boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        }
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Asks the server whether an identity is registered for userProfile.eventId. key is the email
     * for Google or typed sign-in, or the raw profile JSON for li and fb. It is URL-encoded into
     * LoginKey and also sent in the POST body: as user em_<key> for email, or as metadata with
     * loginMethod for the social types.
     */
    void checkRegisteredUser(String key, String type) {

        queryString = "?Screen=EventBasedLogin&LoginType=RegisteredEmail&LoginKey=" + Uri.encode(key) + "&app_id=" + getString(AppResources.Strings.app_id) + "&auth_key=" + getString(AppResources.Strings.api_key);
        String url = "https://api.eventapp.example/index.php/v2/auth/" + queryString;

        final ProgressDialog pDialog = new ProgressDialog(getContext());
        pDialog.setTitle("Checking registration...");
        pDialog.setMessage("Please wait...");
        // The dialog is made non-cancelable right after it appears.
        pDialog.show();
        pDialog.setCancelable(false);

        final Map<String, String> params = new HashMap<>();
        params.put("key", getString(AppResources.Strings.api_key));
        if (type.equals("li") || type.equals("fb")) {
            params.put("metadata", key);
            params.put("loginMethod", type);
        } else {
            params.put("user", "em_" + key);
        }

        params.put("action", "attend");
        params.put("event_id", userProfile.eventId);
        params.put("meinfo", "YOUR_MEINFO_KEY");
        params.put("source", getString(AppResources.Strings.api_user) + getString(AppResources.Strings.app_id));

        JsonPostRequest req = new JsonPostRequest(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // Any exception from dismissing is swallowed, so the reply is still processed.
                try {
                    pDialog.dismiss();
                } catch (Exception e) {

                }
                if (response != null) {
                    String status = response.optString("status");

                    String encode = null;
                    try {
                        encode = response.getString("encodeuser");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // On status 1 each userData field is read in its own try, so a missing key
                    // leaves only that value null. A missing userData object ends the handling
                    // with nothing saved.
                    if (status.equals("1")) {
                        JSONObject userdata = null;
                        try {
                            userdata = response.getJSONObject("userData");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                        pDialog.dismiss();
                        String id = null;
                        try {
                            id = userdata.getString("id");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String name = null;
                        try {
                            name = userdata.getString("name");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String city = null;
                        try {
                            city = userdata.getString("city");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String country = null;
                        try {
                            country = userdata.getString("country");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String company = null;
                        try {
                            company = userdata.getString("userCompany");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String about = null;
                        try {
                            about = userdata.getString("about");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String picStr = null;
                        try {
                            picStr = userdata.getString("profilepicture");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String desgStr = null;
                        try {
                            desgStr = userdata.getString("designation");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String cityName = null;
                        try {
                            cityName = userdata.getString("cityName");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String countryName = null;
                        try {
                            countryName = userdata.getString("countryName");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String phno = null;
                        try {
                            phno = userdata.getString("phone");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String email = null;
                        try {
                            email = userdata.getString("email");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Fields are written into the existing userProfile rather than a new
                        // UserInfo, so values not set here, such as eventId, keep their earlier
                        // contents.
                        userProfile.id = id;
                        userProfile.name = name;
                        userProfile.cityName = cityName;
                        userProfile.countryName = countryName;
                        userProfile.city = city;
                        userProfile.country = country;
                        userProfile.company = company;
                        userProfile.designation = desgStr;
                        userProfile.encodeUser = encode;
                        if (picStr != null && picStr.contains("graph.facebook.com") && !picStr.contains("https")) {
                            picStr = picStr.replace("http", "https");
                        }
                        userProfile.profilePicture = picStr;
                        userProfile.about = about;
                        userProfile.email = email;
                        userProfile.phone = phno;
                        userProfile.encodeUser = encode;
                        // eventPrivacy 0 is stored with the profile, as in attendEvent.
                        userProfile.eventPrivacy = "0";
                        AppController.getInstance().saveLoginDetail(userProfile);

                        // ANDROID_ID fills the device_id tag. If reading it fails, the value stays
                        // null and device_id is left out, because putting null into a JSONObject
                        // removes the key.
                        String deviceId = null;
                        try {
                            deviceId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // These tags go to OneSignal after a confirmed login; a failure to add one
                        // tag is only logged and the rest are still sent.
                        JSONObject tags = new JSONObject();
                        try {
                            tags.put("user_id", id);
                            tags.put("device_id", deviceId);
                            tags.put("login_value", true);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            tags.put("version_num", versionNumber);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            String packageName = AppController.getInstance().fetchPackageName("abc");
                            tags.put("package_name", packageName);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        OneSignal.sendTags(tags);

                        // As in attendEvent, the host activity is finished and MainActivity is
                        // started with request code 1131.
                        try {
                            Intent main = new Intent(getContext(), MainActivity.class);
                            getActivity().finish();
                            startActivityForResult(main, 1131);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (status.equals("0")) {
                        try {
                            JSONObject errMsg = response.getJSONObject("error");
                            JSONArray invalidData = errMsg.getJSONArray("invalidData");
                            for (int i = 0; i < invalidData.length(); i++) {

                                JSONObject reqobj = invalidData.getJSONObject(i);
                                invalidField = reqobj.getString("what");
                                invalidReason = reqobj.getString("why");
                                if (invalidField.equals("city") || invalidField.equals("country")) {

                                    getActivity().getSupportFragmentManager().beginTransaction().add(AppResources.Id.add_more_fragment, new EditProfileFragment()).commitAllowingStateLoss();
                                    Toast.makeText(getContext(), "Please complete your profile!! \nTo attend this event you need to complete your profile", Toast.LENGTH_SHORT).show();

                                } else if (invalidField.equals("exceed-limit")) {
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), AppResources.Style.AppCompatAlertDialogStyle)
                                            .setTitle(invalidField)
                                            .setMessage(invalidReason);
                                    alertDialog.show();
                                } else if (invalidField.equals("user") && invalidReason.equals("Not Permitted")) {
                                    Snackbar.make(coordinatorLayout, "Please enter your registered Email", Snackbar.LENGTH_LONG).show();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                }
            }
        }, new Response.ErrorListener() {
            // A connection error leaves a snackbar of indefinite length that stays until it is
            // dismissed or replaced.
            @Override
            public void onErrorResponse(VolleyError error) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                Snackbar.make(coordinatorLayout, "Error In Connection", Snackbar.LENGTH_INDEFINITE).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("User-Agent", AppController.getInstance().buildUserAgent("abc"));
                return headers;
            }

        };
        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * Finishes a login from a reply text that responseHandler passes in. Only status 1 with a
     * userData object does anything. Malformed JSON or any other status is logged or ignored, and
     * the form stays as it is.
     */
    private void handleLoginResponse(String res) {
        final JSONObject response;
        try {
            response = new JSONObject(res);
            String status = response.optString("status");

            String encode = null;
            try {
                encode = response.getString("encodeuser");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (status.equals("1")) {
                JSONObject userdata = null;
                try {
                    userdata = response.getJSONObject("userData");
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                String id = null;
                try {
                    id = userdata.getString("id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String name = null;
                try {
                    name = userdata.getString("name");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String city = null;
                try {
                    city = userdata.getString("city");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String country = null;
                try {
                    country = userdata.getString("country");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String company = null;
                try {
                    company = userdata.getString("userCompany");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String about = null;
                try {
                    about = userdata.getString("about");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String picStr = null;
                try {
                    picStr = userdata.getString("profilepicture");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String desgStr = null;
                try {
                    desgStr = userdata.getString("designation");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String cityName = null;
                try {
                    cityName = userdata.getString("cityName");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String countryName = null;
                try {
                    countryName = userdata.getString("countryName");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String phno = null;
                try {
                    phno = userdata.getString("phone");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String email = null;
                try {
                    email = userdata.getString("email");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A restricted event: the email, signed in, goes on to the event's registration check
                if ("1".equals(loginMode)) {
                    checkRegisteredUser(email, "email");
                    return;
                }

                // Unlike checkRegisteredUser, this builds and saves a fresh UserInfo, so fields
                // not set here, such as eventId and eventPrivacy, are not taken from userProfile.
                UserInfo info = new UserInfo();
                info.id = id;
                info.name = name;
                info.cityName = cityName;
                info.countryName = countryName;
                info.city = city;
                info.country = country;
                info.company = company;
                info.designation = desgStr;
                info.encodeUser = encode;
                // Same http to https rewrite as in checkRegisteredUser, applied only to Facebook
                // picture URLs.
                if (picStr != null && picStr.contains("graph.facebook.com")) {
                    if (!picStr.contains("https")) {
                        picStr = picStr.replace("http", "https");
                    }
                }
                info.profilePicture = picStr;
                info.about = about;
                info.email = email;
                info.phone = phno;
                info.encodeUser = encode;
                AppController.getInstance().saveLoginDetail(info);

                String devideId = null;
                try {
                    devideId = Settings.Secure.getString(getContext()
                            .getContentResolver(), Settings.Secure.ANDROID_ID);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Each tag is added in its own try, and a null device id leaves device_id out of
                // the object.
                JSONObject tags = new JSONObject();
                try {
                    tags.put("user_id", id);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    tags.put("device_id", devideId);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    tags.put("login_value", true);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    tags.put("version_num", versionNumber);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    String packageName = AppController.getInstance().fetchPackageName("abc");
                    tags.put("package_name", packageName);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                OneSignal.sendTags(tags);

                // islogout is committed as false synchronously, before MainActivity starts.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("islogout", false);
                editor.commit();

                // Here MainActivity is started before the host activity finishes, and no request
                // code is used.
                try {
                    Intent main = new Intent(getContext(), MainActivity.class);
                    startActivity(main);
                    getActivity().finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Draws the bitmap with rounded corners into the image view
    private static ImageView loadRoundedImage(ImageView img, Bitmap bm) {

        // Masks the bitmap with a rounded rectangle of radius 20 px. A black round rect is painted
        // first on a transparent ARGB_8888 bitmap of the same size, and SRC_IN then keeps source
        // pixels only where that shape is opaque, so the four corners turn transparent. For
        // example, a 200 by 100 logo keeps its size and loses a 20 px arc at each corner.
        int w = bm.getWidth();
        int h = bm.getHeight();
        Bitmap output = Bitmap.createBitmap(w,
                h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final int color = 0xff000000;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, w, h);
        final RectF rectF = new RectF(rect);
        float roundPx = 20;
        paint.setAntiAlias(true);
        // Clears the new bitmap to fully transparent before the mask is drawn.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bm, rect, rect, paint);
        img.setImageBitmap(output);

        // Returns the same view it was given.
        return img;
    }

    /**
     * Switches the code panel into OTP entry. The email comes from passwordEdit because the
     * sign-up form keeps the email there. It is captured once into typedEmail, so later edits to
     * that field do not change what is submitted.
     */
    private void showOtpPrompt() {
        if (loginButtonLayout.getVisibility() == View.VISIBLE) {
            loginButtonLayout.setVisibility(View.GONE);
        }
        typedEmail = passwordEdit.getText().toString();
        Button enterCode = (Button) rootView.findViewById(AppResources.Id.enter);
        eventCodeHeading.setText(getText(AppResources.Strings.otp_code));
        eventCodeMsg.setText(getText(AppResources.Strings.otp_msg) + " " + typedEmail + " id for OTP code");
        eventCodeEdit.setHint("Enter OTP Code");
        if (eventCodeLayout.getVisibility() == View.GONE) {
            eventCodeLayout.setVisibility(View.VISIBLE);
        }
        // Takes the place of any earlier enter-button listener, including the event-code one from
        // mode 2. Both the email and the code must be non-empty; the code then goes out in the
        // password slot as an OTP login under signup.
        enterCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String typedCode = eventCodeEdit.getText().toString();
                ((MainActivity) getActivity()).hideKeyboard();
                if (StringUtils.isNotEmpty(typedEmail)) {
                    if (StringUtils.isNotEmpty(typedCode)) {
                        Bundle b = new Bundle();
                        b.putString("email_id", typedEmail);
                        b.putString("password", typedCode);
                        AuthHelper authHelper = new AuthHelper(getContext(), responseHandler, b);
                        authHelper.submitAuth("signup", "OTP");
                    } else {
                        Toast.makeText(getContext(), "Please enter correct OTP", Toast.LENGTH_SHORT).show();

                    }
                } else {
                    Toast.makeText(getContext(), "Please enter valid email", Toast.LENGTH_SHORT).show();

                }
            }
        });
    }

}
