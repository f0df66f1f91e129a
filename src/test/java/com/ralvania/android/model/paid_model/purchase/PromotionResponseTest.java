/*
 * Checks how a PromotionResponse, built by Gson from a server answer, exposes its status, campaign
 * fields and end date. answer parses one JSON string, so each case shows the result of a single
 * field set. The end date cases cover the plain pattern, a longer time part, the year 9999 and
 * empty or broken text.
 */
package com.ralvania.android.model.paid_model.purchase;

import com.google.gson.Gson;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PromotionResponseTest {

    private static PromotionResponse answer(String json) {
        return new Gson().fromJson(json, PromotionResponse.class);
    }

    @Test
    public void theEndDateIsReadFromTheAnswer() throws Exception {
        PromotionResponse ok = answer("{\"StatusCode\":\"ok\",\"Result\":\"2030-01-01T10:20:30\",\"IsRenewableSubscription\":false,"
                + "\"IsActiveCampaign\":true,\"CampaignFreeDays\":30}");
        assertEquals("ok", ok.getStatus());
        assertTrue(ok.getIsActiveCampaign());
        assertEquals(30, ok.getCampaignFreeDays());
        // The expected value is parsed with the same pattern in the default time zone, so both
        // sides read the text the same way.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse("2030-01-01T10:20:30"), ok.getParsedEndDate());
        // a longer time part parses by its prefix
        assertEquals(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse("2030-01-01T10:20:30"),
                answer("{\"Result\":\"2030-01-01T10:20:30.123\"}").getParsedEndDate());

        // a year 9999 end is open-ended: six days from now
        long openEnded = answer("{\"StatusCode\":\"ok\",\"Result\":\"9999-12-31T00:00:00\"}").getParsedEndDate().getTime();
        // The expected value and the parsed date read the clock at slightly different moments, so
        // one minute of difference is allowed.
        assertEquals(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(6), openEnded, TimeUnit.MINUTES.toMillis(1));

        // an answer without the campaign fields is no campaign
        PromotionResponse invalid = answer("{\"StatusCode\":\"invalidCampaign\"}");
        assertFalse(invalid.getIsActiveCampaign());
        // Without CampaignFreeDays in the answer the value is 0, the int default.
        assertEquals(0, invalid.getCampaignFreeDays());

        // an empty or a broken date reads as the epoch, which no check takes for time left
        assertEquals(0, answer("{\"Result\":\"\"}").getParsedEndDate().getTime());
        assertEquals(0, answer("{\"Result\":\"next month\"}").getParsedEndDate().getTime());
    }
}
