/*
 * RecyclerView adapter for the event list. Each bound row shows the event's logo, loaded through
 * the app's shared Volley ImageLoader, plus its name, month and year, dates and venue. Binding
 * wires the select button and the details area to listeners that both record the chosen event in
 * the login details and open MainActivity.
 */
package com.pelnodex;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activity.AppController;
import com.android.volley.toolbox.NetworkImageView;
import com.app.res.R;
import com.syravel.events.EventItem;
import com.syravel.events.UserInfo;

import java.util.List;

public final class EventListAdapter extends RecyclerView.Adapter{

    Context context;
    /**
     * May be null, in which case getItemCount reports zero; the click listeners look up positions
     * in this same list.
     */
    List<EventItem> events;

     public EventListAdapter(Context context, List<EventItem> events)
        {
            this.events = events;
            this.context = context;
        }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the inflater does not apply the root layout parameters
        // from event_list_row.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_list_row,null );
        return new EventViewHolder(v);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
       EventViewHolder eventHolder = (EventViewHolder)holder;

        EventItem current = events.get(position);

        eventHolder.logoView.setImageUrl(current.logo, AppController.getInstance().getImageLoader());
        eventHolder.titleView.setText(current.name);

        eventHolder.contentView.setText(current.monthYear);
        eventHolder.dateView.setText(current.dates);
        eventHolder.nameView.setText(current.name);
        // A null city or country prints as "null" through string concatenation.
        eventHolder.venueView.setText(current.city+", "+current.country);
        // Read once per bind and shared by both listeners, which change and save this same object
        // on click.
        UserInfo userInfo = AppController.getInstance().getLoginDetail();
        eventHolder.selectButton.setOnClickListener(new SelectEventClickListener(this, userInfo, current));
        eventHolder.detailsLayout.setOnClickListener(new DetailsClickListener(this, userInfo, current));
    }



    @Override
    public int getItemCount() {
        return (events!= null ?events.size(): 0);
    }



    /**
     * Holds the row views found once at creation; onBindViewHolder reuses them for every event
     * bound to the row.
     */
    public final class EventViewHolder extends RecyclerView.ViewHolder
    {
        protected NetworkImageView logoView;

        protected TextView  titleView;
        protected TextView  contentView;
        protected TextView  dateView;
        private TextView nameView;
        private TextView venueView ;
        protected LinearLayout detailsLayout;
        private Button selectButton;
        public EventViewHolder(View v) {
            super(v);

            logoView=(NetworkImageView) v.findViewById( R.id.event_logo);
            titleView=(TextView)v.findViewById(R.id.title);

            contentView=(TextView) v.findViewById(R.id.content);
            dateView=(TextView) v.findViewById(R.id.date);
            detailsLayout=(LinearLayout) v.findViewById(R.id.event_details);
            selectButton=(Button) v.findViewById(R.id.select_event);
            nameView=(TextView)v.findViewById(R.id.event_name);
            venueView=(TextView)v.findViewById(R.id.venue);

        }
    }







}
