/*
 * Shows the logged-in user's profile details and photo, plus a switch that turns push
 * notifications on or off through OneSignal. The switch state is read from the default shared
 * preferences under PREFRENCE_ON_OFF, which defaults to on, and is applied to OneSignal when the
 * view is built. Each toggle writes it back through saveBoolean. Taps on the edit icon and on the
 * more text both open the profile editor.
 */
package com.activity.Fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.activity.AppController;
import com.app.res.AppResources;
import com.squareup.picasso.Picasso;
import com.syravel.events.UserInfo;
import com.onesignal.OneSignal;
import com.utils.StringUtils;

import app.transform.BlurTransformation;
import app.transform.CropCircleTransformation;

public final class SettingsFragment extends Fragment implements View.OnClickListener {
    private UserInfo user;
    public SharedPreferences preferences;
    private Switch toggleSwitch;
    private TextView statusText;
    private boolean isIndexed = false;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(AppResources.Layout.setting_new, container, false);
        // This named preference file is separate from the default preferences that hold the
        // notification flag.
        preferences = this.getActivity().getSharedPreferences("defualt preferece", Context.MODE_PRIVATE);
        user = AppController.getInstance().getLoginDetail();
        ImageView profilePhoto = (ImageView) rootView.findViewById(AppResources.Id.user_profile_photo);
        ImageView background = (ImageView) rootView.findViewById(AppResources.Id.user_background);
        ImageView editButton = (ImageView) rootView.findViewById(AppResources.Id.edit);
        TextView moreContent = (TextView) rootView.findViewById(AppResources.Id.more);
        moreContent.setOnClickListener(this);
        editButton.setOnClickListener(this);
        TextView username = (TextView) rootView.findViewById(AppResources.Id.user_name);
        TextView title = (TextView) rootView.findViewById(AppResources.Id.user_title);
        TextView company = (TextView) rootView.findViewById(AppResources.Id.user_company);
        TextView address = (TextView) rootView.findViewById(AppResources.Id.place);
        TextView emailid = (TextView) rootView.findViewById(AppResources.Id.email_id);
        // The email is set unconditionally. The other fields are set only when non-empty, so
        // otherwise they keep the text from the layout.
        emailid.setText(user.email);
        if(StringUtils.isNotEmpty(user.name)) {
            username.setText(user.name);
        }
        if(StringUtils.isNotEmpty(user.designation)) {
            title.setText(user.designation);
        }
        if(StringUtils.isNotEmpty(user.company)) {
            company.setText(user.company);
        }
        // Both present gives city, country, for example Lyon, France. If only one is present it is
        // shown alone, and if neither is, the layout text stays.
        if(StringUtils.isNotEmpty(user.city) && StringUtils.isNotEmpty(user.country)) {
            address.setText(user.city + ", " + user.country);
        }else if (StringUtils.isNotEmpty(user.city)){
            address.setText(user.city);
        }else if(StringUtils.isNotEmpty(user.country)){
            address.setText(user.country);
        }
        // The same large picture is loaded twice: cropped to a circle for the photo and blurred
        // for the background.
        Picasso.with(getContext()).load(user.profilePicture + "?type=large").transform(new CropCircleTransformation()).into(profilePhoto);
        Picasso.with(getContext()).load(user.profilePicture + "?type=large").transform(new BlurTransformation(getContext(), 2, 2)).into(background);

        toggleSwitch = (Switch) rootView.findViewById(AppResources.Id.mySwitch);
        statusText = (TextView) rootView.findViewById(AppResources.Id.tv_switch_status);

        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {
            }
        });

        // Defaults to true, so notifications start on for a user who has never toggled the switch.
        boolean notification = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("PREFRENCE_ON_OFF", true);

        // The switch is set before its listener is attached below, so this setChecked doesn't
        // trigger saveBoolean.
        if (notification == true) {
            statusText.setText("Turn OFF");
            OneSignal.setSubscription(true);
            toggleSwitch.setChecked(true);
        } else if (notification == false) {
            statusText.setText("Turn ON");
            OneSignal.setSubscription(false);
            toggleSwitch.setChecked(false);
        }
        isIndexed = getActivity().getIntent().getBooleanExtra("indexed", false);


        toggleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    statusText.setText("Turn OFF");
                    OneSignal.setSubscription(true);
                    saveBoolean(getContext(), "PREFRENCE_ON_OFF", true);
                } else {
                    statusText.setText("Turn ON");
                    OneSignal.setSubscription(false);
                    saveBoolean(getContext(), "PREFRENCE_ON_OFF", false);
                }
            }
        });
        return rootView;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        boolean done = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().finish();
                done = true;
                break;
            default:
                done = super.onOptionsItemSelected(item);
        }
        return done;
    }

    @Override
    public final void onResume() {
        super.onResume();
    }


    @Override
    public final void onStart() {
        super.onStart();
    }


    /**
     * Writes one boolean into the default shared preferences through the static editor. commit is
     * synchronous, and its result is ignored.
     */
    public static void saveBoolean(final Context context, final String tag, final boolean value) {
        editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(tag, value);
        editor.commit();
    }

    private static SharedPreferences.Editor editor;

    @Override
    public void onClick(View view) {
        // Both the edit icon and the more text open the same editor. commitAllowingStateLoss lets
        // the transaction run even after the activity state has been saved, at the cost of losing
        // it if that state is restored.
        getActivity().getSupportFragmentManager().beginTransaction().add(AppResources.Id.add_more_fragment, new ProfileEditFragment()).commitAllowingStateLoss();

    }
}
