/*
 * Shows each post of a shared list as a feed_row. onCreateViewHolder inflates the row, and
 * FeedViewHolder looks up its views once. onBindViewHolder then fills those views from the
 * FeedItem at that position. Pictures load through Picasso, and a post with a non-empty activity
 * gets an action button that hands that value to MainActivity.open. The list is read at bind time,
 * so changes made to it show only after the caller notifies the adapter.
 */
package com.pelnodex;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.activity.Fragment.FeedFragment;
import com.activity.MainActivity;
import com.app.res.AppResources;
import com.squareup.picasso.Picasso;
import com.syravel.events.FeedItem;
import com.utils.StringUtils;

import java.util.List;

/**
 * Binds the feed's posts to feed_row views. It keeps the fragment's list itself, so the rows
 * that the fragment adds show after notifyDataSetChanged.
 */
public final class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.FeedViewHolder> {

	/**
	 * Used for Picasso and, on an action click, cast to MainActivity, so it must be that activity
	 * whenever a post carries an activity.
	 */
	private Context context;
	private List<FeedItem> feeds;

	/* the fragment that shows the feed; nothing of it is needed here */
	public FeedAdapter(Context context, List<FeedItem> feeds, FeedFragment fragment) {
		this.context = context;
		this.feeds = feeds;
	}

	@Override
	public int getItemCount() {
		return feeds.size();
	}

	@Override
	public FeedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView attaches the row itself.
		View v = LayoutInflater.from(parent.getContext()).inflate(AppResources.Layout.feed_row, parent, false);
		return new FeedViewHolder(v);
	}

	@Override
	public void onBindViewHolder(FeedViewHolder holder, int position) {
		FeedItem feed = feeds.get(position);
		holder.titleView.setText(feed.title);
		holder.dateView.setText(feed.date);
		holder.contentView.setText(feed.content);
		if (StringUtils.isNotEmpty(feed.userImage)) {
			Picasso.with(context).load(feed.userImage).placeholder(AppResources.Drawable.profile_demo).into(holder.userImage);
		}
		// Visibility is set in both branches because a recycled holder may still be hidden or
		// shown from its previous post.
		if (StringUtils.isNotEmpty(feed.image)) {
			holder.image.setVisibility(View.VISIBLE);
			Picasso.with(context).load(feed.image).into(holder.image);
		} else {
			holder.image.setVisibility(View.GONE);
		}
		if (StringUtils.isNotEmpty(feed.activity)) {
			holder.actionView.setVisibility(View.VISIBLE);
			holder.actionView.setText(feed.label);
			// A new listener is set on every bind, so a recycled button opens this post's activity
			// and not an earlier one.
			holder.actionView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((MainActivity) context).open(feed.activity);
				}
			});
		} else {
			holder.actionView.setVisibility(View.GONE);
		}
	}

	static final class FeedViewHolder extends RecyclerView.ViewHolder {
		TextView titleView, dateView, contentView;
		TextView actionView;
		ImageView userImage, image;

		FeedViewHolder(View v) {
			super(v);
			titleView = (TextView) v.findViewById(AppResources.Id.title);
			dateView = (TextView) v.findViewById(AppResources.Id.date);
			contentView = (TextView) v.findViewById(AppResources.Id.content);
			userImage = (ImageView) v.findViewById(AppResources.Id.profile_pic);
			image = (ImageView) v.findViewById(AppResources.Id.logo);
			actionView = (TextView) v.findViewById(AppResources.Id.action);
		}
	}
}
