/*
 * Supplies place suggestions to an autocomplete view through a Filter. performFiltering runs
 * PlaceSearchHelper.search on the typed text on the filter's worker thread and packs the list and
 * its size into FilterResults. publishResults then swaps that list into filteredItems on the UI
 * thread and notifies observers. getCount, getItem and getView all read filteredItems, so the rows
 * shown come from the last search that returned a list.
 */
package com.pelnodex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.syravel.events.Place;
import com.app.res.AppResources;
import com.utils.PlaceSearchHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Place suggestions. Each search's results replace filteredItems wholesale, and it is the only data
 * the adapter shows.
 */
public final class AutoCompleteAdapter extends ArrayAdapter<Object> implements Filterable {
    Context context;
    /**
     * Starts empty, so getCount is 0 until the first search publishes; publishResults replaces
     * this reference rather than editing the list.
     */
    List<Place> filteredItems = new ArrayList<Place>();
    PlaceSearchHelper helper;


    public AutoCompleteAdapter(Context context) {
        // Resource id 0 is passed because getView is overridden and inflates its own row layout.
        super(context, 0);
        this.helper = new PlaceSearchHelper();
        this.context = context;

    }

    @Override
    public int getCount() {
        return filteredItems.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    private Place getItemAt(int position) {
        return (filteredItems != null && filteredItems.size() >= position) ? filteredItems
                .get(position) : null;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence contraint,
                                          FilterResults results) {
                // The new suggestions are swapped in here, on the UI thread. No results invalidates
                // the data set, while any results just refresh it.
                if (results != null && results.values != null) {
                    // A null constraint leaves values null and count 0, so the old suggestions
                    // stay in filteredItems while the branch below invalidates the set.
                    filteredItems = (List<Place>) results.values;
                }
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults result = new FilterResults();
                if (constraint != null) {
                    // performFiltering runs on a worker thread, so the search may block.
                    // filteredItems is assigned in publishResults, not here.
                    List<Place> found = PlaceSearchHelper.search(constraint.toString());
                    result.values = found;
                    // search must return a non-null list, since size() is called on it; a search
                    // with no hits gives count 0, which publishResults handles like no result.
                    result.count = found.size();
                }

                return result;
            }
        };
        return filter;
    }

    /**
     * Inflates a fresh row on every call and ignores convertView, so the holder stored as the tag
     * is never read back; each row shows the place's description and placeId.
     */
    public final View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null parent, the root layout parameters written in the row's XML are not applied.
        View vv = mInflater.inflate(AppResources.Layout.app_main_autocomplete, null);

        AutoCompleteViewHolder holder = new AutoCompleteViewHolder();
        holder.descriptionText = (TextView) vv.findViewById(AppResources.Id.tv_dis);
        holder.placeText = (TextView) vv.findViewById(AppResources.Id.tv_place);

        vv.setTag(holder);
        Place place = getItemAt(position);
        holder.descriptionText.setText(place.description);
        holder.placeText.setText(place.placeId);


        return vv;
    }

    private final class AutoCompleteViewHolder {
        TextView descriptionText;
        TextView placeText;
    }

}
