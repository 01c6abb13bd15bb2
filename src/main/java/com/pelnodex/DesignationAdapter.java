/*
 * Supplies designation suggestions to an autocomplete field by filtering a fixed source list on
 * each typed query. The filter builds a new match list off the UI thread, and publishResults swaps
 * it into filteredItems, which getCount, getItem and getView read. publishResults also refills the
 * ArrayAdapter's own storage with the same matches. No entry shows until a filter pass has
 * published results.
 */
package com.pelnodex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.app.res.AppResources;
import com.syravel.events.DesignationItem;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("rawtypes")
public final class DesignationAdapter  extends ArrayAdapter{
    /**
     * The full source list: filtering reads it but never changes it, so each query searches every
     * entry again rather than narrowing the last result.
     */
    private List<DesignationItem> items;
    /**
     * Starts empty, so getCount returns zero until the first filter pass publishes matches.
     */
    private List<DesignationItem> filteredItems = new ArrayList<DesignationItem>();
    private Context context;

    @SuppressWarnings("unchecked")
    public DesignationAdapter(Context context, ArrayList<DesignationItem> items) {
        super(context, AppResources.Layout.app_main_autocomplete);
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return filteredItems.size();
    }

    @Override
    public Object getItem(int position) {
        return filteredItems.get(position);
    }

    @SuppressLint("InflateParams") 
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused as is; only when none is given is a new one inflated, with no
        // parent.
        if ( view == null ) {
            view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(AppResources.Layout.app_main_autocomplete, null);
        }

        ((TextView) view.findViewById(AppResources.Id.tv_dis)).setText(filteredItems.get(position).toString());
        String itemName = getFilter().convertResultToString(position).toString();
        return view;
    }

    Filter filter = new Filter() {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults filterResults = new FilterResults();

            // A null constraint returns empty results, with null values and zero count, so
            // publishResults keeps the current filteredItems and invalidates the data set.
            if ( constraint != null ) {
                // A new list: the one shown is swapped only in publishResults, on the UI thread.
                ArrayList<DesignationItem> found = new ArrayList<DesignationItem>();
                // Case-insensitive substring match on the item name
                for ( DesignationItem item : items ) {
                    // For example, the query "MAN" matches "Sales manager", since both sides are
                    // lowercased; each name must be non-null.
                    if ( item.name.toLowerCase().contains(constraint.toString().toLowerCase())) {
                        found.add(item);
                    }
                }
                filterResults.values = found;
                filterResults.count = found.size();
            } else {
                filterResults = new FilterResults();
            }

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            @SuppressWarnings("unchecked")
            ArrayList<DesignationItem> filteredList = (ArrayList<DesignationItem>) results.values;

            if ( filteredList != null ) {
                filteredItems = filteredList;
            }
            // With zero matches, clear and add are skipped and the data set is invalidated.
            if ( results != null && results.count > 0) {
                // Clear and add refill the ArrayAdapter's own storage, while getCount and getItem
                // read filteredItems instead.
                clear();
                for ( DesignationItem item : filteredList) {
                    add(item);
                }
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }

        }
    };

    @Override
    public Filter getFilter() {
        return filter;
    }

}
