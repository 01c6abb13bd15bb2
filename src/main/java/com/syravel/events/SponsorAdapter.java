/*
 * Feeds a RecyclerView with sponsor rows. onCreateViewHolder inflates a row and caches its three
 * views in a SponsorViewHolder, then onBindViewHolder fills those views from the Sponsor at the
 * given position, with Picasso loading the logo. The list is kept as passed in, not copied.
 */
package com.syravel.events;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.res.AppResources;
import com.squareup.picasso.Picasso;

import java.util.List;

public final class SponsorAdapter extends RecyclerView.Adapter {

	private List<Sponsor> items;
	private Context context;

	public SponsorAdapter(Context context, List<Sponsor> items) {
		
		this.items = items;
		this.context = context;
	}
	
	@Override
	public final int getItemCount() {
		// A null list counts as empty, so the view shows no rows instead of failing.
		return (items != null) ? items.size() : 0;
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		
		// The cast holds because onCreateViewHolder only ever returns a SponsorViewHolder.
		SponsorViewHolder vh = (SponsorViewHolder) holder;
		Sponsor sponsor = items.get(position);
		// Any exception while loading hides the logo of this sponsor alone; the texts are set first.
		try{
		vh.titleView.setText(sponsor.title);
		vh.contentView.setText(sponsor.description);
		// Rows are recycled, so an image hidden by an earlier failed bind must be made visible
		// again here.
		vh.sponsorImage.setVisibility(View.VISIBLE);
		// Load image
		Picasso.with(context).load(sponsor.logoUrl).placeholder(AppResources.Drawable.profile_demo).into(vh.sponsorImage);
		}catch(Exception ex)
		{
			vh.sponsorImage.setVisibility(View.GONE);
		}
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		
		// Inflated with no parent; the RecyclerView attaches the row itself.
		View v = LayoutInflater.from(parent.getContext()).inflate(AppResources.Layout.sponsors_row, null);
		return new SponsorViewHolder(v);
	}

	public final class SponsorViewHolder extends RecyclerView.ViewHolder {
		
		protected ImageView sponsorImage;
		protected TextView titleView;
		protected TextView contentView;

		public SponsorViewHolder(View v) {
			
			super(v);
			sponsorImage = (ImageView) v.findViewById(AppResources.Id.sponser_image);
			titleView = (TextView) v.findViewById(AppResources.Id.title);
			contentView = (TextView) v.findViewById(AppResources.Id.content);
		}
	}
}
