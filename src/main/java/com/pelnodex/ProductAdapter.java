package com.pelnodex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syravel.events.Product;
import com.app.res.AppResources;
import com.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Filterable list of Product rows. items is the visible subset and allItems is the full snapshot
 * taken at construction.
 */
public final class ProductAdapter extends ArrayAdapter<Object> {
    ProductViewHolder holder = null;
    private Context context;
    private int resource;
    private List<Product> items;
    private ArrayList<Product> allItems;

    public ProductAdapter(Context context, int resource,
                          List objects) {
        // objects is both the ArrayAdapter's backing list and items, so filter's clear and add
        // change the caller's list.
        super(context, resource, objects);
        this.context = context;
        this.items = objects;
        this.allItems = new ArrayList<>();
        // The snapshot is taken once. Anything added to the caller's list later is not in allItems
        // and disappears on the next filter.
        this.allItems.addAll(items);
        this.resource = resource;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    public void filter(String charText) {
        // Case-insensitive substring match on name in the default locale; for example, "sol"
        // matches "Solar Panels". Empty text restores every item. charText must be non-null.
        String text = charText.toLowerCase(Locale.getDefault());
        items.clear();
        if (text.length() == 0) {
            items.addAll(allItems);
        } else {
            for (Product product : allItems) {
                // An item whose name is null throws here.
                if (product.name.toLowerCase(Locale.getDefault()).contains(text)) {
                    items.add(product);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inf.inflate(AppResources.Layout.product_row, null);

        holder = new ProductViewHolder();
        holder.exhibitorCountText = (TextView) view.findViewById(AppResources.Id.exhibitorCountText);
        holder.productCountLayout = (RelativeLayout) view.findViewById(AppResources.Id.productCount);

        holder.titleText = (TextView) view.findViewById(AppResources.Id.title);

        view.setTag(holder);
        Product model = items.get(position);
        // An empty name writes "" explicitly, while an empty count hides the whole count layout.
        if (StringUtils.isNotEmpty(model.name)) {
            holder.titleText.setText(model.name);
        } else
            holder.titleText.setText("");
        if (StringUtils.isNotEmpty(model.exhibitorCount)) {
            holder.exhibitorCountText.setText(model.exhibitorCount);
        } else {
            holder.productCountLayout.setVisibility(View.GONE);
        }


        return view;
    }

    static final class ProductViewHolder {

        TextView titleText;
        RelativeLayout productCountLayout;
        TextView exhibitorCountText;
    }
}
