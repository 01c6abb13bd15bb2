/*
 * Turns the events reply into saved tab data and then either a direct jump to MainActivity or a
 * list of events to pick from. Tab rows are parsed first into the tabRows list and, when any
 * exist, serialized with Gson into SharedPreferences. Exactly one event stores its ids on the
 * fragment's loginDetail and starts MainActivity. Any other count fills fragment.events and shows
 * the list or an empty message. A JSONException that escapes the inner handlers ends processing
 * and hides only the progress bar.
 */
package com.activity.Fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.activity.AppController;
import com.activity.MainActivity;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.syravel.events.EventTab;
import com.syravel.events.EventItem;
import com.utils.DateRange;
import com.utils.GsonHolder;
import com.utils.StringUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Events Response Listener is to get the response and bind the listener
 * to handle the response from server
 *
 */
final class EventsResponseListener implements Response.Listener {
    private final EventListFragment fragment;
    /**
     * Supplied fresh by loadEvents for each request; this listener only appends to it.
     */
    private final List tabRows;

    EventsResponseListener(EventListFragment fragment, List tabRows) {
        this.fragment = fragment;
        this.tabRows = tabRows;
    }

    @Override
    public final void onResponse(Object response) {
        // A null reply does nothing, leaving the progress bar as it is.
        final JSONObject jsonObject = (JSONObject) response;
        try {
            if (null != jsonObject) {
                // Both arrays are required: a missing "events" or "tabs" key throws to the outer
                // catch before any tab is read.
                JSONArray eventArray = jsonObject.getJSONArray("events");
                JSONArray tabsArray = jsonObject.getJSONArray("tabs");
                try {
                    // Each tab row is an array of title, value and initial, followed by an object
                    // holding "detail".
                    for (int i = 0; i < tabsArray.length() ; i++) {
                        EventTab eventDetail =  new EventTab();
                        JSONArray tabsRowArray = tabsArray.getJSONArray(i);
                        // A row with fewer than three items throws to the catch after the loop,
                        // which ends tab parsing but keeps the rows already added.
                        String title = tabsRowArray.getString(0);
                        String value = tabsRowArray.getString(1);
                        String initial = tabsRowArray.getString(2);
                        // Only non-empty strings are copied, so an empty one leaves the EventTab
                        // field at its default.
                        if(StringUtils.isNotEmpty(title)){
                            eventDetail.title = title;
                        }
                        if(StringUtils.isNotEmpty(value)){
                            eventDetail.value = value;
                        }
                        if(StringUtils.isNotEmpty(initial)){
                            eventDetail.initial = initial;
                        }
                        try{
                            // A missing or partial detail object is caught per row: the fields
                            // read before the failure stay set and the row is still added.
                            final JSONObject tabsDetailsObject = tabsRowArray.getJSONObject(3).getJSONObject("detail");
                            String type = tabsDetailsObject.getString("type");
                            if(StringUtils.isNotEmpty(type)){
                                eventDetail.type = type;
                            }
                            String detailValue = tabsDetailsObject.getString("value");
                            if(StringUtils.isNotEmpty(detailValue)){
                                eventDetail.detailValue = detailValue;
                            }
                            String detailPublish = tabsDetailsObject.getString("published");
                            if(StringUtils.isNotEmpty(detailPublish)){
                                eventDetail.published = detailPublish;
                            }
                        }catch (JSONException tabsEx){
                            tabsEx.printStackTrace();
                        }
                        tabRows.add(eventDetail);
                    }
                }catch(JSONException tabsEx){
                    tabsEx.printStackTrace();
                }
                //Save the array of values to the sharedPrefernces
                GsonHolder gsonHolder = new GsonHolder();
                // With no tabs nothing is saved and the events array is never read, so no event
                // list is shown.
                if(tabRows.size() == 0){
                    if (fragment.progressBar.getVisibility() == View.VISIBLE) {
                        fragment.progressBar.setVisibility(View.GONE);
                    }
                    if (fragment.defaultMessage.getVisibility() == View.GONE) {
                        fragment.defaultMessage.setVisibility(View.VISIBLE);
                    }
                    fragment.defaultMessage.setText("No more Tabs found");
                }else{
                    // The serialized list replaces any earlier "tabs_data" value, and commit
                    // writes it synchronously on this thread.
                    SharedPreferences sharedPrefs = fragment.getContext().getSharedPreferences("tabs_data", Context.MODE_PRIVATE);
                    gsonHolder.gson = new Gson();
                    String val = gsonHolder.gson.toJson(tabRows);
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putString("tabs_data", val);
                    editor.commit();
                    // Exactly one event skips the picker: its id, plus privacy and edition when
                    // present, go on loginDetail, which is saved with login state 1 before
                    // MainActivity starts with tabDataRefresh false.
                    if (eventArray.length() == 1) {
                        JSONObject eventObject = eventArray.getJSONObject(0);
                        // event_id is required here; if it is absent the exception goes to the
                        // outer catch and MainActivity is not started.
                        String eventID = eventObject.getString("event_id");
                        try{
                            String eventPrivacy = eventObject.getString("event_privacy");
                            fragment.loginDetail.eventPrivacy = eventPrivacy;
                        }catch (JSONException privacy){
                            privacy.printStackTrace();
                        }
                        try{
                            String editionId = eventObject.getString("edition_id");
                            fragment.loginDetail.editionId = editionId;
                        }catch (JSONException editions){
                            editions.printStackTrace();
                        }
                        fragment.loginDetail.eventId = eventID;
                        fragment.loginDetail.setLoginState(1);
                        AppController.getInstance().saveLoginDetail(fragment.loginDetail);
                        final Intent mainIntent = new Intent(fragment.getContext(), MainActivity.class);
                        mainIntent.putExtra("tabDataRefresh", false);
                        fragment.startActivity(mainIntent);
                    } else {
                        // Zero or several events lead here; with zero the loop adds nothing and
                        // the empty message appears.
                        fragment.toolbar.setTitle("Select Event");
                    for (int i = 0; i < eventArray.length(); i++) {
                        // Items are appended to fragment.events, which still holds any earlier
                        // items unless onRefresh cleared them.
                        final JSONObject eventJsonObject = eventArray.optJSONObject(i);
                        final EventItem eventItem = new EventItem();
                        // Name and id are required; a missing one throws to the outer catch,
                        // leaving the events added so far in the list without attaching the
                        // adapter.
                        eventItem.name = eventJsonObject.getString("event_name");
                        eventItem.id = eventJsonObject.getString("event_id");
                        try{
                            String eventPrivacy = eventJsonObject.getString("event_privacy");
                            // An empty privacy becomes "", while a missing key leaves the field at
                            // its default; edition below follows the same rule.
                            if(StringUtils.isNotEmpty(eventPrivacy)){
                                eventItem.privacy = eventPrivacy;
                            }else{
                                eventItem.privacy = "";
                            }
                        }catch (JSONException privacy){
                            privacy.printStackTrace();
                        }
                        try {
                            eventItem.country = eventJsonObject.getString("event_country");
                        } catch (JSONException country){
                            country.printStackTrace();
                        }
                        try {
                            eventItem.city = eventJsonObject.getString("event_city");
                        }catch (JSONException city){
                            city.printStackTrace();
                        }
                        try {
                            final String editionId = eventJsonObject.getString("edition_id");
                            if(StringUtils.isNotEmpty(editionId)){
                                eventItem.editionId = editionId;
                            }else{
                                eventItem.editionId = "";
                            }
                        } catch (JSONException edition){
                            edition.printStackTrace();
                        }
                        try {
                            // The 450 logo is preferred, and the wrapper image is used when it is
                            // empty or absent. If the wrapper image is absent too, the exception
                            // escapes the catch and ends processing at the outer catch.
                            final String logo = eventJsonObject.getString("event_logo_450");
                            if (StringUtils.isNotEmpty(logo)) {
                                eventItem.logo = logo;
                            } else {
                                eventItem.logo = eventJsonObject.getString("event_wrapper_image");
                            }
                        } catch (JSONException img){
                            eventItem.logo = eventJsonObject.getString("event_wrapper_image");
                            img.printStackTrace();
                        }
                        /*Converts the date into user readable format*/
                        final DateRange eventDate = new DateRange(eventJsonObject.getString("event_start_date"),
                                eventJsonObject.getString("event_end_date"));
                        // DateRange splits the two date strings; with startDay "12" and endDay
                        // "14", dates becomes "12-14".
                        eventItem.dates = eventDate.startDay + "-" + eventDate.endDay;
                        // When both years match, only the month is shown; otherwise the years
                        // follow, so month M with years A and B gives "M A-B".
                        if (eventDate.startYear.equals(eventDate.endYear)) {
                            eventItem.monthYear = eventDate.month;
                        } else {
                            eventItem.monthYear = eventDate.month + " " + eventDate.startYear + "-"
                                    + eventDate.endYear;
                        }
                        fragment.events.add(eventItem);
                    }
                    /*
                     * Once the data is available the refresh layout, progressbar is removed and the data is bind to adapter
                     */
                    if (fragment.events.size() == 0) {
                        if (fragment.progressBar.getVisibility() == View.VISIBLE) {
                            fragment.progressBar.setVisibility(View.GONE);
                        }
                        if (fragment.defaultMessage.getVisibility() == View.GONE) {
                            fragment.defaultMessage.setVisibility(View.VISIBLE);
                        }
                        fragment.defaultMessage.setText("No more events found");
                    } else {
                        // Stops the pull-to-refresh spinner that onRefresh started.
                        if (fragment.refreshLayout.isRefreshing()) {
                            fragment.refreshLayout.setRefreshing(false);
                        }
                        if (fragment.progressBar.getVisibility() == View.VISIBLE) {
                            fragment.progressBar.setVisibility(View.GONE);
                        }
                        // The fragment's adapter already wraps fragment.events, so attaching it
                        // shows the items added above.
                        fragment.recyclerView.setAdapter(fragment.adapter);
                        if (fragment.recyclerView.getVisibility() == View.GONE) {
                            fragment.recyclerView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                }
            }
        } catch (JSONException jsonException) {
            /*Hides the progressbar if the server response could not be read*/
            jsonException.printStackTrace();
            // Only the progress bar is hidden; the list and the message keep their current state.
            fragment.progressBar.setVisibility(View.GONE);
        }
    }
}
