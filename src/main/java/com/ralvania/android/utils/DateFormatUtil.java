/*
 * Formats and converts date strings through one lazily created singleton. Its shared
 * SimpleDateFormat keeps whatever pattern applyPattern set last, so callers chain
 * getInstance().applyPattern(p).formatDate(d). That pattern stays in force for later formatDate
 * and formatCurrentDate calls. The string converters build fresh, non-lenient formatters on each
 * call, and return an empty string or null when the input can't be parsed.
 */
package com.ralvania.android.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Singleton class for date formatting calls, sharing one reusable formatter.
 */
public class DateFormatUtil {


    /**
     * Starts with the default locale's default pattern until applyPattern changes it.
     */
    private SimpleDateFormat mFormatter;
    private static DateFormatUtil sInstance;
    /**
     * One Date reused by every formatCurrentDate call and reset to the current time on each call.
     */
    private Date mCurrentDate;
    public static final String YEDIOT_SERVER_DATE_FORMAT = "yyyy-MM-dd";

    private DateFormatUtil() {
        mFormatter = new SimpleDateFormat();
    }

    public static DateFormatUtil getInstance() {
        if (sInstance == null) {
            sInstance = new DateFormatUtil();
        }
        return sInstance;
    }

    public DateFormatUtil applyPattern(String pattern) {
        // Skips applyPattern when the pattern is already in place, so the pattern isn't parsed
        // again.
        if (!mFormatter.toPattern().equals(pattern)) {
            mFormatter.applyPattern(pattern);
        }
        return sInstance;
    }

    public String formatDate(Date date) {
        return mFormatter.format(date);
    }

    public String formatCurrentDate() {
        return formatDate(getCurrentDate());
    }

    public String formatDate(Date date, String pattern) {
        // Uses a separate formatter, so the shared pattern is left untouched.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        return format.format(date);
    }

    private void getDateInstance() {
        if (mCurrentDate == null) {
            mCurrentDate = new Date();
        }
    }

    private Date getCurrentDate() {
        getDateInstance();
        mCurrentDate.setTime(System.currentTimeMillis());
        return mCurrentDate;
    }

    public String reformatDate(String dateString, String sourceFormat, String targetFormat) {
        String reformattedString = "";
        try {
            DateFormat sfInput = new SimpleDateFormat(sourceFormat);
            // Non-lenient parsing rejects out-of-range fields, such as day 31 in February, instead
            // of rolling them over into the next month.
            sfInput.setLenient(false);
            DateFormat sfOutput = new SimpleDateFormat(targetFormat);
            sfOutput.setLenient(false);
            Date date = sfInput.parse(dateString);
            reformattedString = sfOutput.format(date);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns an empty string when parsing fails, since the catch leaves the initial value in
        // place.
        return reformattedString;
    }

    public String formatDateForViewingNewspaper(String dateString) {
        // For example, "05.03.18" becomes "2018-03-05".
        String formattedDate = reformatDate(dateString, "dd.MM.yy", "yyyy-MM-dd");
        return formattedDate;
    }

    public String formatDateForSavedPapers(String dateString) {
        String formattedDate = reformatDate(dateString, "yyyy-MM-dd", "dd.MM.yyyy");
        return formattedDate;
    }

    public String formatDateForDeletionPrompt(String dateString) {
        String formattedDate = reformatDate(dateString, "dd.MM.yyyy", "dd.MM.yy");
        return formattedDate;
    }

    public String getDayFromDate(String dateString) {
        Date d;
        String dayName = null;
        try {
            // Parses the yyyy-MM-dd server form with a Hebrew locale; the result stays null when
            // parsing fails.
            SimpleDateFormat format = new SimpleDateFormat(YEDIOT_SERVER_DATE_FORMAT, new Locale("iw"));
            d = format.parse(dateString);
            // Keeps the second space-separated word of the full day name.
            dayName = new SimpleDateFormat("EEEE", new Locale("iw")).format(d).split(" ")[1];
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dayName;
    }

    public Date getDateFromDateString(String dateString) {
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy", new Locale("iw"));
        Date d = null;
        try {
            d = format.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }

    public String formatSavedDateForAnalytics(String dateString) {
        // For example, "05.03.2018" becomes "05_03_2018".
        String formattedDate = reformatDate(dateString, "dd.MM.yyyy", "dd_MM_yyyy");
        return formattedDate;
    }

    public String formatServerDateForAnalytics(String dateString) {
        String formattedDate = reformatDate(dateString, YEDIOT_SERVER_DATE_FORMAT, "dd_MM_yyyy");
        return formattedDate;
    }
}
