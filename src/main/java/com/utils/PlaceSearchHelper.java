/*
 * search builds a query URL from the text and the API key, reads the whole response, and turns
 * each entry of its "places" array into a Place. Any exception is caught and printed, and the list
 * gathered so far is returned. The caller therefore gets a possibly empty list and never an
 * exception.
 */
package com.utils;

import com.activity.AppController;
import com.app.res.AppResources;
import com.syravel.events.Place;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Place suggestions for the typed text, asked from the API server's place search. It blocks, so
 * it is called off the main thread (from the adapter's filter).
 */
public final class PlaceSearchHelper {

    public PlaceSearchHelper() {
    }

    /** Each place as Place(description "City, Country", place id); empty on any failure. */
    public static List<Place> search(String text) {
        List<Place> places = new ArrayList<Place>();
        try {
            // The text is URL-encoded as UTF-8, so spaces and commas are escaped.
            String url = AppConstants.BASE_URL + "index.php/v2/places?q=" + URLEncoder.encode(text, "UTF-8")
                    + "&key=" + AppController.getInstance().getString(AppResources.Strings.api_key);
            InputStream in = new URL(url).openStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            JSONArray results = new JSONObject(out.toString("UTF-8")).getJSONArray("places");
            for (int i = 0; i < results.length(); i++) {
                JSONObject place = results.getJSONObject(i);
                // getString throws if a key is missing; places added before that entry are still
                // returned.
                places.add(new Place(place.getString("description"), place.getString("place_id")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return places;
    }
}
