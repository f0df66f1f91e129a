/*
 * Gson-mapped server response carrying an end-date string from "Result", a status code and a
 * renewable flag, plus two parsers turning such strings into Dates. Both parsers share one static
 * formatter, substitute now plus 6 days for any string containing "9999", and return the Date at
 * epoch millisecond 0 when parsing fails.
 */
package com.ralvania.android.model.paid_model.purchase.purchases;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class BaseResponse {

    /**
     * The pattern carries no zone, so strings are read in the device's default time zone.
     */
    private static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    @SerializedName("Result")
    protected String mEndDate;

    @SerializedName("StatusCode")
    protected String mStatus;

    @SerializedName("IsRenewableSubscription")
    protected boolean mIsRenewable;

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public String getEndDate() {
        return mEndDate;
    }

    /**
     * Static variant with no blank check. Example: "2030-01-15T10:00:00" parses; "2030-01-15"
     * lacks the time part and yields epoch 0; trailing text such as ".123" after the seconds is
     * ignored by SimpleDateFormat.parse.
     */
    public static Date getParsedEndDate(String _toParseDate) {
        String toParseDate = _toParseDate;
        boolean isEndDateInTheFuture = toParseDate.contains("9999");

        if (isEndDateInTheFuture) {
            Calendar calendar = Calendar.getInstance();
            // Counts 6 days forward from the current moment in the local calendar.
            calendar.add(Calendar.DAY_OF_MONTH, 6);
            return calendar.getTime();
        } else {
            try {
                Date expiryDate = formatter.parse(toParseDate);
                return expiryDate;
            } catch (ParseException e) {
                e.printStackTrace();
                Calendar calendar = Calendar.getInstance();
                // Epoch 0 is far in the past, so any caller comparing the result with the current
                // time treats it as expired.
                calendar.setTimeInMillis(0);
                return calendar.getTime();
            }
        }
    }

    public Date getParsedEndDate() {
        String toParseDate = mEndDate;

        // The blank check only guards the "9999" test; an empty string still reaches the parser,
        // fails and yields epoch 0.
        boolean isToParseDateBlank = null == toParseDate || toParseDate.isEmpty();
        boolean isEndDateInTheFuture = false;

        if (isToParseDateBlank == false) {
            isEndDateInTheFuture = toParseDate.contains("9999");
        }

        if (isEndDateInTheFuture) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_MONTH, 6);
            return calendar.getTime();
        } else {
            try {
                Date expiryDate = formatter.parse(toParseDate);
                return expiryDate;
            } catch (ParseException e) {
                e.printStackTrace();
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(0);
                return calendar.getTime();
            }

        }
    }

    public boolean isRenewableSubscription() {
        return mIsRenewable;
    }

    @Override
    public String toString() {
        // mIsRenewable is not included in this text.
        return "BaseResponse{" +
                "endDate='" + mEndDate + '\'' +
                ", status='" + mStatus + '\'' +
                '}';
    }
}
