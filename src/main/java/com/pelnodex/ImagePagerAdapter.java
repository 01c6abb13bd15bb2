/*
 * Feeds a ViewPager one ImageView per Sponsor, loading each sponsor's logoUrl with Picasso. Pages
 * are built in instantiateItem and removed in destroyItem. The ImageView itself is the key object
 * returned for each page, which is why isViewFromObject compares the view to it directly.
 */
package com.pelnodex;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syravel.events.Sponsor;
import com.squareup.picasso.Picasso;

import java.util.List;

public final class ImagePagerAdapter extends PagerAdapter {

	private Context context;
	private List<Sponsor> images;

	public ImagePagerAdapter(Context context, List<Sponsor> images) {
		this.context = context;
		this.images = images;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((ImageView) object);
	}

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        // The logo is resized to 60 by 60 pixels and then stretched by FIT_XY to fill the view.
        Picasso.with(context).load(images.get(position).logoUrl).resize(60, 60).into(imageView);
        ((ViewPager) container).addView(imageView, 0);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((ImageView) object);
    }
}
