/*
 * Orders string keys for a sorted map by the date each key starts with, newest first. Reverse text
 * order breaks ties.
 */
package com.ralvania.android.ui.paid_section.newspaper.old_papers.ready_for_download;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * Orders "yyyy-MM-dd" date keys newest first. Keys that are not such a date come after all dates,
 * in reverse text order. Two different keys never compare equal, so a map keeps both.
 */
public class SortedDatesTreeMapComparator implements Comparator<String> {

    @Override
    public int compare(String first, String second) {
        Date firstDate = parse(first);
        Date secondDate = parse(second);
        if (firstDate != null && secondDate != null) {
            int byDate = secondDate.compareTo(firstDate);
            if (byDate != 0) {
                return byDate;
            }
        } else if (firstDate != null) {
            return -1;
        } else if (secondDate != null) {
            return 1;
        }
        // Reached when both keys parse to the same day or neither parses. For example, "latest"
        // and "archive" both fail to parse, and "archive".compareTo("latest") is negative, so
        // "latest" sorts first.
        return second.compareTo(first);
    }

    private static Date parse(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Strict parsing turns an out-of-range field, such as month 13, into a ParseException, so
        // that key sorts as a non-date.
        format.setLenient(false);
        try {
            return format.parse(date);
        } catch (ParseException e) {
            return null;
        }
    }
}
