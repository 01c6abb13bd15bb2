/*
 * Feeds a ListView of agenda items. getView inflates a fresh row on every call and fills in the
 * title, date, start and end times, and a description cut to 76 characters when showMore is set.
 * It either shows every row or only the rows whose tab matches dayFilter, collapsing the rest to a
 * hidden one-pixel row. A date header is hidden when the previous list item has the same date.
 * Tapping a row opens VBCard with the item; tapping the reminder icon opens a dialog whose three
 * choices hand the item to listeners that call buildAlertTime and post the reminder. Those
 * listeners and the response listener read and write this adapter's package-private fields.
 */
package com.pelnodex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.activity.VBCard;
import com.app.res.R;
import com.syravel.events.AgendaDelegate;
import com.syravel.events.AgendaItem;
import com.network.NetworkUtils;
import com.utils.StringUtils;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class AgendaAdapter extends ArrayAdapter<AgendaItem> {

    /**
     * Counts the rows that matched dayFilter across all getView calls on this adapter; while it is
     * zero, the next matching row with a date shows that date.
     */
    int tabCount;
    Activity activity;
    Date startDate = null;
    Date endDate = null;
    String tabTitle = "";
    String reminderStatus = "";

    /**
     * Overwritten by each getView call, so it only refers to the row being built during that call.
     */
    AgendaAdapter.AgendaViewHolder holder = null;


    /**
     * Set by the reminder icon click from the item's follow flag, just before the dialog text is
     * filled in.
     */
    String dialogTitle = "Set Reminder Alert?";

    /**
     * Written by buildAlertTime, first as epoch milliseconds and then as the formatted alert time
     * it returns.
     */
    String postDate;
    /**
     * Filled by AlertResponseListener from the server's invalidData entries; only the last entry's
     * values remain.
     */
    String invalidField , invalidReason;
    /**
     * Rebuilt by each alert listener before it forms the request URL.
     */
    String authQuery;

    int itemLayoutId;
    String dayFilter;
    List<AgendaItem> agendaList;
    Context context;
    /**
     * Start time in 24-hour HH:mm:ss form, left here by buildAlertTime.
     */
    String timeString;

    /**
     * dayFilter is either "All Days" or a value matched against each item's tab in getView.
     */
    public AgendaAdapter(Activity activity, int itemLayoutId, List<AgendaItem> agendaList, String dayFilter) {
        // ArrayAdapter receives the same list object, so getItem and agendaList read the same
        // items.
        super(activity, itemLayoutId, agendaList);
        this.itemLayoutId = itemLayoutId;
        this.context = activity;
        this.activity = activity;
        this.dayFilter=dayFilter;
        this.agendaList = agendaList;
    }


    /**
     * Views of one agenda row, looked up once per getView call and attached to the row as its tag.
     */
    static final class AgendaViewHolder {
        TextView titleView;
        TextView timeView;
        TextView dateView;
        LinearLayout dateLayout;
        TextView descView;
        TextView endTimeView;
        LinearLayout mainLayout;
        View colorView;
        ImageView reminderIcon;
    }


    /**
     * Shared by getView and the click listeners; each click re-reads getItem(position) because
     * later getView calls overwrite this field.
     */
    AgendaItem currentItem;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The LayoutInflater is used to convert the xml layout into a View object.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The passed-in convertView is replaced by a freshly inflated row, so the visibility
        // checks below always start from the layout's defaults.
        convertView= inflater.inflate(R.layout.agenda_row, parent, false);
        holder = new AgendaAdapter.AgendaViewHolder();
        holder.titleView = (TextView) convertView.findViewById(R.id.tv_agenda_title);
        holder.timeView = (TextView) convertView.findViewById(R.id.tv_agenda_time);
        holder.descView = (TextView) convertView.findViewById(R.id.tv_agenda_des);
        holder.dateView = (TextView) convertView.findViewById(R.id.tv_agenda_date);
        holder.dateLayout = (LinearLayout) convertView.findViewById(R.id.datelayout);
        holder.mainLayout = (LinearLayout) convertView.findViewById(R.id.ll_main);
        holder.endTimeView = (TextView) convertView.findViewById(R.id.agenda_endtime);

        holder.colorView = convertView.findViewById(R.id.color_view);
        holder.reminderIcon=(ImageView)convertView.findViewById(R.id.agendaReminder);
        convertView.setTag(holder);

        try {
            // If getItem throws, the error is printed and currentItem keeps the item from the
            // previous call.
            currentItem = getItem(position);
        }
        catch (Exception e){
            e.printStackTrace();
        }

         // DARKEN blends the parsed color into the color view's background drawable; a string
         // Color.parseColor cannot read makes it throw IllegalArgumentException.
         if(StringUtils.isNotEmpty(currentItem.color))
            holder.colorView.getBackground().setColorFilter(Color.parseColor(currentItem.color), PorterDuff.Mode.DARKEN);

        String reminderStatus=currentItem.follow;

       // "1" swaps in the alarm_added icon; "0", an empty value or any other value leaves the icon
       // from the layout.
       if(StringUtils.isNotEmpty(reminderStatus)) {
            if (reminderStatus.equals("1"))
                holder.reminderIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.alarm_added));
            else if (reminderStatus.equals("0"))
                ;
        }
        // "All Days" shows every row; any other value shows only items whose tab equals it.
        if (dayFilter.equals("All Days")) {


            if (holder.mainLayout.getVisibility() == View.GONE)
                holder.mainLayout.setVisibility(View.VISIBLE);
            holder.titleView.setText(currentItem.title);
            holder.dateView.setText(currentItem.date);
            if (StringUtils.isNotEmpty(currentItem.description)) {
                // A 100-character description with showMore set becomes its first 76 characters
                // plus five dots, 81 characters in all; shorter text, or showMore false, is shown
                // whole.
                if (currentItem.showMore && currentItem.description.length() > 76) {
                    holder.descView.setText(truncateText(currentItem.description) + ".....");
                    holder.descView.setVisibility(View.VISIBLE);
                } else {
                    holder.descView.setText(currentItem.description);
                    holder.descView.setVisibility(View.VISIBLE);
                }
            }
            // Rows without a time hide both start and end times.
            if (StringUtils.isEmpty(currentItem.time)) {
                if (holder.timeView.getVisibility() == View.VISIBLE) {

                    holder.timeView.setVisibility(View.GONE);
                    holder.endTimeView.setVisibility(View.GONE);
                }
            } else {
                holder.timeView.setText(currentItem.startTime);
                holder.endTimeView.setText(currentItem.endTime);
            }
            if (StringUtils.isNotEmpty(currentItem.date)) {
                try {


                    // The first row always shows its date; later rows hide the date header when
                    // the previous list item has the same date, so each date appears once per run
                    // of items.
                    if (position != 0) {

                        if (agendaList.get(position - 1).date.equals(currentItem.date)) {
                            holder.dateLayout.setVisibility(View.GONE);
                        }
                    } else {

                        holder.dateView.setVisibility(View.VISIBLE);

                    }
                } catch (Exception parseException) {

                    // A null date on the previous item makes equals throw NullPointerException,
                    // which lands here and hides the header.
                    holder.dateLayout.setVisibility(View.GONE);
                    parseException.printStackTrace();
                }

            }
        } else {
            // Items of any other tab fall to the else branch below and are collapsed.
            if (dayFilter.equals(currentItem.tab)) {
                holder.mainLayout.setVisibility(View.VISIBLE);

                holder.dateView.setText(currentItem.date);
                holder.titleView.setText(currentItem.title);
                try {


                    if (StringUtils.isNotEmpty(currentItem.date)) {
                        // The date shows for the first matching row this adapter has rendered, or
                        // at position 0; otherwise it is hidden when the previous list item,
                        // matching or not, has the same date.
                        if (((tabCount == 0) || (position == 0))) {

                            holder.dateView.setVisibility(View.VISIBLE);

                        } else {


                            if (agendaList.get(position - 1).date.equals(currentItem.date)) {

                                holder.dateLayout.setVisibility(View.GONE);


                            }

                        }
                    }
                } catch (Exception parseException) {

                    holder.dateLayout.setVisibility(View.GONE);
                    parseException.printStackTrace();
                }
                // Counted after the date decision, so the first matching row still sees zero.
                tabCount++;
                if (StringUtils.isNotEmpty(currentItem.description)) {
                    // Same 76-character cut as in the All Days branch.
                    if (currentItem.showMore && currentItem.description.length() > 76) {
                        holder.descView.setText(truncateText(currentItem.description) + ".....");
                        holder.descView.setVisibility(View.VISIBLE);
                    } else {
                        holder.descView.setText(currentItem.description);
                        holder.descView.setVisibility(View.VISIBLE);
                    }
                }
                if (StringUtils.isEmpty(currentItem.time)) {
                    if (holder.timeView.getVisibility() == View.VISIBLE) {

                        holder.timeView.setVisibility(View.GONE);
                        holder.endTimeView.setVisibility(View.GONE);
                    }
                } else {
                    holder.timeView.setText(currentItem.startTime);
                    holder.endTimeView.setText(currentItem.endTime);
                }

                if (position != 0) {
                    // Compares the time with the previous item; the result is not used.
                    agendaList.get(position - 1).time.equals(agendaList.get(position).time);
                }

            } else {

                // Rows of other days are collapsed and hidden.
                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

                convertView.setVisibility(View.GONE);
            }
        }
        // Opens VBCard through startActivityForResult with request code 5553, passing an
        // AgendaDelegate built from the item, the item itself, and "agenda_list" under "activity".
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AgendaDelegate listingDataModal = new AgendaDelegate();
                // Re-read at click time because currentItem holds whichever row getView built
                // last.
                currentItem = getItem(position);
                listingDataModal.name = currentItem.title;
                listingDataModal.postDate = currentItem.postDate;
                listingDataModal.subject = currentItem.subject;
                listingDataModal.description = currentItem.description;
                listingDataModal.dayFilter = currentItem.tab;
                listingDataModal.id=currentItem.id;
                listingDataModal.reminderStatus=currentItem.follow;

                Intent intent = new Intent(getContext(), VBCard.class);
                intent.putExtra("listData", listingDataModal);
                intent.putExtra("agendaModel",currentItem);
                intent.putExtra("activity", "agenda_list");
                activity.startActivityForResult(intent, 5553);
            }
        });

        // Without a network only a toast is shown; otherwise a dialog offers 10, 30 and 60 minute
        // reminders and a cancel image.
        holder.reminderIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if(NetworkUtils.isNetworkAvailable(getContext())) {


                         currentItem = getItem(position);
                    AgendaItem itemObj=currentItem;
                    // follow must not be null here; "1" switches the dialog to the modify
                    // wording.
                    if (itemObj.follow.equals("1"))
                        dialogTitle = "Modify Reminder Alert?";

                    else
                        dialogTitle = "Set Reminder Alert?";
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext(),R.style.AppCompatAlertDialogStyle);
                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                    View reminderView = inflater.inflate(R.layout.set_reminder_dialog, null);

                    builder.setView(reminderView);
                    // The same dialog is handed to every listener so that any choice closes it.
                    final AlertDialog reminderDialog = builder.create();
                    ImageView tenMinuteReminder = (ImageView) reminderView.findViewById(R.id.ten_minutes);
                    ImageView thirtyMinuteReminder = (ImageView) reminderView.findViewById(R.id.thirty_minutes);
                    ImageView sixtyMinuteReminder = (ImageView) reminderView.findViewById(R.id.sixty_minutes);
                    TextView dialogInfo = (TextView) reminderView.findViewById(R.id.text_subject);
                    ImageView cancelDialog = (ImageView) reminderView.findViewById(R.id.no_alert);

                    dialogInfo.setText(dialogTitle);
                    cancelDialog.setOnClickListener(new CancelDialogListener(AgendaAdapter.this, reminderDialog));


                    tenMinuteReminder.setOnClickListener(new TenMinuteAlertListener(AgendaAdapter.this, itemObj, reminderDialog));

                    thirtyMinuteReminder.setOnClickListener(new ThirtyMinuteAlertListener(AgendaAdapter.this, itemObj, reminderDialog));

                    sixtyMinuteReminder.setOnClickListener(new SixtyMinuteAlertListener(AgendaAdapter.this, itemObj, reminderDialog));

                    reminderDialog.show();


                }
                else
                    Toast.makeText(getContext(),"Please enable your Internet to set reminder",Toast.LENGTH_LONG).show();


            }

        });
        return convertView;

           }

    /**
     * Precondition: non-empty text must have at least 76 characters, or substring throws
     * StringIndexOutOfBoundsException; both callers check length > 76 first.
     */
    private static String truncateText(String text)
    {
        if (!TextUtils.isEmpty(text))
        {
            text = text.substring(0, 76);
        }

        return text;
    }

    /**
     * Counts from agendaList, the list ArrayAdapter also reads, including rows hidden by
     * dayFilter.
     */
    @Override
    public int getCount(){
        return this.agendaList.size();
    }

    //For 1 hour use 3600000 ms, for 30Min use 1800000ms
    final String buildAlertTime(String eventDate, String startTime, long substractedTime) {
        // The 12-hour start time "02:30 PM" is reformatted to "14:30:00" and appended to eventDate
        // (yyyy-MM-dd) after a "T". The result is parsed as a local date-time, reduced by
        // substractedTime and formatted as "yyyy-MM-dd HH:mm:ss". With 1800000 the result is the
        // same date at 14:00:00.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            // Locale.ENGLISH keeps AM/PM parsing the same whatever the device locale.
            SimpleDateFormat fmt = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
            Date oldTime = fmt.parse(startTime);
            SimpleDateFormat fmtOut = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
            timeString = fmtOut.format(oldTime);
            String dateString=eventDate+"T"+timeString;
            Date mDate = df.parse(dateString);
            long timeInMilliseconds = mDate.getTime();
            long timingAfterSubstraction=timeInMilliseconds-substractedTime;
            postDate=String.valueOf(timingAfterSubstraction);

            Timestamp timeStamp = new Timestamp(Long.parseLong(postDate));
            Date date = new Date(timeStamp.getTime());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            postDate = sdf.format(date);
        }
        catch (ParseException e) {
            // On a parse failure the method returns whatever postDate held before, or null if it
            // was never set.
            e.printStackTrace();
        }
        return postDate;
    }




}
