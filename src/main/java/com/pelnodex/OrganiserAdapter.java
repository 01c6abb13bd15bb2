/*
 * Lists organiser contacts as rows of name, email and phone, hiding each field that is empty.
 * getCount and getItem read the list given to the constructor, not ArrayAdapter's own list, which
 * super(context, resource) leaves empty.
 */
package com.pelnodex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.syravel.events.OrganiserContact;
import com.app.res.AppResources;
import com.utils.StringUtils;

import java.util.List;

/**
 * Lists OrganiserContact items in the name, email and phone fields.
 */
public final class OrganiserAdapter extends ArrayAdapter<Object> {
    /**
     * Reassigned on every getView, so it only holds the holder of the last row built.
     */
    OrganiserViewHolder holder = null;
    private Context context;
    private LayoutInflater inflater;
    private int resource;
    private List<OrganiserContact> items;


    public OrganiserAdapter(Context context, int resource, List organiserAllData) {
        super(context, resource);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Kept by reference as given, so later changes to that list show up after
        // notifyDataSetChanged.
        items = organiserAllData;
        this.resource = resource;
        this.context = context;
    }


    /**
     * Inflates a new row on each call and ignores convertView, so a hidden field never carries
     * over to another row and no VISIBLE reset is needed.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        holder = new OrganiserViewHolder();
        convertView = inflater.inflate(resource, parent, false);

        holder.nameText = (TextView) convertView.findViewById(AppResources.Id.name);
        holder.emailText = (TextView) convertView.findViewById(AppResources.Id.email);
        holder.phoneText = (TextView) convertView.findViewById(AppResources.Id.phone);


        convertView.setTag(holder);
        OrganiserContact model = getItemAt(position);
        // An empty name, email or phone hides that TextView; for example, a contact with only an
        // email shows a single email line.
        if (StringUtils.isNotEmpty(model.name))
            holder.nameText.setText(model.name);
        else
            holder.nameText.setVisibility(View.GONE);

        if (StringUtils.isNotEmpty(model.email))
            holder.emailText.setText(model.email);
        else
            holder.emailText.setVisibility(View.GONE);
        if (StringUtils.isEmpty(model.phone)) {

            holder.phoneText.setVisibility(View.GONE);
        } else {
            holder.phoneText.setText(model.phone);
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    /**
     * The list arrived as a raw List, so a non-OrganiserContact element throws
     * ClassCastException here.
     */
    private OrganiserContact getItemAt(int position) {
        return items.get(position);
    }

    static final class OrganiserViewHolder {
        TextView nameText;
        TextView emailText;
        TextView phoneText;
    }
}
