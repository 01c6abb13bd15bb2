package com.pelnodex;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.res.AppResources;
import com.syravel.events.ChatRow;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists chat messages. Outgoing entries go on the sending side and the rest on the
 * receiving side. Each shows a date header when its day differs from the previous entry's.
 */
public final class ChatAdapter extends BaseAdapter {

    private Context context;
    public List<ChatRow> messages = new ArrayList<>();

    /**
     * Keeps the caller's list itself, so later changes to it show after notifyDataSetChanged.
     */
    public ChatAdapter(Context context, ArrayList<ChatRow> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int i) {return messages.get(i);}

    /**
     * Every row reports id 0, so ids do not tell messages apart.
     */
    @Override
    public long getItemId(int i) {return 0;}

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        final ChatRow row = messages.get(i);
        ViewHolder holder = new ViewHolder();
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on each call and convertView is not reused, so the visibility
        // checks below always see the layout's initial state.
        convertView = layoutInflater.inflate(AppResources.Layout.chat_message_right, viewGroup, false);

        holder.sendMessage = (TextView) convertView.findViewById(AppResources.Id.send_msg);
        holder.sendDate = (TextView) convertView.findViewById(AppResources.Id.send_date);
        holder.receiveMessage = (TextView) convertView.findViewById(AppResources.Id.recieve_msg);
        holder.receiveDate = (TextView) convertView.findViewById(AppResources.Id.recieve_date);
        holder.senderView = (RelativeLayout) convertView.findViewById(AppResources.Id.sender_view);
        holder.receiverView = (RelativeLayout) convertView.findViewById(AppResources.Id.recieve_view);
        holder.date = (TextView) convertView.findViewById(AppResources.Id.date);

        convertView.setTag(holder);
        if(row.outgoing)
        {
            // Only the receiving view is hidden here; the sending view stays as the layout
            // inflates it.
            holder.receiverView.setVisibility(View.GONE);
            // The text is parsed as HTML. The eight trailing &#160; entities become non-breaking
            // spaces, which HTML whitespace collapsing leaves in place.
            holder.sendMessage.setText(Html.fromHtml(row.text+" &#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;"));
            holder.sendDate.setText(row.time);
            // Show the date header only when it differs from the previous message's date
            if(i!=0)
            {
                // Days are compared with equals, so the day of every entry after the first must
                // be non-null.
                if(messages.get(i).day.equals(messages.get(i-1).day))
                {
                    holder.date.setVisibility(View.GONE);
                }
                else
                {
                    if(holder.date.getVisibility()==View.GONE)
                    {
                        holder.date.setVisibility(View.VISIBLE);
                    }
                    holder.date.setText(row.day);
                }
            }
            else
            {
                // The first message always shows its date header.
                if(holder.date.getVisibility()==View.GONE)
                {
                    holder.date.setVisibility(View.VISIBLE);
                }
                holder.date.setText(row.day);
            }

        }
        else
        {
            String URL = row.profilePicture;
            if(URL.contains("graph.facebook.com")&&URL.contains("http"))
            {
                URL = (URL.replace("http","https")).trim();
            }
            holder.senderView.setVisibility(View.GONE);
            holder.receiverView.setVisibility(View.VISIBLE);
            holder.receiveMessage.setText(Html.fromHtml(row.text+" &#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;"));
            holder.receiveDate.setText(row.time);
            // Show the date header only when it differs from the previous message's date
            if(i!=0)
            {
                if(messages.get(i).day.equals(messages.get(i-1).day))
                {
                    holder.date.setVisibility(View.GONE);
                }
                else
                {
                    if(holder.date.getVisibility()==View.GONE)
                    {
                        holder.date.setVisibility(View.VISIBLE);
                    }
                    holder.date.setText(row.day);
                }
            }
            else
            {
                if(holder.date.getVisibility()==View.GONE)
                {
                    holder.date.setVisibility(View.VISIBLE);
                }
                holder.date.setText(row.day);
            }
        }


        return convertView;
    }

    private final class ViewHolder {TextView sendMessage, sendDate, receiveMessage, receiveDate, date; RelativeLayout senderView, receiverView;}

}
