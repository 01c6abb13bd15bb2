/*
 * The constructor parses both days as "yyyy-MM-dd" and formats the parts with Locale.US, so the
 * month is always an English abbreviation.
 */
package com.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The parts of an event's first and last day ("yyyy-MM-dd") that the event list shows.
 */
public final class DateRange {

    /**
     * Every part starts as "", so if either day fails to parse, all five stay empty: nothing is
     * assigned until both parses succeed.
     */
    public String startDay = "";
    public String endDay = "";
    public String month = "";
    public String startYear = "";
    public String endYear = "";

    public DateRange(String start, String end) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            Date first = format.parse(start);
            Date last = format.parse(end);
            // Pattern "d" drops the leading zero, e.g. day part "05" gives "5"; month comes from
            // the first day only.
            startDay = new SimpleDateFormat("d", Locale.US).format(first);
            endDay = new SimpleDateFormat("d", Locale.US).format(last);
            month = new SimpleDateFormat("MMM", Locale.US).format(first);
            startYear = new SimpleDateFormat("yyyy", Locale.US).format(first);
            endYear = new SimpleDateFormat("yyyy", Locale.US).format(last);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
}
